/*
 * Declares an empty abstract class that only a subclass can instantiate.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleCallout {
}

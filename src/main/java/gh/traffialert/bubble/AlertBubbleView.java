/*
 * Declares an empty abstract class that cannot be instantiated except via subclasses.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleView {
}

/*
 * Declares an abstract class without members; instances come only from subclasses.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleSource {
}

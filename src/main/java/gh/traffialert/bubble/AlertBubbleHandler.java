/*
 * Declares an abstract class with no members; only subclasses can be instantiated.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleHandler {
}

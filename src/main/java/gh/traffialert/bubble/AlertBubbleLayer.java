/*
 * Declares an empty abstract class, so only subclasses can create instances.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleLayer {

}

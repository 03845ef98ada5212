/*
 * Declares an empty abstract class; only subclasses of it can be constructed.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleTheme {
}

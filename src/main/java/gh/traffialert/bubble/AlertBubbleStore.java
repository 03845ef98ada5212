/*
 * Declares an abstract class with no fields or methods beyond the default constructor.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleStore {
}

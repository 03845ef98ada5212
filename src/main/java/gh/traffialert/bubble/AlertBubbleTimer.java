/*
 * Declares an abstract class with no members, instantiable only through subclasses.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleTimer {
}

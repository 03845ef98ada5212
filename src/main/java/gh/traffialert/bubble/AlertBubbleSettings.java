/*
 * Declares a member-free abstract class that only a subclass can instantiate.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleSettings {
}

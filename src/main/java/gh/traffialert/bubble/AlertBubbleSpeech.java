/*
 * Declares an empty abstract class whose instances must come from subclasses.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleSpeech {
}

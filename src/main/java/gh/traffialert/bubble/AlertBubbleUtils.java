/*
 * Holds a static method that returns at once, changing no state.
 */
package gh.traffialert.bubble;

public abstract class AlertBubbleUtils {

    public static void noOp() {
        // no op.
    }

}

package gh.traffialert.bubble

import kotlin.math.hypot

/** When a touch on the bubble becomes a drag, and when a drag is over the dismiss target. */
internal object DragDismissRules {
    /** Movement in pixels beyond which a touch is a drag, not a tap. */
    const val DRAG_PX = 12f

    /** Distance from the target's centre, in dp, that counts as on it. */
    const val RANGE_DP = 72f

    fun isDrag(dx: Float, dy: Float): Boolean = hypot(dx, dy) > DRAG_PX

    fun inRange(x: Float, y: Float, cx: Float, cy: Float, density: Float): Boolean =
        hypot(x - cx, y - cy) <= RANGE_DP * density
}

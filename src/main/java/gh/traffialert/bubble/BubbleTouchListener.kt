package gh.traffialert.bubble

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

/**
 * Drag tracker + tap dispatcher on the bubble card.
 *
 * ```
 *   DOWN           → record start x/y, stash touch coords, press the motion
 *   MOVE exceeds threshold → start dragging, show dismiss target
 *   every drag MOVE → if finger near dismiss target → snap to its center
 *                    else move card with finger delta
 *   UP             → if was dragging: dismissFromDrag() when snapped, else hide target
 *                    else stopFromTap() when the tap hits the stop area, else open app
 *   CANCEL         → reset drag state and hide target
 * ```
 */
class BubbleTouchListener internal constructor(
	private val module: SpeedBubbleModule,
	private val layout: WindowManager.LayoutParams,
	private val card: LinearLayout,
	private val context: Context,
	private val manager: WindowManager,
	private val density: Float,
) : View.OnTouchListener
{
	private var touchX = 0f
	private var touchY = 0f
	private var startX = 0
	private var startY = 0
	private var dragging = false
	private var onTarget = false

	// Card's on-screen position minus its layout position, captured when a
	// drag starts; used to center the card on the dismiss target.
	private var offsetX = 0
	private var offsetY = 0
	override fun onTouch(view: View, event: MotionEvent): Boolean
	{
		// Once the module is no longer alive, every event is consumed and ignored.
		if (!module.alive) return true

		try
		{
			when (event.actionMasked)
			{
				MotionEvent.ACTION_DOWN -> {
					// Start position and raw touch point anchor later deltas; raw coordinates stay
					// fixed while the card itself moves.
					startX = layout.x
					startY = layout.y
					touchX = event.rawX
					touchY = event.rawY
					dragging = false
					onTarget = false
					module.motion?.press(true)
				}

				MotionEvent.ACTION_MOVE -> {
					val dx = event.rawX - touchX
					val dy = event.rawY - touchY
					if (!dragging)
					{
						// Below the drag threshold the event is consumed without moving the card,
						// so small jitter still ends as a tap.
						if (!DragDismissRules.isDrag(dx, dy)) return true
						dragging = true
						module.motion?.dragging(true)
						val location = IntArray(2)
						card.getLocationOnScreen(location)
						// Converts screen to layout coordinates, e.g. screen x 120 with layout x
						// 100 gives offset 20.
						offsetX = location[0] - layout.x
						offsetY = location[1] - layout.y
						// Lazy-create the target view on the first drag.
						var target = module.dismissTarget
						if (target == null)
						{
							target = DismissTarget(context, manager)
							module.dismissTarget = target
						}
						target.show()
					}

					val center = module.dismissTarget?.center()
					val near = center != null &&
						DragDismissRules.inRange(event.rawX, event.rawY, center.first, center.second, density)
					// Acts only on enter or leave transitions, so haptics fire once, not on every
					// move.
					if (near != onTarget)
					{
						onTarget = near
						if (module.dismissTarget?.setActive(near) == true)
						{
							card.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
						}
					}

					if (near)
					{
						// Centers the card on the target: center x 540, width 200, offset 20 gives
						// layout x 420.
						layout.x = (center.first - card.width / 2.0f - offsetX).toInt()
						layout.y = (center.second - card.height / 2.0f - offsetY).toInt()
					}
					else
					{
						layout.x = startX + dx.toInt()
						layout.y = startY + dy.toInt()
					}
					// A failed layout update is dropped so the drag keeps going.
					kotlin.runCatching { manager.updateViewLayout(card, layout) }
				}

				MotionEvent.ACTION_UP -> {
					// spin is true only for a tap, never at the end of a drag.
					module.motion?.press(false, spin = !dragging)
					if (!dragging)
					{
						if (module.hitStop(event)) {
							module.stopFromTap()
						} else {
							module.openAppFromTap()
						}
						return true
					}
					dragging = false
					if (onTarget)
					{
						onTarget = false
						module.dismissFromDrag()
					}
					else
					{
						module.dismissTarget?.hide()
					}
				}

				MotionEvent.ACTION_CANCEL -> {
					module.motion?.press(false, false)
					dragging = false
					onTarget = false
					module.dismissTarget?.hide()
				}
			}
		}
		catch (_: Throwable)
		{
		}
		return true
	}
}

package gh.traffialert.bubble

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

/**
 * The bubble icon's motion: entrance, idle wave, zone-coloured stroke, limit and speed hops. Over
 * the limit the stroke pulses red and the logo shakes; in the buffer zone the stroke flashes amber
 * twice; back under the limit the logo waves once.
 */
internal class BubbleMotion(
    private val card: ViewGroup,
    private val logo: View?,
    private val speed: View,
    private val background: GradientDrawable?,
    private val baseStroke: Int,
    private val density: Float,
) {

    private val main = Handler(Looper.getMainLooper())
    /**
     * For example, density 2.75 gives 2 px. Density 0.75 would give 0, so the width is raised to
     * 1.
     */
    private val strokePx = (1 * density).toInt().coerceAtLeast(1)

    private var zone: String? = null
    private var flash: ValueAnimator? = null
    private var redPulse: ValueAnimator? = null
    private var logoShake: ObjectAnimator? = null
    private var released = false

    /** Count of animations started on this icon, reported by [release]. */
    var played = 0
        private set

    private fun startRed() {
        val strokeView = background
        // The null check keeps repeated calls from stacking pulses. Cancelling the flash runs its
        // end listener while redPulse is still null, so the base stroke is restored and then the
        // pulse takes over.
        if (redPulse == null && strokeView != null) {
            flash?.cancel()
            redPulse = ValueAnimator.ofFloat(0f, 1f).apply {
                // 520 ms each way, reversing forever: one red-and-back cycle takes 1040 ms.
                duration = 520L; repeatMode = ValueAnimator.REVERSE; repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                addUpdateListener { anim ->
                    val k = anim.animatedValue as Float
                    val colour = ArgbEvaluator().evaluate(k, baseStroke, RED) as Int
                    // Width grows by up to 4 dp at full red. At density 3 that is 3 + 12 = 15 px.
                    strokeView.setStroke(strokePx + (4 * density * k).toInt(), colour)
                }
                start()
            }
        }
        if (logoShake == null) {
            val target = logo ?: speed
            logoShake = ObjectAnimator.ofFloat(
                target, View.TRANSLATION_X, 0f, -3f * density, 3f * density, -2f * density, 2f * density, 0f,
            ).apply { duration = 520L; repeatCount = ValueAnimator.INFINITE; startDelay = 0L; start() }
        }
    }

    private fun stopRed() {
        redPulse?.cancel(); redPulse = null
        logoShake?.cancel(); logoShake = null
        (logo ?: speed).translationX = 0f
        background?.setStroke(strokePx, baseStroke)
    }

    /** Idle life: a wave every [IDLE_MS] while not over the limit. */
    private val idle = object : Runnable {
        override fun run() {
            if (released) return
            // The runnable reposts itself even when it skips the wave, so it keeps ticking while
            // over the limit or detached. Only release stops it.
            if (zone != "over" && card.isAttachedToWindow) wave()
            main.postDelayed(this, IDLE_MS)
        }
    }

    init {
        // Let the animations draw outside the card and the speed readout's parent.
        card.clipChildren = false
        card.clipToPadding = false
        (speed.parent as? ViewGroup)?.let {
            it.clipChildren = false
            it.clipToPadding = false
        }
    }

    fun zoneChanged(next: String?) {
        // A repeated zone is ignored, so the red pulse and shake are not restarted.
        if (released || next == zone) return
        val from = zone
        zone = next
        played++
        Log.i(TAG, "motion zone $from -> $next")
        when (next) {
            "over" -> startRed()
            "buffer" -> { stopRed(); flashStroke(AMBER, times = 2) }
            else -> {
                stopRed()
                // Wave only when coming back from over or buffer.
                if (from == "over" || from == "buffer") wave()
            }
        }
    }

    /** A new limit: two gold stroke flashes and a hop of the logo (or the speed readout). */
    fun limitChanged() {
        if (released || !card.isAttachedToWindow) return
        played++
        Log.i(TAG, "motion limit hop")
        flashStroke(GOLD, times = 2)
        hop(logo ?: speed)
    }

    /** The readout's beat when the number changes: scale up, then overshoot back to normal. */
    fun speedChanged() {
        if (released || !card.isAttachedToWindow) return
        played++
        speed.animate().cancel()
        speed.scaleX = 1.22f
        speed.scaleY = 1.22f
        speed.animate().scaleX(1f).scaleY(1f).setDuration(260L).setInterpolator(OvershootInterpolator(2f)).start()
    }

    /** One non-repeating hop: a rise and bounce with a slight scale. */
    private fun hop(target: View) {
        val rise = 7f * density
        ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -rise, 0f, -3f * density, 0f),
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.15f, 1f, 1.05f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.15f, 1f, 1.05f, 1f),
        ).apply { duration = 620L; start() }
    }

    /** Arrival: fade and grow in with an overshoot while the logo spins back into place. */
    fun entrance() {
        card.alpha = 0f
        card.scaleX = 0.55f
        card.scaleY = 0.55f
        card.pivotX = 0f
        main.postDelayed({
            if (released) return@postDelayed
            Log.i(TAG, "motion entrance (animators on=${android.animation.ValueAnimator.areAnimatorsEnabled()})")
            played++
            card.pivotX = card.width / 2f
            card.pivotY = card.height / 2f
            card.animate().cancel()
            card.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(520L).setInterpolator(OvershootInterpolator(2.2f)).start()
            logo?.let {
                it.rotation = -200f
                it.animate().rotation(0f).setDuration(760L).setInterpolator(DecelerateInterpolator(1.6f)).start()
            }
            // The first idle wave comes IDLE_MS after the entrance starts.
            main.postDelayed(idle, IDLE_MS)
        }, ENTRANCE_DELAY_MS)
    }

    private fun flashStroke(colour: Int, times: Int) {
        val strokeView = background ?: return
        flash?.cancel()
        flash = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 380L
            repeatMode = ValueAnimator.REVERSE
            // times = 2 gives 3 repeats, so 4 legs of 380 ms = 1520 ms. An even leg count ends at
            // k = 0, the base colour.
            repeatCount = times * 2 - 1
            addUpdateListener { anim ->
                val k = anim.animatedValue as Float
                val c = ArgbEvaluator().evaluate(k, baseStroke, colour) as Int
                // Peak width is the base plus 3 dp, one dp less than the red pulse.
                strokeView.setStroke(strokePx + (3 * density * k).toInt(), c)
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Restore the base stroke only while no red pulse owns it.
                    if (redPulse == null) strokeView.setStroke(strokePx, baseStroke)
                }
            })
            start()
        }
    }

    /** Rocks and lifts the logo (or the speed readout when there is no logo). */
    private fun wave() {
        val target = logo ?: speed
        played++
        Log.i(TAG, "motion wave")
        ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat(View.ROTATION, 0f, -16f, 14f, -10f, 6f, 0f),
            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -5f * density, 0f, -2f * density, 0f),
        ).apply {
            duration = 900L
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    /** Dims and shrinks the card slightly while it is being dragged. */
    fun dragging(on: Boolean) {
        if (released) return
        card.animate().alpha(if (on) 0.86f else 1f)
            .scaleX(if (on) 0.94f else 1f).scaleY(if (on) 0.94f else 1f)
            .setDuration(140L).start()
    }

    /** One full turn of the view, reset to zero rotation at the end. */
    private fun spinQuarter(target: View) {
        target.animate().rotationBy(360f).setDuration(520L)
            .setInterpolator(android.view.animation.DecelerateInterpolator())
            .withEndAction { target.rotation = 0f }
            .start()
    }

    /** Press feedback on the card: shrink on down, bounce back on release, optionally spinning the logo. */
    fun press(down: Boolean, spin: Boolean = true) {
        if (released) return
        card.pivotX = card.width / 2f
        card.pivotY = card.height / 2f
        card.animate().cancel()  // a tap mid-arrival must not leave the card half-faded
        card.alpha = 1f
        card.animate()
            .scaleX(if (down) 0.88f else 1f).scaleY(if (down) 0.88f else 1f)
            .setDuration(if (down) 90L else 340L)
            .setInterpolator(if (down) android.view.animation.DecelerateInterpolator()
                else
                android.view.animation.OvershootInterpolator(3f))
            .start()
        if (!down && spin) logo?.let(::spinQuarter)
    }

    /** Idempotent teardown: cancels pending callbacks and every running animation. */
    fun release() {
        if (released) return
        released = true
        // This drops the pending entrance and the self-reposting idle runnable.
        main.removeCallbacksAndMessages(null)
        // This also resets the logo's translation and the base stroke.
        stopRed()
        flash?.cancel()
        card.animate().cancel()
        logo?.animate()?.cancel()
        speed.animate()?.cancel()
        Log.i(TAG, "motion released after $played animations")
    }

    companion object {
        const val ENTRANCE_DELAY_MS = 380L
        const val IDLE_MS = 22_000L
        private const val TAG = "TraffiAlertBubble"
        private val RED = Color.parseColor("#E0303B")
        private val AMBER = Color.parseColor("#FCD116")
        private val GOLD = Color.parseColor("#FFD54A")
    }
}

package gh.traffialert.bubble.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.HostPromise
import gh.traffialert.bubble.R
import gh.traffialert.bubble.SpeedBubbleModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * The host's part, as the Expo app plays it, on Robolectric's device: it loads SpeedBubbleModule
 * with the application and an activity, calls its functions with JS-like arguments and prints
 * what comes back and each event. Run with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The host app's launcher activity, which the bubble opens on a tap.
        val launcher = ComponentName(app.packageName, "gh.traffialert.app.MainActivity")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // The user has let the app draw over other apps.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val host = AppContext(app, activity)
        host.onEvent = { name, body -> println("event $name $body") }
        val module = SpeedBubbleModule()
        host.load(module)
        idle()

        fun call(name: String, vararg args: Any?) {
            val answer = host.call(name, *args)
            idle()
            println("$name(${args.joinToString { if (it is String) "\"$it\"" else "$it" }}) -> ${if (answer is HostPromise) answer.value else answer}")
        }
        call("show", "54", "Speed camera ahead", "big")
        call("setLimit", 50, 10)
        println("  speed box: ${zone(module)}")
        call("update", "65", "Camera in 200 m", "big")
        println("  speed box: ${zone(module)}, speed ${module.speedView?.text}")
        call("hide")
        call("show", "40", "Speed camera ahead", "small")
        tapStop(module.bubble as ViewGroup)
        call("clearUserStopped")
        call("isXiaomiFamily")
        call("keepAliveMaker")
        call("speak", listOf("no_such_clip"))
        call("alertServiceRunning")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun zone(module: SpeedBubbleModule): String {
        val box = module.bubble!!.findViewById<View>(R.id.alert_speed_box)!!
        val ids = mapOf(R.drawable.alert_box_ok to "ok", R.drawable.alert_box_buffer to "buffer", R.drawable.alert_box_over to "over")
        return ids.entries.first { box.background.constantState == box.context.getDrawable(it.key)!!.constantState }.value
    }

    /** A finger's tap on the card's Stop control. */
    private fun tapStop(card: ViewGroup) {
        val stop = card.findViewById<View>(R.id.alert_label)!!
        val area = Rect().also { stop.getDrawingRect(it); card.offsetDescendantRectToMyCoords(stop, it) }
        println("tap on Stop")
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            card.dispatchTouchEvent(MotionEvent.obtain(now, now, action, area.exactCenterX(), area.exactCenterY(), 0))
        }
        idle()
    }
}

package gh.traffialert.bubble

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Bubble's process-lifetime state: whether any of the app's activities is on screen, plus the
 * persisted drag-dismiss and task-held flags.
 */
internal object BubbleController {

    /** True while any of our activities is started. */
    @Volatile
    var appOnScreen: Boolean = false
        private set

    val screenListeners = CopyOnWriteArraySet<(Boolean) -> Unit>()
    /**
     * Keyed by identity hash, so a repeated start of the same activity counts once. The app is on
     * screen exactly while this set is non-empty.
     */
    private val startedScreens = HashSet<Int>()
    private var watching = false

    /**
     * Counts started activities to tell whether the app is on screen. Registers the lifecycle
     * callbacks once; every call republishes the current state.
     */
    fun watchScreens(application: Application, current: Activity?) {
        if (!watching) {
            watching = true
            // Seed with anything already on screen, then count every event from here on.
            if (current != null && !current.isFinishing) startedScreens.add(System.identityHashCode(current))
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityStarted(activity: Activity) { startedScreens.add(System.identityHashCode(activity)); publishScreen() }
                override fun onActivityStopped(activity: Activity) { startedScreens.remove(System.identityHashCode(activity)); publishScreen() }
                // Destroy removes too, so an activity destroyed without a stop is not counted
                // forever. Removing a key that is absent does nothing.
                override fun onActivityDestroyed(activity: Activity) { startedScreens.remove(System.identityHashCode(activity)); publishScreen() }
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            })
        }
        publishScreen()
    }

    private fun publishScreen() {
        val next = startedScreens.isNotEmpty()
        // Listeners hear only real changes. Repeated calls with the same state stay silent.
        if (next != appOnScreen) {
            appOnScreen = next
            // One throwing listener must not keep the others from hearing the change.
            screenListeners.forEach { runCatching { it(next) } }
        }
    }

    @Volatile
    var userStopped: Boolean = false

    /** Hides the overlay; invoked from [onTaskRemoved]. */
    var hideOverlay: (() -> Unit)? = null

    var emitter: ((String, Any?) -> Boolean)? = null

    private const val KEY_TASK_HELD = "taskHeld"
    private const val KEY_DRAG_DISMISSED = "dragDismissed"

    // Cached so repeated reads skip SharedPreferences.
    @Volatile private var dragDismissedCache: Boolean? = null

    fun isDragDismissed(context: Context): Boolean {
        dragDismissedCache?.let { return it }
        return prefs(context).getBoolean(KEY_DRAG_DISMISSED, false).also { dragDismissedCache = it }
    }

    fun setDragDismissed(context: Context, dismissed: Boolean) {
        // The cache is updated before the write, so reads in this process see the new value at
        // once.
        dragDismissedCache = dismissed
        val prefs = prefs(context)
        prefs.putBooleanIfChanged(KEY_DRAG_DISMISSED, dismissed)
    }

    fun clearTaskHeld(context: Context) {
        val prefs = prefs(context)
        prefs.putBooleanIfChanged(KEY_TASK_HELD, false)
    }

    /** Unless the alert service is wanted, marks the task as held and hides the overlay. */
    fun onTaskRemoved(context: Context) {
        val wanted = AlertService.isWanted(context)
        // While the service is wanted, nothing is stored and the overlay stays up.
        if (!wanted) {
            val prefs = prefs(context)
            prefs.putBooleanIfChanged(KEY_TASK_HELD, true)
            hideOverlay?.invoke()
        }
    }

    fun taskHeld(context: Context): Boolean {
        return prefs(context).getBoolean(KEY_TASK_HELD, false)
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences("traffialert.bubble", Context.MODE_PRIVATE)
}

/** Writes [value] under [key] only when the stored value differs. */
internal fun SharedPreferences.putBooleanIfChanged(key: String, value: Boolean) {
    if (getBoolean(key, !value) != value) edit().putBoolean(key, value).apply()
}

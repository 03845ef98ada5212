/*
 * Sets up each test the way the app runs. There is a Robolectric application with a registered
 * launcher activity, a resumed activity, and an AppContext that records every event it emits.
 * SpeedBubbleModule is loaded and its OnCreate has run. Static state of the app's classes and of
 * FusedDevice is reset first, so no test sees what an earlier one left. Subclasses drive the
 * module through call and resolved, move time with idle and idleFor, and feed fixes through
 * FusedDevice to the callbacks the module registered.
 */
package gh.traffialert.bubble

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.HostPromise
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Each test starts as the app does: the host loads SpeedBubbleModule with the application and an
 * activity on screen, and runs its OnCreate. The device's Play services are [FusedDevice].
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FusedDevice::class])
abstract class Hosted {
    lateinit var app: Application
    lateinit var screen: ActivityController<Activity>
    lateinit var host: AppContext
    lateinit var module: SpeedBubbleModule
    /**
     * Every event the module sends, in order, as name and body. JUnit makes a new instance for
     * each test, so each test starts with an empty list.
     */
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    /**
     * startHost gives this component a MAIN/LAUNCHER filter, so a lookup of the package's launch
     * activity resolves to it.
     */
    val launcher = ComponentName("gh.traffialert.bubble", "gh.traffialert.app.MainActivity")

    @Before
    fun startHost() {
        // Runs before the module loads, so OnCreate reads and fills restored statics.
        freshObjects()
        // Emptied before load, so callbacks left by an earlier module never get this test's fixes.
        // getCurrentLocation answers null until a test sets current.
        FusedDevice.callbacks.clear()
        FusedDevice.current = null
        app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(launcher)
            addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        screen = Robolectric.buildActivity(Activity::class.java).setup()
        host = AppContext(app, screen.get()).apply { onEvent = { name, body -> events += name to body } }
        module = SpeedBubbleModule()
        host.load(module)
        idle()
    }

    /**
     * Idles after each call, so work the function posted to the main looper has run before the
     * test asserts.
     */
    fun call(name: String, vararg args: Any?): Any? = host.call(name, *args).also { idle() }

    /**
     * Idles first, then reads the value. A promise that is still unsettled reads null, the same as
     * one resolved with null.
     */
    fun resolved(promise: Any?): Any? = (promise as HostPromise).also { idle() }.value

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the main looper's clock forward by duration and runs all that falls due. Tests use it
     * to let timers, clip lengths and trip ages pass.
     */
    fun idleFor(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    fun eventNames() = events.map { it.first }

    /** The control of [activity]'s screen that reads [label]. */
    fun labelled(activity: Activity, label: String): TextView {
        fun views(root: View): List<View> =
            listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
        // Walks the tree depth-first. single throws unless exactly one TextView's text equals
        // label.
        return views(activity.window.decorView).filterIsInstance<TextView>().single { it.text == label }
    }

    /** The app's process-lifetime objects start over, as in a new process. */
    private fun freshObjects() {
        for (type in listOf(
            BubbleController::class.java, AlertFeed::class.java, AlertService::class.java,
            CrashWatch::class.java, DrivingWatch::class.java, DrivePrompt::class.java,
            AlertVoice::class.java, IntroVideoActivity::class.java, CrashCountdownActivity::class.java,
        )) {
            // A final field keeps its object, so only a collection's contents can be emptied. A
            // non-final field is set back to the value seen the first time it was reached. For
            // example, a field recorded as null and later assigned by a test is null again at the
            // next startHost.
            for (field in type.declaredFields.filter { Modifier.isStatic(it.modifiers) }) {
                field.isAccessible = true
                if (Modifier.isFinal(field.modifiers)) (field.get(null) as? MutableCollection<*>)?.clear()
                else if (field in initial) field.set(null, initial[field]) else initial[field] = field.get(null)
            }
        }
    }

    private companion object {
        /**
         * Kept in the companion, so the recorded first values outlive each test instance.
         */
        val initial = HashMap<java.lang.reflect.Field, Any?>()
    }
}

/** A fix as the fused provider gives it. */
fun fix(latitude: Double, longitude: Double, atMs: Long, speedMps: Float? = null, accuracyM: Float = 5f) =
    Location("fused").apply {
        this.latitude = latitude
        this.longitude = longitude
        time = atMs
        accuracy = accuracyM
        // Speed is set only when given, so a fix without speedMps carries no speed.
        speedMps?.let { speed = it }
    }

/**
 * Stands in for the device's Play services, which Robolectric's device lacks: the fused provider
 * keeps the registered callbacks, and [deliver] hands them a fix as the device would.
 */
@Implements(LocationServices::class)
class FusedDevice {
    companion object {
        val callbacks = mutableListOf<LocationCallback>()
        var current: Location? = null

        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedDevice::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, args ->
                when (method.name) {
                    "requestLocationUpdates" -> callbacks += args.filterIsInstance<LocationCallback>()
                    "removeLocationUpdates" -> callbacks.removeAll(args.filterIsInstance<LocationCallback>())
                }
                // requestLocationUpdates adds every LocationCallback among its arguments, and
                // removeLocationUpdates removes them. Each call gets a completed task:
                // getCurrentLocation's holds current, and every other call's holds null.
                Tasks.forResult(if (method.name == "getCurrentLocation") current else null)
            } as FusedLocationProviderClient

        fun deliver(location: Location) {
            // Loops over a copy, so a callback that removes updates while it handles the fix does
            // not disturb the loop. The idle after it lets any posted work run before deliver
            // returns.
            callbacks.toList().forEach { it.onLocationResult(LocationResult.create(listOf(location))) }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

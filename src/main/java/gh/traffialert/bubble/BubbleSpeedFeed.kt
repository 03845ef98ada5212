package gh.traffialert.bubble

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Current speed for the bubble, taken straight from fused location updates.
 *
 * Each fix is judged by [BubbleSpeedRules]; a speed it accepts is passed to [onSpeed], which runs
 * on the main thread.
 */
internal class BubbleSpeedFeed(private val onSpeed: (kph: Double) -> Unit) {

    @Volatile
    var lastShownAt: Long = 0L
        private set

    private var callback: LocationCallback? = null
    private var startedWith: Context? = null
    private var state = BubbleSpeedRules.State()

    val running: Boolean get() = callback != null

    @SuppressLint("MissingPermission")
    fun start(context: Context): Boolean {
        // Calling start again while running is a no-op that reports success.
        if (callback != null) return true
        val appContext = context.applicationContext
        val cb = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                for (location in result.locations) handle(location)
            }
        }
        // 1 Hz, high accuracy.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1_000L)
            .setMinUpdateIntervalMillis(500L)
            .setMinUpdateDistanceMeters(0f)
            .setWaitForAccurateLocation(false)
            .build()
        try {
            LocationServices.getFusedLocationProviderClient(appContext)
                .requestLocationUpdates(request, cb, Looper.getMainLooper())
        } catch (e: RuntimeException) {
            // For example a missing location permission.
            return false
        }
        // The callback is kept only after the request succeeds. A failed start leaves running
        // false, so a later start tries again.
        callback = cb
        startedWith = appContext
        return true
    }

    fun stop(context: Context?) {
        val cb = callback ?: return
        // The callback is cleared first, so running turns false even if the removal below throws.
        callback = null
        lastShownAt = 0L
        state = BubbleSpeedRules.State() // a restart judges only fixes it has seen
        // With no context given, the one that started the updates removes them.
        val appContext = context?.applicationContext ?: startedWith ?: return
        runCatching {
            LocationServices.getFusedLocationProviderClient(appContext).removeLocationUpdates(cb)
        }
    }

    /** A speed was shown within the last five seconds. */
    fun isFresh(): Boolean =
        lastShownAt > 0 && SystemClock.elapsedRealtime() - lastShownAt < BubbleSpeedRules.NATIVE_FRESH_MS

    private fun handle(location: Location) {
        val fix = BubbleSpeedRules.Fix(
            location.latitude,
            location.longitude,
            if (location.hasAccuracy()) location.accuracy else Float.MAX_VALUE,
            location.time,
        )
        val previous = state.last
        // Distance in metres from the previous fix, if there is one.
        val milliStep = previous?.let {
            FloatArray(1).also { f ->
                Location.distanceBetween(it.latitude, it.longitude, fix.latitude, fix.longitude, f)
            }[0].toDouble()
        }
        val (next, kph) = BubbleSpeedRules.next(
            state,
            fix,
            location.hasSpeed(),
            location.speed,
            milliStep,
        )
        state = next
        if (kph != null) {
            // Stamp the freshness before handing the speed on.
            lastShownAt = SystemClock.elapsedRealtime()
            onSpeed(kph)
        }
    }
}

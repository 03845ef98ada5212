package gh.traffialert.bubble

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Native location feed used while TraffiAlert is off screen.
 *
 * While it runs, it asks the fused provider for fixes and forwards each one as an
 * `onOffScreenFix` event through [BubbleController]'s emitter. Fixes are thinned so
 * that at most one is forwarded per [MIN_GAP_MS].
 */
object AlertFeed {

  private const val TAG = "TraffiAlertFeed"
  /** Name of the event emitted for each forwarded fix. */
  const val EVENT = "onOffScreenFix"
  /**
   * With fixes requested every 1000 ms and allowed every 500 ms, a fix at 1000 ms after one at 0
   * ms is forwarded, but a fix at 500 ms is dropped.
   */
  const val MIN_GAP_MS = 900L

  private var callback: LocationCallback? = null
  /**
   * Zero means nothing has been forwarded since the last start, so the first fix after a start
   * always passes the gap check.
   */
  private var lastSentAt = 0L
  /**
   * Counts forwarded fixes over the object's lifetime. It is logged by stop and never reset.
   */
  @Volatile var sent = 0
    private set

  /** Cached copy of the persisted `wanted` flag. */
  @Volatile private var wantedCache: Boolean? = null
  private val main = Handler(Looper.getMainLooper())

  fun isWanted(context: Context): Boolean {
    wantedCache?.let { return it }
    val appContext = context.applicationContext
    val value =
        appContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_WANTED, false)
    wantedCache = value
    return value
  }

  fun setWanted(context: Context, wanted: Boolean) {
    val appContext = context.applicationContext
    // The cache is updated before the write, so isWanted in the posted refresh already sees the
    // new value.
    wantedCache = wanted
    appContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .putBooleanIfChanged(KEY_WANTED, wanted)
    // Runs on the main thread, the same looper that delivers the location callbacks.
    main.post { refresh(appContext) }
  }

  /**
   * Whether the feed should run: only when it is wanted, the app is not on screen,
   * the driver has not paused warnings and the user has not stopped them.
   */
  fun shouldRun(wanted: Boolean, appOnScreen: Boolean, paused: Boolean, userStopped: Boolean): Boolean =
      wanted && !appOnScreen && !paused && !userStopped

  /** Whether the location feed is currently running. */
  val running: Boolean
    get() = callback != null

  /** Starts or stops the feed according to [shouldRun]. */
  fun refresh(context: Context) {
    val appContext = context.applicationContext
    val run =
        shouldRun(
            wanted = isWanted(appContext),
            appOnScreen = BubbleController.appOnScreen,
            paused = AlertService.isPaused(appContext),
            userStopped = BubbleController.userStopped)
    if (run) {
      start(appContext)
    } else {
      stop(appContext)
    }
  }

  internal fun handle(location: Location) {
    val now = SystemClock.elapsedRealtime()
    // Forward at most one fix per MIN_GAP_MS.
    if (lastSentAt != 0L && now - lastSentAt < MIN_GAP_MS) return
    // Without an emitter the fix is dropped before the gap clock moves, so the next fix is tried
    // at once.
    val emitter = BubbleController.emitter ?: return
    // The gap clock and the count advance before the emit, so a fix whose emit throws still
    // counts.
    lastSentAt = now
    sent += 1
    // Missing speed, bearing or accuracy are sent as null, never as 0.
    val message =
        mapOf(
            "latitude" to location.latitude,
            "longitude" to location.longitude,
            "speed" to if (location.hasSpeed()) location.speed.toDouble() else null,
            "heading" to if (location.hasBearing()) location.bearing.toDouble() else null,
            "accuracy" to if (location.hasAccuracy()) location.accuracy.toDouble() else null,
            "timestamp" to location.time.toDouble(),
        )
    try {
      emitter.invoke(EVENT, message)
    } catch (t: Throwable) {
      // A failed emit only means this one fix is lost; the next is forwarded.
    }
  }

  @SuppressLint("MissingPermission")
  private fun start(context: Context) {
    if (callback != null) return
    val cb =
        object : LocationCallback() {
          override fun onLocationResult(result: LocationResult) {
            // Forward only the newest fix of the batch.
            val fix =
                result.locations.maxByOrNull { it.time } ?: return
            handle(fix)
          }
        }
    // Zero minimum distance keeps fixes coming while the vehicle stands still.
    val request =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
            .setMinUpdateIntervalMillis(500L)
            .setMinUpdateDistanceMeters(0f)
            .setWaitForAccurateLocation(false)
            .build()
    try {
      LocationServices.getFusedLocationProviderClient(context)
          .requestLocationUpdates(request, cb, Looper.getMainLooper())
      // Set only after the request is accepted, so a refused request leaves running false and the
      // next refresh tries again.
      callback = cb
      lastSentAt = 0L
      Log.i(TAG, "feed started")
    } catch (e: SecurityException) {
      Log.w(TAG, "feed refused: no location permission")
    } catch (e: RuntimeException) {
      Log.w(TAG, "feed refused", e)
    }
  }

  fun stop(context: Context?) {
    val cb = callback ?: return
    // Cleared first, so running turns false even when the context is null or the removal throws.
    callback = null
    Log.i(TAG, "feed stopped after $sent fixes")
    if (context != null) {
      val appContext: Context? = context.applicationContext
      if (appContext != null) {
        try {
          LocationServices.getFusedLocationProviderClient(appContext).removeLocationUpdates(cb)
        } catch (_: Throwable) {}
      }
    }
  }

  private const val PREFS = "traffialert.alertfeed"
  private const val KEY_WANTED = "wanted"
}

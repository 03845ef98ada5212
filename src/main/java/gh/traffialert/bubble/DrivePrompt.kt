package gh.traffialert.bubble

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import java.util.concurrent.atomic.AtomicBoolean

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Reminds the driver to open TraffiAlert when they start driving.
 *
 * When a vehicle transition arrives, a headless check decides whether to ask, and re-checks on an
 * alarm until it asks or stops. Trip facts live in SharedPreferences so the check can still run
 * after the app has been killed.
 */
object DrivePrompt {
  private const val CHANNEL = "drive-start-ask"
  private const val PREFS = "traffialert_drive_prompt"
  private const val KEY_ENABLED = "enabled"
  private const val KEY_IN_VEHICLE = "inVehicle"
  private const val KEY_TRIP_AT = "tripStartedAt"
  private const val KEY_TRIP_PROMPTED = "tripPromptedAt"
  private const val KEY_LAST_PROMPT = "lastPromptAt"
  // Where the trip began, recorded once from the first fix of the trip.
  private const val KEY_START_LAT = "startLat"
  private const val KEY_START_LNG = "startLng"
  private const val KEY_START_ACC = "startAcc"
  private const val KEY_START_AT = "startAt"

  const val NOTIFICATION_ID = 4107

  // Actions used by the notification's buttons.
  const val ACTION_START = "gh.traffialert.DRIVE_START"
  const val ACTION_DISMISS = "gh.traffialert.bubble.DRIVE_DISMISS"

  // Alarm broadcast that runs a headless check.
  const val ACTION_CHECK = "gh.traffialert.bubble.DRIVE_CHECK"
  private const val FIX_TIMEOUT_MS = 9_000L

  /** Consumed by [consumeStart]. */
  @Volatile var pendingStart = false

  private fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  // Asking is opt-in.
  fun isEnabled(context: Context): Boolean =
    prefs(context).getBoolean(KEY_ENABLED, false)

  fun setEnabled(context: Context, enabled: Boolean) {
    prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    if (!enabled) {
      // Turning asking off also drops the current trip, its pending check and any shown
      // notification.
      clearTrip(context)
      cancelCheck(context)
      cancelNotification(context)
    }
  }

  /**
   * Whether activity recognition is granted; it is a separate runtime permission on Android 10+.
   */
  fun activityPermitted(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
    return context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) ==
      PackageManager.PERMISSION_GRANTED
  }

  private fun granted(context: Context, permission: String): Boolean =
    context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

  /** Foreground location, plus background location on Android 10+. */
  private fun locationPermitted(context: Context): Boolean {
    val foreground = granted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
      granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (!foreground) return false
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
    return granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
  }

  /** Handles a vehicle enter or exit transition. */
  fun onVehicle(context: Context, entered: Boolean, eventAgeMs: Long) {
    // Leaving the vehicle clears the trip whether or not asking is enabled.
    if (!entered) {
      // Left the vehicle: the next drive is a new trip.
      clearTrip(context)
      cancelCheck(context)
      return
    }
    if (!isEnabled(context)) return
    val now = System.currentTimeMillis()
    // The event's age is clamped to at most 30 minutes.
    val age = eventAgeMs.coerceIn(0L, 1_800_000L)
    val p = prefs(context)
    // A repeated enter within 30 minutes continues the current trip and keeps its start time.
    val continuing = p.getBoolean(KEY_IN_VEHICLE, false) &&
      p.getLong(KEY_TRIP_AT, 0L) > 0L &&
      now - p.getLong(KEY_TRIP_AT, 0L) <= 1_800_000L
    // A new trip is backdated by the event's age, so a 40 s old event makes the trip already 40 s
    // old.
    val tripAt = if (continuing) p.getLong(KEY_TRIP_AT, 0L) else now - age
    p.edit()
      .putBoolean(KEY_IN_VEHICLE, true)
      .apply {
        // Only a new trip drops the prompted mark and the start fix; a continued trip keeps both,
        // so it is not asked twice.
        if (!continuing) putLong(KEY_TRIP_AT, tripAt).remove(KEY_TRIP_PROMPTED)
          .remove(KEY_START_LAT).remove(KEY_START_LNG).remove(KEY_START_ACC).remove(KEY_START_AT)
      }
      .apply()
    // Next check once the trip is 90 seconds old.
    schedule(context, 90_000L - (now - tripAt))
  }

  /**
   * Fetches a current location fix; the callback gets null on failure or after [FIX_TIMEOUT_MS],
   * and runs only once.
   */
  private fun fetchFix(context: Context, callback: (DriveRules.Fix?) -> Unit) {
    val done = AtomicBoolean(false)
    // The timeout and the location listener race; compareAndSet lets only the first of them reach
    // the callback.
    val finish = { fix: DriveRules.Fix? -> if (done.compareAndSet(false, true)) callback(fix) }
    // The 9 s timeout outlasts the request's 8 s duration, so a normal result usually arrives
    // first.
    Handler(Looper.getMainLooper()).postDelayed({ finish(null) }, FIX_TIMEOUT_MS)
    try {
      val request = CurrentLocationRequest.Builder()
        .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
        .setMaxUpdateAgeMillis(60_000L)
        .setDurationMillis(8_000L)
        .build()
      LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(request, null)
        .addOnCompleteListener { task ->
          val loc = if (task.isSuccessful) task.result as Location? else null
          finish(loc?.let { it.toFix() })
        }
    } catch (_: SecurityException) {
      finish(null)
    } catch (_: RuntimeException) {
      finish(null)
    }
  }

  // Speed is converted from m/s to km/h.
  private fun Location.toFix(): DriveRules.Fix =
    DriveRules.Fix(latitude, longitude,
      if (hasAccuracy()) accuracy.toDouble() else null,
      if (hasSpeed()) speed * 3.6 else null,
      time)

  private fun readTrip(p: SharedPreferences): DriveRules.Trip? {
    val startedAt = p.getLong(KEY_TRIP_AT, 0L)
    if (startedAt <= 0L) return null
    val promptedRaw = p.getLong(KEY_TRIP_PROMPTED, 0L)
    // No stored start means no fix has been recorded for this trip yet.
    val lat = if (p.contains(KEY_START_LAT) && p.contains(KEY_START_LNG)) {
      // -1 marks a start fix without accuracy.
      val acc = p.getFloat(KEY_START_ACC, -1f)
      // Coordinates are stored as raw bits in longs because SharedPreferences has no double type;
      // this keeps full precision.
      DriveRules.Fix(
        Double.fromBits(p.getLong(KEY_START_LAT, 0L)),
        Double.fromBits(p.getLong(KEY_START_LNG, 0L)),
        if (acc >= 0f) acc.toDouble() else null,
        null,
        p.getLong(KEY_START_AT, 0L)
      )
    } else null
    // A stored 0 means the trip has not been prompted yet.
    return DriveRules.Trip(startedAt, lat, if (promptedRaw > 0L) promptedRaw else null)
  }

  private fun schedule(context: Context, delayMs: Long) {
    val am = context.getSystemService(AlarmManager::class.java) ?: return
    // Delays under 15 seconds, including negative ones from trips already past 90 seconds, fire
    // after 15 seconds.
    val at = SystemClock.elapsedRealtime() + delayMs.coerceAtLeast(15_000L)
    runCatching { am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, checkIntent(context)) }
  }

  private fun cancelCheck(context: Context) {
    val am = context.getSystemService(AlarmManager::class.java) ?: return
    runCatching { am.cancel(checkIntent(context)) }
  }

  /**
   * The fixed request code and action give scheduling and cancelling the same PendingIntent, so a
   * new alarm replaces the pending one and cancel removes it.
   */
  private fun checkIntent(context: Context): PendingIntent =
    PendingIntent.getBroadcast(
      context,
      43,
      Intent(context, DriveCheckReceiver::class.java).setAction(ACTION_CHECK),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

  private fun clearTrip(context: Context) {
    prefs(context).edit()
      .putBoolean(KEY_IN_VEHICLE, false)
      .remove(KEY_TRIP_AT)
      .remove(KEY_TRIP_PROMPTED)
      .remove(KEY_START_LAT).remove(KEY_START_LNG).remove(KEY_START_ACC).remove(KEY_START_AT)
      .apply()
  }

  /**
   * Re-decides for the current trip and calls [done] exactly once when finished.
   */
  fun check(context: Context, done: () -> Unit) {
    // Every path, successful or failing, finishes through this once.
    val fired = AtomicBoolean(false)
    // done runs at most once even if the fix callback and the outer catch both finish, and an
    // exception thrown by done is swallowed.
    val finish: () -> Unit = { if (fired.compareAndSet(false, true)) runCatching { done.invoke() } }
    try {
      // A first decision without a fix lets a Stop end the check before any location request.
      val d = decide(context, null)
      if (d is DriveRules.Decision.Stop) {
        cancelCheck(context)
        finish.invoke()
        return
      }
      // During the first 90 seconds of a trip, or without location access, decide without a fix.
      val stored = readTrip(prefs(context))
      // Without a stored trip this is false, so the check goes on to fetch a fix when location is
      // permitted.
      val warmingUp = stored != null && System.currentTimeMillis() - stored.startedAt < 90_000L
      if (warmingUp || !locationPermitted(context)) {
        // A Wait decided without a fix has no start, so no start is recorded here.
        apply(context, d)
        finish.invoke()
        return
      }
      fetchFix(context) { fix ->
        try {
          apply(context, decide(context, fix))
        } catch (_: RuntimeException) {
          // A check that cannot decide changes nothing.
        } finally {
          finish.invoke()
        }
      }
    } catch (_: RuntimeException) {
      finish.invoke()
    }
  }

  private fun decide(context: Context, fix: DriveRules.Fix?): DriveRules.Decision {
    val p = prefs(context)
    val lastPromptRaw = p.getLong(KEY_LAST_PROMPT, 0L)
    return DriveRules.decide(
      isEnabled(context),
      monitoring(context),
      p.getBoolean(KEY_IN_VEHICLE, false),
      readTrip(p),
      if (lastPromptRaw > 0L) lastPromptRaw else null,
      fix,
      System.currentTimeMillis()
    )
  }

  /**
   * Whether the app is in the foreground or runs a foreground service of its own.
   */
  fun monitoring(context: Context): Boolean {
    val info = ActivityManager.RunningAppProcessInfo()
    runCatching { ActivityManager.getMyMemoryState(info) }
    // An unfilled info keeps importance 0, so a failed getMyMemoryState does not count as
    // foreground; lower nonzero values are more foreground.
    if (info.importance in 1..ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) return true
    val am = context.getSystemService(ActivityManager::class.java) ?: return false
    return runCatching {
      @Suppress("DEPRECATION")
      am.getRunningServices(64).any {
        // The package check keeps only this app's own foreground services.
        it.foreground && it.service.packageName == context.packageName
      }
    }.getOrDefault(false)
  }

  private fun apply(context: Context, decision: DriveRules.Decision) {
    when (decision) {
      is DriveRules.Decision.Prompt -> {
        val now = System.currentTimeMillis()
        // Recorded both for this trip and across trips.
        prefs(context).edit().putLong(KEY_TRIP_PROMPTED, now).putLong(KEY_LAST_PROMPT, now).apply()
        cancelCheck(context)
        notifyDriver(context)
      }
      is DriveRules.Decision.Stop -> cancelCheck(context)
      is DriveRules.Decision.Wait -> {
        // Keep only the first fix of a trip as its start.
        val start = decision.start
        val p = prefs(context)
        // The contains check keeps the first recorded start for the rest of the trip.
        if (start != null && !p.contains(KEY_START_LAT)) {
          p.edit()
            .putLong(KEY_START_LAT, start.latitude.toRawBits())
            .putLong(KEY_START_LNG, start.longitude.toRawBits())
            .putFloat(KEY_START_ACC, start.accuracyM?.toFloat() ?: -1f)
            .putLong(KEY_START_AT, start.at)
            .apply()
        }
        schedule(context, decision.nextCheckMs)
      }
    }
  }

  private fun notifyDriver(context: Context) {
    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    // With notifications blocked nothing is posted, but the trip is already marked prompted and
    // its check cancelled.
    if (!manager.areNotificationsEnabled()) return

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(
        NotificationChannel(CHANNEL, "Start reminders", NotificationManager.IMPORTANCE_HIGH)
          .apply {
            description = "Asks you to start TraffiAlert when your phone notices you are driving."
            enableVibration(true)
            setShowBadge(false)
          }
      )
    }
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
      ?: return
    // The launcher activity is targeted explicitly but with ACTION_START, which consumeStart
    // recognises.
    val open = Intent(ACTION_START).apply {
      component = launch.component
      `package` = context.packageName
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
    // Request codes 44 and 45 keep the open and dismiss intents apart from the check alarm's 43.
    val openPending = PendingIntent.getActivity(
      context, 44, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val dismiss = PendingIntent.getBroadcast(
      context,
      45,
      Intent(context, DriveCheckReceiver::class.java).setAction(ACTION_DISMISS),
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val icon = smallIcon(context)
    // On Android 8+ the notification expires after 15 minutes; older versions have no channel, so
    // priority and defaults set how it alerts.
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, CHANNEL)
      .setTimeoutAfter(15L * 60L * 1000L)
    else @Suppress("DEPRECATION") Notification.Builder(context)
      .setPriority(Notification.PRIORITY_HIGH)
      .setDefaults(Notification.DEFAULT_ALL)
    builder
      .setSmallIcon(icon)
      .setColor(0xFF006B3F.toInt())
      .setContentTitle("Looks like you're driving")
      .setContentText("Tap to start TraffiAlert camera warnings.")
      .setStyle(Notification.BigTextStyle().bigText("Tap to start TraffiAlert camera warnings."))
      .setCategory(Notification.CATEGORY_REMINDER)
      .setVisibility(Notification.VISIBILITY_PUBLIC)
      .setAutoCancel(true)
      .setContentIntent(openPending)
      .addAction(Notification.Action.Builder(Icon.createWithResource(context, icon), "Start", openPending).build())
      .addAction(Notification.Action.Builder(Icon.createWithResource(context, icon), "Not now", dismiss).build())
    runCatching { manager.notify(NOTIFICATION_ID, builder.build()) }
  }

  fun cancelNotification(context: Context) {
    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    runCatching { manager.cancel(NOTIFICATION_ID) }
  }

  /** Stops asking for the current trip and cancels any pending check and notification. */
  fun endCurrentDrive(context: Context) {
    val p = prefs(context)
    // Marking the trip as prompted keeps it from asking again.
    if (p.getLong(KEY_TRIP_AT, 0L) > 0L) {
      // Without a current trip nothing is written, and only the check and notification are
      // cancelled.
      p.edit().putLong(KEY_TRIP_PROMPTED, System.currentTimeMillis()).apply()
    }
    cancelCheck(context)
    cancelNotification(context)
  }

  private fun smallIcon(context: Context): Int {
    val own = context.resources.getIdentifier("notification_icon", "drawable", context.packageName)
    // Without a drawable named notification_icon, the app's own icon is used.
    return if (own != 0) own else context.applicationInfo.icon
  }

  fun consumeStart(activityIntent: Intent?): Boolean {
    // The pending flag is cleared even when the intent alone decides the result.
    val fromDrop = pendingStart
    pendingStart = false
    if (activityIntent?.action == ACTION_START) {
      // Remove only our action, so an icon launch after handling keeps the normal main-intent shape.
      activityIntent.action = android.content.Intent.ACTION_MAIN
      return true
    }
    return fromDrop
  }
}

package gh.traffialert.bubble

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log

/**
 * Foreground service that keeps camera warnings running while TraffiAlert is off
 * screen. While warnings are wanted, it arms an alarm to revive itself after being
 * destroyed without stopping itself, or after its task is removed from recents.
 */
class AlertService : Service() {
  private var work: Handler? = null
  private var workThread: HandlerThread? = null

  /** True once the service has intentionally stopped itself, so onDestroy does not
   * schedule a self-revive over a deliberate stop. */
  private var selfStopped = false

  /**
   * Returns false instead of throwing when the system refuses the foreground start. onCreate
   * ignores the result; onStartCommand acts on it.
   */
  private fun promote(): Boolean =
      try {
        val notification = buildNotification(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // From Q the location type is passed here, and it must also be declared for the service
          // in the manifest.
          startForeground(
              NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
          startForeground(NOTIFICATION_ID, notification)
        }
        true
      } catch (e: RuntimeException) {
        Log.w(TAG, "Could not start the TraffiAlert service", e)
        false
      }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    // Promoting at creation puts the service in the foreground as early as possible after
    // startForegroundService.
    promote()
    running = true
    // Start-up housekeeping runs on this thread instead of the main thread.
    val thread = HandlerThread("TraffiAlertService").also { it.start() }
    workThread = thread
    work = Handler(thread.looper)
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val started = promote()
    // isWanted is also false while the driver has paused warnings.
    if (!started || !isWanted(this)) {
      // Not in the foreground, or warnings are off: stand down.
      if (started) stopForeground(STOP_FOREGROUND_REMOVE)
      running = false
      // Marks the stop as deliberate so onDestroy arms no revival. START_NOT_STICKY keeps the
      // system from recreating the service.
      selfStopped = true
      stopSelf()
      return START_NOT_STICKY
    }
    running = true
    // Drop any pending revival alarm and prime the crash watch off the main thread.
    val appContext = applicationContext
    // Copied locally. If the worker thread is missing, the housekeeping runs inline on the main
    // thread.
    val work = this.work
    if (work != null) {
      work.post {
        // The service is up, so a revival alarm still pending would only start it again.
        cancelRestart(appContext)
        CrashWatch.ensure(appContext)
      }
    } else {
      cancelRestart(appContext)
      CrashWatch.ensure(appContext)
    }
    // START_STICKY lets the system recreate the service after killing it.
    return START_STICKY
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    // The user swiped TraffiAlert away; bring the service back shortly while warnings are on.
    if (isWanted(this)) scheduleRestart(this, RESTART_AFTER_TASK_REMOVED_MS)
    BubbleController.onTaskRemoved(this)
    super.onTaskRemoved(rootIntent)
  }

  override fun onDestroy() {
    running = false
    // setWanted(false) and setPaused(true) write their flag before calling stopService, so this
    // check sees not wanted and arms nothing.
    if (!selfStopped && isWanted(this)) scheduleRestart(this, RESTART_AFTER_KILL_MS)
    // quitSafely lets housekeeping that is already posted finish before the thread ends.
    workThread?.quitSafely()
    workThread = null
    work = null
    super.onDestroy()
  }

  companion object {
    private const val TAG = "TraffiAlertService"

    /** Id of the service's foreground notification. */
    const val NOTIFICATION_ID = 4601
    const val CHANNEL = "traffialert-service"
    private const val PREFS = "traffialert.service"
    private const val KEY_WANTED = "wanted"
    private const val KEY_PAUSED = "pausedByDriver"

    /** Request code of the pending intent that revives the service. */
    private const val RESTART_REQUEST = 4602

    /** Stop action inside the service notification. */
    private const val STOP_REQUEST = 4604

    /** How soon to revive the service after it was destroyed without stopping itself. */
    const val RESTART_AFTER_KILL_MS = 5_000L

    /** How soon to revive the service after the user swipes TraffiAlert from the recents
     * screen (`onTaskRemoved`). */
    const val RESTART_AFTER_TASK_REMOVED_MS = 1_500L

    /** Whether the service is currently running. */
    @Volatile var running = false
      private set

    fun isWanted(context: Context): Boolean = prefs(context).getBoolean(KEY_WANTED, false) && !isPaused(context)

    fun setWanted(context: Context, wanted: Boolean) {
      val p = prefs(context)
      // The flag is written before stopService so that onDestroy arms no revival. Setting true
      // starts nothing; callers use start for that.
      p.putBooleanIfChanged(KEY_WANTED, wanted)
      if (!wanted) {
        cancelRestart(context)
        if (running) {
          try { context.stopService(Intent(context, AlertService::class.java)) } catch (_: Throwable) {}
        }
        // Cleared even when stopService threw or was never called.
        running = false
      }
    }

    fun isPaused(context: Context): Boolean = prefs(context).getBoolean(KEY_PAUSED, false)

    fun setPaused(context: Context, paused: Boolean) {
      val p = prefs(context)
      // Unpausing restarts nothing. The service comes back only through start or the revival
      // alarm.
      p.putBooleanIfChanged(KEY_PAUSED, paused)
      if (paused) {
        cancelRestart(context)
        if (running) {
          try {
            context.stopService(Intent(context, AlertService::class.java))
          } catch (_: Throwable) {}
        }
        running = false
      }
    }

    /**
     * Start the foreground service if warnings are wanted and location is granted; a
     * start that does not come from the foreground also needs background location.
     * Returns whether a start was actually handed to the system.
     */
    fun start(context: Context, fromForeground: Boolean): Boolean {
      val appContext = context.applicationContext
      if (!isWanted(appContext) || !hasLocation(appContext)) return false
      if (!fromForeground && !hasBackgroundLocation(appContext)) return false
      ensureChannel(appContext)
      val intent = Intent(appContext, AlertService::class.java)
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          appContext.startForegroundService(intent)
        } else {
          appContext.startService(intent)
        }
        return true
      } catch (e: RuntimeException) {
        Log.w(TAG, "Start refused", e)
        // A refused background start is retried shortly by the revival alarm.
        if (!fromForeground) scheduleRestart(appContext, 30_000L)
        return false
      }
    }

    /** Arm the alarm that revives the service in [delayMs]. No-op without background
     * location. */
    fun scheduleRestart(context: Context, delayMs: Long) {
      val appContext = context.applicationContext
      if (!hasBackgroundLocation(appContext)) return
      val alarmManager = appContext.getSystemService(AlarmManager::class.java) ?: return
      // Elapsed realtime ignores wall-clock changes. setAndAllowWhileIdle may fire during Doze,
      // but not at the exact time.
      val triggerAt = SystemClock.elapsedRealtime() + delayMs
      try {
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, restartIntent(appContext))
      } catch (_: Throwable) {}
    }

    /** Cancel the pending revival alarm. */
    fun cancelRestart(context: Context) {
      val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
      try {
        alarmManager.cancel(restartIntent(context.applicationContext))
      } catch (_: Throwable) {}
    }

    /** The pending intent the revival alarm fires to start the service. */
    private fun restartIntent(context: Context): PendingIntent {
      val intent = Intent(context, AlertService::class.java)
      return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From O a background start has to go through a foreground-service pending intent.
        PendingIntent.getForegroundService(
            context,
            RESTART_REQUEST,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      } else {
        PendingIntent.getService(
            context,
            RESTART_REQUEST,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      }
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun hasLocation(context: Context): Boolean =
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
            granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Whether the user has granted background ("allow all the time") location.
     * Pre-Q has one location permission and it already covers the background.
     */
    fun hasBackgroundLocation(context: Context): Boolean {
      if (!hasLocation(context)) return false
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return true
      return granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun granted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun ensureChannel(context: Context) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
      val manager = context.getSystemService(NotificationManager::class.java) ?: return
      val existing = manager.getNotificationChannel(CHANNEL)
      // An existing channel is kept, so the name and importance set below are not reapplied to it.
      if (existing != null) return
      manager.createNotificationChannel(
          NotificationChannel(
                  CHANNEL,
                  "TraffiAlert running",
                  NotificationManager.IMPORTANCE_LOW,
              )
              .apply {
                description = "Shows while camera warnings run with TraffiAlert off screen."
                setShowBadge(false)
              },
      )
    }

    /**
     * Whether the system exempts TraffiAlert from battery optimisation. Treated as not
     * exempt when the answer cannot be obtained.
     */
    fun ignoringBatteryOptimizations(context: Context): Boolean {
      // A missing service or any failure reads as not exempt.
      val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
      return try {
        powerManager.isIgnoringBatteryOptimizations(context.packageName)
      } catch (_: Throwable) {
        false
      }
    }

    fun buildNotification(context: Context): Notification {
      ensureChannel(context)
      val app = context.packageManager.getLaunchIntentForPackage(context.packageName)
      app?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
      val content =
          app?.let {
            PendingIntent.getActivity(
                context,
                4603,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
          }
      val builder =
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context, CHANNEL)
          } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context).setPriority(Notification.PRIORITY_LOW)
          }
      builder
          .setSmallIcon(smallIcon(context))
          .setColor(0xFF006B3F.toInt())
          .setContentTitle("TraffiAlert is on")
          .setContentText("Camera warnings continue when the app is not on screen. Obey the speed limit.")
          .setCategory(Notification.CATEGORY_SERVICE)
          .setVisibility(Notification.VISIBILITY_PUBLIC)
          .setOngoing(true)
          .setShowWhen(false)
      // Without a launch intent, tapping the notification opens nothing.
      if (content != null) builder.setContentIntent(content)
      // A Stop action, handled by MonitorStopReceiver.
      val stopIntent = Intent(context, MonitorStopReceiver::class.java)
          .setAction("gh.traffialert.bubble.STOP_MONITORING")
      val stopPending = PendingIntent.getBroadcast(
          context,
          STOP_REQUEST,
          stopIntent,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
      builder.addAction(
          Notification.Action.Builder(null, "Stop", stopPending).build(),
      )
      // On Android 12+ show the notification at once instead of letting the system defer it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
      }
      return builder.build()
    }

    private fun smallIcon(context: Context): Int {
      val mono =
          context.resources.getIdentifier("notification_icon", "drawable", context.packageName)
      // getIdentifier returns 0 when there is no notification_icon drawable, and the app icon is
      // used instead.
      return if (mono != 0) mono else context.applicationInfo.icon
    }
  }
}

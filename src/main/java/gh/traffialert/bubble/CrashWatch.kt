package gh.traffialert.bubble

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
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
 * Owns crash-detection state and the 30-second countdown.
 *
 * Two pure classes decide things:
 *   - [CrashRules]   — given an accelerometer impact/calm, should the alert fire?
 *   - [CrashShare]   — what the countdown plan holds and what message it builds.
 *
 * This object only does the work the OS forces on us — holding a sensor and a location
 * listener, driving an alarm and a notification, and pushing the composer to the screen.
 */
object CrashWatch : SensorEventListener {
    const val CHANNEL = "traffialert-crash"
    const val NOTIFICATION_ID = 4611
    const val ACTION_SHOW = "gh.traffialert.bubble.CRASH_SHOW"
    const val ACTION_SEND = "gh.traffialert.bubble.CRASH_SEND"
    const val ACTION_OK = "gh.traffialert.bubble.CRASH_OK"

    private const val TAG = "TraffiAlertCrash"
    private const val PREFS = "traffialert.crash"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_FIRST_NAME = "firstName"
    private const val KEY_CONTACTS = "contacts"
    /** Stored on the wall clock, which a restart does not reset; [state] holds it on the uptime clock. */
    private const val KEY_COOLDOWN = "cooldownUntil"
    private const val KEY_LAT = "lat"
    private const val KEY_LNG = "lng"
    private const val KEY_FIX_AT = "fixAt"
    private const val KEY_DRIVING = "driving"

    /**
     * Minimum gap between disk writes of the last fix. Fixes still update memory
     * immediately; disk takes a change in driving state or this.
     */
    private const val PERSIST_EVERY_MS = 30_000L

    /** How long earlier listeners get to claim an event before the presentation runs. */
    private const val CLAIM_GRACE_MS = 900L

    private val handler = Handler(Looper.getMainLooper())

    private var sensorManager: SensorManager? = null
    @Volatile private var listening = false
    @Volatile private var claimed = false
    private var headsUpTick: Runnable? = null
    private var headsUpLeft = 0
    private var alarm: MediaPlayer? = null
    private var state = CrashRules.State()

    @Volatile private var app: Context? = null
    @Volatile private var memLat = Double.NaN
    @Volatile private var memLng = Double.NaN
    @Volatile private var memFixAt = 0L
    @Volatile private var lastPersistAt = 0L
    @Volatile private var storedDriving: Boolean? = null
    /** Receives crash events; no-op when null. */
    @Volatile var emitter: ((Map<String, Any>) -> Unit)? = null
    private var locationListening = false

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            val fix = result.lastLocation ?: return
            onFix(fix)
        }
    }

    // -- Lifecycle ---------------------------------------------------------

    /** (Re)configure from stored settings. Cheap; safe to call on every relevant change. */
    fun ensure(context: Context) {
        val appContext = context.applicationContext
        app = appContext
        state = state.copy(
            enabled = isEnabled(appContext),
            driving = isDriving(appContext),
            cooldownUntil = prefs(appContext).getLong(KEY_COOLDOWN, 0) - System.currentTimeMillis() + SystemClock.elapsedRealtime(),
        )
        if (isEnabled(appContext) && isDriving(appContext)) {
            start(appContext)
        } else {
            stop(appContext)
        }
    }

    private fun start(context: Context) {
        if (listening) return
        listening = true
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (accelerometer != null) {
            sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        } else {
            Log.w(TAG, "No accelerometer; crash detection cannot run")
        }
        startLocation(context)
    }

    private fun stop(context: Context) {
        if (!listening) return
        listening = false
        runCatching { sensorManager?.unregisterListener(this) }
        stopLocation(context)
    }

    // -- Location ----------------------------------------------------------

    private fun startLocation(context: Context) {
        if (locationListening) return
        val granted = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) return
        val client = LocationServices.getFusedLocationProviderClient(context)
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1_000L)
            .setMinUpdateIntervalMillis(500L)
            .build()
        runCatching {
            client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
            locationListening = true
        }
    }

    private fun stopLocation(context: Context) {
        if (!locationListening) return
        runCatching {
            LocationServices.getFusedLocationProviderClient(context)
                .removeLocationUpdates(locationCallback)
        }
        locationListening = false
    }

    private fun onFix(location: android.location.Location) {
        val appContext = app ?: return
        val speedKmh = if (location.hasSpeed()) location.speed * 3.6 else null
        rememberFix(appContext, location.latitude, location.longitude, location.time, driving = null)
        val step = CrashRules.consider(
            state,
            now = SystemClock.elapsedRealtime(),
            speedKmh = speedKmh,
        )
        apply(appContext, step)
    }

    private fun apply(context: Context, step: CrashRules.Step) {
        state = step.state
        if (step.triggered) onTriggered(context)
    }

    private fun onTriggered(context: Context) {
        claimed = false
        val fix = lastLocation(context)
        val event = mapOf(
            "latitude" to (fix?.latitude ?: 0.0),
            "longitude" to (fix?.longitude ?: 0.0),
            "at" to System.currentTimeMillis(),
        )
        val binding = handler
        binding.post { runCatching { emitter?.invoke(event) } }
        binding.postDelayed({
            if (claimed) return@postDelayed
            present(context.applicationContext)
        }, CLAIM_GRACE_MS)
    }

    /** Shows the countdown full-screen when allowed, else runs the heads-up countdown. */
    fun present(context: Context) {
        val appContext = context.applicationContext
        if (fullScreenAvailable(appContext)) {
            stopHeadsUpCountdown()
            stopAlarm()
            postNotification(appContext, fullScreen = true)
            val intent = Intent(appContext, CrashCountdownActivity::class.java).apply {
                action = ACTION_SHOW
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            runCatching { appContext.startActivity(intent) }.onFailure {
                Log.w(TAG, "Could not start the crash countdown from the background", it)
            }
            return
        }
        startHeadsUpCountdown(appContext)
    }

    // -- Claim / cancel / send --------------------------------------------

    /** An editor has taken this alert and will run the countdown on screen. */
    fun claim(): Boolean {
        if (!state.alertActive && !claimed) return false
        claimed = true
        stopHeadsUpCountdown()
        stopAlarm()
        return true
    }

    fun cancel(context: Context) {
        claimed = true
        stopHeadsUpCountdown()
        stopAlarm()
        state = CrashRules.cancel(state, SystemClock.elapsedRealtime())
        prefs(context).edit().putLong(KEY_COOLDOWN, state.cooldownUntil - SystemClock.elapsedRealtime() + System.currentTimeMillis()).apply()
        cancelNotification(context)
        CrashCountdownActivity.finishIfOpen()
    }

    fun sendNow(context: Context) {
        claimed = true
        stopHeadsUpCountdown()
        stopAlarm()
        state = CrashRules.cancel(state, SystemClock.elapsedRealtime())
        prefs(context).edit().putLong(KEY_COOLDOWN, state.cooldownUntil - SystemClock.elapsedRealtime() + System.currentTimeMillis()).apply()
        cancelNotification(context)
    }

    /** The 30-seconds-gone fallback when the full-screen window cannot be shown. */
    private fun startHeadsUpCountdown(context: Context) {
        stopHeadsUpCountdown()
        headsUpLeft = 30
        startAlarm(context)
        val tick = object : Runnable {
            override fun run() {
                if (claimed) {
                    stopHeadsUpCountdown(); stopAlarm(); cancelNotification(context); return
                }
                if (headsUpLeft <= 0) {
                    finishHeadsUp(context); return
                }
                postNotification(context, remainingSeconds = headsUpLeft, fullScreen = false)
                headsUpLeft -= 1
                handler.postDelayed(this, 1000)
            }
        }
        headsUpTick = tick
        handler.post(tick)
    }

    private fun stopHeadsUpCountdown() {
        headsUpTick?.let { handler.removeCallbacks(it) }
        headsUpTick = null
    }

    private fun finishHeadsUp(context: Context) {
        stopHeadsUpCountdown()
        stopAlarm()
        if (claimed) return
        // With no full-screen permission the composer cannot appear: send is what
        // 30 seconds with no objection means.
        sendNow(context)
        val fix = lastLocation(context) ?: return
        val message = if (CrashShare.whatsappInstalled(context)) {
            CrashShare.chatMessage(fix, System.currentTimeMillis(), firstName(context), "crash")
        } else {
            CrashShare.smsMessage(fix, System.currentTimeMillis(), firstName(context), "crash")
        }
        CrashShare.openMessage(context, contacts(context).firstOrNull(), message)
    }

    private fun startAlarm(context: Context) {
        stopAlarm()
        // The attributes take effect only when given before the player is prepared.
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val session = context.getSystemService(AudioManager::class.java)?.generateAudioSessionId() ?: return
        val player = MediaPlayer.create(context, R.raw.crash_alarm, attributes, session) ?: return
        player.isLooping = true
        runCatching { player.start() }
        alarm = player
    }

    private fun stopAlarm() {
        val player = alarm ?: return
        alarm = null
        runCatching { player.stop(); player.release() }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @Synchronized
    private fun rememberFix(context: Context, latitude: Double, longitude: Double, at: Long, driving: Boolean?) {
        // Memory always. Disk on a driving-state change or once per [PERSIST_EVERY_MS].
        if (CrashShare.isLocation(latitude, longitude)) {
            memLat = latitude
            memLng = longitude
            memFixAt = at
        }

        val now = SystemClock.elapsedRealtime()
        val drivingChanged = driving != null && driving != storedDriving
        if (!drivingChanged && lastPersistAt != 0L && now - lastPersistAt < PERSIST_EVERY_MS) return
        val editor = prefs(context).edit()
        if (driving != null) { editor.putBoolean(KEY_DRIVING, driving); storedDriving = driving }
        if (CrashShare.isLocation(memLat, memLng)) {
            editor.putLong(KEY_LAT, memLat.toRawBits())
                .putLong(KEY_LNG, memLng.toRawBits())
                .putLong(KEY_FIX_AT, memFixAt)
        }
        editor.apply()
        lastPersistAt = now
    }

    fun setConfig(context: Context, enabled: Boolean, firstName: String, contactsJson: String) {
        prefs(context).edit()
            .putBoolean(KEY_ENABLED, enabled)
            .putString(KEY_FIRST_NAME, CrashShare.firstNameOf(firstName))
            .putString(KEY_CONTACTS, contactsJson)
            .apply()
        ensure(context)
    }

    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, false)

    /** Driving-classifier state — gates crash detection. */
    fun isDriving(context: Context): Boolean = prefs(context).getBoolean(KEY_DRIVING, false)

    fun updateMotion(
        context: Context,
        driving: Boolean,
        speedKmh: Double,
        latitude: Double,
        longitude: Double,
        at: Long,
    ) {
        rememberFix(context, latitude, longitude, at, driving)
        val step = CrashRules.consider(
            state,
            now = SystemClock.elapsedRealtime(),
            enabled = isEnabled(context),
            driving = driving,
            speedKmh = speedKmh.takeIf { it >= 0 },
        )
        apply(context, step)
        ensure(context)
    }

    fun firstName(context: Context): String =
        prefs(context).getString(KEY_FIRST_NAME, "") ?: ""

    fun contacts(context: Context): List<CrashShare.Contact> =
        CrashShare.parseContacts(prefs(context).getString(KEY_CONTACTS, "[]").orEmpty())

    fun lastLocation(context: Context): CrashShare.Location? {
        val latitude = memLat
        val longitude = memLng
        if (CrashShare.isLocation(latitude, longitude)) return CrashShare.Location(latitude, longitude)
        val p = prefs(context)
        if (!p.contains(KEY_LAT) || !p.contains(KEY_LNG)) return null
        val lat = Double.fromBits(p.getLong(KEY_LAT, 0L))
        val lng = Double.fromBits(p.getLong(KEY_LNG, 0L))
        return if (CrashShare.isLocation(lat, lng)) CrashShare.Location(lat, lng) else null
    }

    // -- Notification + countdown screen ----------------------------------

    /**
     * Gated by the `USE_FULL_SCREEN_INTENT` permission and, on 34+, by
     * [NotificationManager.canUseFullScreenIntent]. Denied → the heads-up
     * notification and the 30 seconds instead.
     */
    fun fullScreenAvailable(context: Context): Boolean {
        if (context.checkSelfPermission(android.Manifest.permission.USE_FULL_SCREEN_INTENT)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (Build.VERSION.SDK_INT >= 34) {
            return context.getSystemService(NotificationManager::class.java)
                ?.canUseFullScreenIntent() == true
        }
        return true
    }

    fun postNotification(context: Context, remainingSeconds: Int? = null, fullScreen: Boolean = fullScreenAvailable(context)) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
            val channel = NotificationChannel(
                CHANNEL,
                "Crash alerts",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = "A 30-second countdown after a possible crash."
                setBypassDnd(true)
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            manager.createNotificationChannel(channel)
        }

        val showIntent = Intent(context, CrashCountdownActivity::class.java).apply {
            action = ACTION_SHOW
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val contentPending = PendingIntent.getActivity(context, 4612, showIntent, flags)
        val okPending = PendingIntent.getBroadcast(
            context,
            4613,
            Intent(context, CrashActionReceiver::class.java).setAction(ACTION_OK),
            flags,
        )
        val sendPending = PendingIntent.getBroadcast(
            context,
            4614,
            Intent(context, CrashActionReceiver::class.java).setAction(ACTION_SEND),
            flags,
        )

        val builder = if (Build.VERSION.SDK_INT >= 26) {
            Notification.Builder(context, CHANNEL)
        } else {
            Notification.Builder(context)
                .setPriority(Notification.PRIORITY_MAX)
        }
        val smallIcon =
            context.resources.getIdentifier("notification_icon", "drawable", context.packageName)
        val countdown = remainingSeconds ?: 30

        builder
            .setSmallIcon(if (smallIcon != 0) smallIcon else context.applicationInfo.icon)
            .setColor(0xFFCE1126.toInt())
            .setContentTitle("Possible crash detected")
            .setContentText("${countdown.let { if (it == 1) "1 second" else "$it seconds" }} to cancel. TraffiAlert will open a prefilled message.")
            .setCategory(Notification.CATEGORY_ALARM)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(contentPending)
            .addAction(Notification.Action.Builder(null, "I'm OK", okPending).build())
            .addAction(Notification.Action.Builder(null, "Send now", sendPending).build())

        if (fullScreen) builder.setFullScreenIntent(contentPending, true)
        if (Build.VERSION.SDK_INT >= 31) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
        }

        manager.notify(NOTIFICATION_ID, builder.build())
    }

    fun cancelNotification(context: Context) {
        context.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
    }

    // -- Sensor ------------------------------------------------------------

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        val appContext = app ?: return
        val peakG = CrashRules.magnitudeG(
            event.values[0], event.values[1], event.values[2],
        )
        val step = CrashRules.consider(
            state,
            now = SystemClock.elapsedRealtime(),
            g = peakG,
        )
        apply(appContext, step)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}

/*
 * Tests how the module's monitoring answers the screen, permissions, location fixes, vehicle
 * transitions and alarms. Each test first shapes the device: granted permissions, process
 * importance and elapsed time. It then calls module functions, or sends the broadcasts and pending
 * intents that Play services and the notification shade would send. Finally it checks the
 * resulting events, services, notifications, alarms and stored trip state. Vehicle transitions
 * reach DrivingReceiver as serialized ActivityTransitionResult broadcasts. Scheduled alarms are
 * fired by sending their pending intent.
 */
package gh.traffialert.bubble

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MonitoringTest : Hosted() {

    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /** The broadcast that Play services sends on an activity transition into or out of a vehicle. */
    private fun vehicle(entered: Boolean, age: Duration = Duration.ZERO) {
        val intent = Intent(app, DrivingReceiver::class.java)
        // The second argument is 0 for an enter and 1 for an exit. The timestamp is age before now
        // on the elapsed-realtime clock, so age must not exceed the time elapsed so far.
        val event = ActivityTransitionEvent(0, if (entered) 0 else 1, SystemClock.elapsedRealtimeNanos() - age.toNanos())
        SafeParcelableSerializer.serializeToIntentExtra(
            ActivityTransitionResult(listOf(event)), intent,
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT",
        )
        app.sendBroadcast(intent)
        idle()
    }

    /** The app's process is in the background, as once its screen is gone. */
    private fun backgroundProcess() {
        // With only this process listed, at cached importance, the app counts as not on screen.
        val me = ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            processName = app.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(me))
    }

    @Test
    fun theFeedForwardsFixesOnlyWhileWantedAndOffScreen() {
        call("setAlertFeedWanted", true)
        assertEquals(false, call("alertFeedRunning"))
        // The feed was wanted but held back while the activity was on screen. Pausing and stopping
        // the activity lets it start.
        screen.pause().stop()
        idle()
        assertEquals(true, call("alertFeedRunning"))

        FusedDevice.deliver(fix(5.6, -0.19, 1_000, speedMps = 10f))
        // single also proves no other event was sent. The Float speed comes back as a Double, and
        // heading is null because the fix has no bearing.
        val (name, body) = events.single()
        assertEquals(AlertFeed.EVENT, name)
        assertEquals(5.6, body["latitude"])
        assertEquals(10.0, body["speed"])
        assertNull(body["heading"])

        // A second fix within the gap is dropped.
        FusedDevice.deliver(fix(5.7, -0.19, 1_500))
        assertEquals(1, events.size)

        call("setAlertFeedWanted", false)
        assertEquals(false, call("alertFeedRunning"))
        idleFor(Duration.ofSeconds(1))
        FusedDevice.deliver(fix(5.8, -0.19, 3_000))
        assertEquals(1, events.size)
    }

    @Test
    fun theServiceRunsInTheForegroundAndItsStopActionPausesIt() {
        // Without fine location the request is refused and returns false. After the grant, the
        // same call returns true and starts the service.
        assertEquals(false, call("setAlertServiceWanted", true))
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(true, call("setAlertServiceWanted", true))
        val start = shadowOf(app).nextStartedService
        // The service is built from the exact intent the module started, then created and given a
        // start command. Its foreground notification is read from that point.
        val service = Robolectric.buildService(AlertService::class.java, start).create().startCommand(0, 1).get()
        assertEquals(true, call("alertServiceRunning"))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("TraffiAlert is on", notification.extras.getString("android.title"))

        // Sending the Stop action's pending intent does what a tap in the notification shade
        // would.
        notification.actions.single { it.title == "Stop" }.actionIntent.send()
        idle()
        assertTrue(AlertService.isPaused(app))
        assertFalse(AlertService.isWanted(app))
        assertEquals(false, call("alertServiceRunning"))
        assertEquals(service.javaClass.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aVehicleEnterSendsDrivingAndResumesAPausedService() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        call("setAlertServiceWanted", true)
        // Forgets the start caused by setAlertServiceWanted, so the later check sees only a start
        // caused by the transition.
        shadowOf(app).clearStartedServices()
        // Pauses the service, so the enter has a paused service to resume.
        MonitorStop.stop(app)

        vehicle(entered = true)
        assertEquals(listOf("onDriving" to mapOf("driving" to true)), events)
        assertFalse(AlertService.isPaused(app))
        assertEquals(AlertService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        vehicle(entered = false)
        assertEquals(mapOf("driving" to false), events.last().second)
        // An exit starts no service.
        assertNull(shadowOf(app).nextStartedService)
    }

    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** Turns the drive prompt on, and lets the phone notice a drive 11 minutes old and ask. */
    private fun promptAfterALongTrip(): Notification {
        grant(Manifest.permission.ACTIVITY_RECOGNITION)
        backgroundProcess()
        assertEquals(true, call("setDrivePrompt", true))
        // Moves elapsed time forward first, so the 11-minute-old enter gets a valid stamp. At
        // about 12 minutes elapsed, the event is stamped about 1 minute in.
        idleFor(Duration.ofMinutes(12))
        vehicle(entered = true, age = Duration.ofMinutes(11))
        // The trip check waits on an alarm. Sending the alarm's pending intent runs it now, and
        // the 10 seconds that follow let the prompt post.
        alarms.nextScheduledAlarm!!.operation!!.send()
        idleFor(Duration.ofSeconds(10))
        return shadowOf(notifications).getNotification(DrivePrompt.NOTIFICATION_ID)
    }

    @Test
    fun aLongTripPromptsTheDriverAndNotNowEndsTheDrive() {
        val posted = promptAfterALongTrip()
        // Only the enter's event was sent; posting the prompt adds none.
        assertEquals(listOf("onDriving"), eventNames())
        assertEquals("Looks like you're driving", posted.extras.getString("android.title"))

        posted.actions.single { it.title == "Not now" }.actionIntent.send()
        idle()
        assertNull(shadowOf(notifications).getNotification(DrivePrompt.NOTIFICATION_ID))
        // Not now removes the notification and also cancels the scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun aRepeatedEnterContinuesTheTripAndAnExitEndsIt() {
        grant(Manifest.permission.ACTIVITY_RECOGNITION)
        call("setDrivePrompt", true)
        val trip = app.getSharedPreferences("traffialert_drive_prompt", 0)
        // Gives the same clock room as promptAfterALongTrip, here for a 5-minute-old enter.
        idleFor(Duration.ofMinutes(6))
        vehicle(entered = true, age = Duration.ofMinutes(5))
        val startedAt = trip.getLong("tripStartedAt", 0L)
        // A second enter while a trip is open keeps the first start time, and still only one alarm
        // is scheduled.
        vehicle(entered = true)
        assertEquals(startedAt, trip.getLong("tripStartedAt", 0L))
        assertEquals(1, alarms.scheduledAlarms.size)

        vehicle(entered = false)
        assertFalse(trip.contains("tripStartedAt"))
        assertNull(alarms.peekNextScheduledAlarm())
        // Turned off, it no longer starts trips.
        call("setDrivePrompt", false)
        vehicle(entered = true)
        assertFalse(trip.contains("tripStartedAt"))
    }

    @Test
    fun theStartTapIsConsumedOnce() {
        // Acts as a cold launch from the prompt's Start: the activity's own intent carries
        // ACTION_START.
        screen.get().intent = Intent(DrivePrompt.ACTION_START)
        assertEquals(true, call("consumeDriveStart"))
        // Consuming rewrites the activity's intent to MAIN, so the next check no longer finds the
        // start.
        assertEquals(Intent.ACTION_MAIN, screen.get().intent.action)
        assertEquals(false, call("consumeDriveStart"))

        // With the activity alive, Android hands it the prompt's Start as a new intent.
        promptAfterALongTrip().actions.single { it.title == "Start" }.actionIntent.send()
        // The Start action opens the activity. Its intent is handed in through onNewIntent, as
        // Android does for an activity that is already running.
        host.onNewIntent(shadowOf(app).nextStartedActivity)
        // The new intent is not copied onto the activity, yet the module still reports the start
        // exactly once.
        assertEquals(Intent.ACTION_MAIN, screen.get().intent.action)
        assertEquals(true, call("consumeDriveStart"))
        assertEquals(false, call("consumeDriveStart"))
        // A plain MAIN intent does not set it up again.
        host.onNewIntent(Intent(Intent.ACTION_MAIN))
        assertEquals(false, call("consumeDriveStart"))
    }

    @Test
    fun theFeedRunsOnlyWhenNothingHoldsItBack() {
        // Only the combination with nothing holding the feed back runs. Each later case turns on
        // exactly one of the four conditions that stop it.
        assertTrue(AlertFeed.shouldRun(wanted = true, appOnScreen = false, paused = false, userStopped = false))
        assertFalse(AlertFeed.shouldRun(wanted = false, appOnScreen = false, paused = false, userStopped = false))
        assertFalse(AlertFeed.shouldRun(wanted = true, appOnScreen = true, paused = false, userStopped = false))
        assertFalse(AlertFeed.shouldRun(wanted = true, appOnScreen = false, paused = true, userStopped = false))
        assertFalse(AlertFeed.shouldRun(wanted = true, appOnScreen = false, paused = false, userStopped = true))
    }
}

/*
 * Robolectric tests of the whole crash flow, driven through module calls. setCrashConfig arms the
 * flow with a sender name and a JSON list of contacts, and updateMotion feeds speed and position.
 * A shadow accelerometer delivers the jolt. The tests then check the onCrash event, the countdown
 * screen or heads-up notification, and the SMS or share-sheet intent that opens when time runs out
 * or the user sends early. They also check the cooldown across a restart, and the CrashShare
 * helpers for contacts, numbers, names and links.
 */
package gh.traffialert.bubble

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowPausedSystemClock
import org.robolectric.shadows.ShadowSystemClock

class CrashTest : Hosted() {

    /**
     * Both getters fetch the system service again on every use.
     */
    private val sensors get() = app.getSystemService(SensorManager::class.java)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    @Before
    fun phoneWithAnAccelerometer() = shadowOf(sensors).addSensor(accelerometer)

    private fun jolt(g: Float) {
        // The whole jolt lies on the z axis, so the magnitude of the acceleration is exactly g
        // times standard gravity.
        val event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, g * 9.80665f)).build()
        shadowOf(sensors).sendSensorEventToListeners(event)
        idle()
    }

    /** Driving fast, a 4 g jolt, then standing still. */
    private fun crash() {
        // The time is passed in epoch milliseconds as a Double. The second update comes 1 s later
        // with a speed of 0, and it is the stop that completes the crash.
        call("updateMotion", true, 60, 5.6, -0.19, 1_797_000_000_000.0)
        jolt(4.1f)
        call("updateMotion", true, 0, 5.6, -0.19, 1_797_000_001_000.0)
    }

    /**
     * Arms the flow with the name "Ama" and one contact whose phone number contains spaces.
     */
    private fun armed() = call("setCrashConfig", true, "Ama", """[{"id":"1","name":"Kofi","phone":"024 123 4567"}]""")

    private fun assertSmsToKofi(opened: Intent) {
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val sms = opened.data.toString()
        // The spaces are stripped from the number, and the body carries the coordinates to five
        // decimals.
        assertTrue(sms, sms.startsWith("sms:0241234567?body="))
        val body = Uri.decode(sms.substringAfter("body="))
        assertTrue(body, body.startsWith("SOS from Ama: I need help."))
        assertTrue(body, body.contains("l=5.60000,-0.19000"))
    }

    @Test
    fun aJoltAtSpeedThenAStopSendsTheAlert() {
        armed()
        crash()
        val (name, body) = events.single()
        assertEquals("onCrash", name)
        assertEquals(5.6, body["latitude"])
        assertEquals(-0.19, body["longitude"])
        // claimCrash returns true once the event is out. cancelCrash then starts the cooldown.
        assertEquals(true, call("claimCrash"))
        call("cancelCrash")
        // Within the cooldown a second crash is not reported.
        crash()
        assertEquals(1, events.size)
    }

    @Test
    @Config(shadows = [FusedDevice::class], instrumentedPackages = ["gh.traffialert.bubble"])
    fun aCooldownArmedBeforeARestartEndsOnTime() {
        armed()
        // Instrumented, the app's time of day is Robolectric's uptime, which deep sleep leaves
        // alone: three days pass since boot and the time of day stays.
        ShadowSystemClock.simulateDeepSleep(Duration.ofDays(3))
        crash()
        call("cancelCrash")
        // The phone restarts: the time since boot begins again and the settings are read back.
        ShadowPausedSystemClock.reset()
        // Reads the stored settings back as a restarted app would. Three minutes later the
        // cooldown is over, so the second crash gives a second event.
        CrashWatch.ensure(app)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3))
        crash()
        assertEquals(2, events.size)
    }

    @Test
    @Config(shadows = [FusedDevice::class, FullScreenAllowed::class])
    fun withFullScreenTheCountdownOpensAndImOkStandsDown() {
        // This needs both the granted permission and the FullScreenAllowed shadow. After 1 s the
        // countdown activity has been started.
        grant(Manifest.permission.USE_FULL_SCREEN_INTENT)
        armed()
        crash()
        idleFor(Duration.ofSeconds(1))
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(CrashCountdownActivity::class.java.name, shown.component!!.className)
        val countdown = Robolectric.buildActivity(CrashCountdownActivity::class.java, shown).setup().get()
        // The countdown starts from 30.
        assertEquals("30", labelled(countdown, "30").text)

        labelled(countdown, "I'm OK").performClick()
        idle()
        assertTrue(countdown.isFinishing)
        assertNull(shadowOf(notifications).getNotification(CrashWatch.NOTIFICATION_ID))
        assertNull(shadowOf(app).nextStartedActivity)
        crash()
        assertEquals(1, events.size)
    }

    @Test
    fun theCountdownScreenSendsWhenItRunsOut() {
        armed()
        crash()
        // The activity is built without the notification's intent. Once 31 s have passed, it
        // finishes and opens the SMS.
        val countdown = Robolectric.buildActivity(CrashCountdownActivity::class.java).setup().get()
        idleFor(Duration.ofSeconds(31))
        assertTrue(countdown.isFinishing)
        assertSmsToKofi(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutFullScreenTheHeadsUpCountdownEndsInTheMessage() {
        armed()
        crash()
        idleFor(Duration.ofSeconds(1))
        val heads = shadowOf(notifications).getNotification(CrashWatch.NOTIFICATION_ID)
        // Without full-screen permission only a heads-up notification appears. It has no
        // full-screen intent, and no activity starts.
        assertEquals("30 seconds to cancel. TraffiAlert will open a prefilled message.", heads.extras.getString("android.text"))
        assertNull(heads.fullScreenIntent)
        assertNull(shadowOf(app).nextStartedActivity)

        idleFor(Duration.ofSeconds(31))
        // When the countdown runs out, the SMS opens and the notification is removed.
        assertSmsToKofi(shadowOf(app).nextStartedActivity)
        assertNull(shadowOf(notifications).getNotification(CrashWatch.NOTIFICATION_ID))
    }

    @Test
    fun sendNowOpensTheMessageAtOnce() {
        armed()
        crash()
        idleFor(Duration.ofSeconds(1))
        val heads = shadowOf(notifications).getNotification(CrashWatch.NOTIFICATION_ID)
        // The "Send now" action opens the SMS at once. Once the countdown's time has passed, no
        // second message opens.
        heads.actions.single { it.title == "Send now" }.actionIntent.send()
        idle()
        assertSmsToKofi(shadowOf(app).nextStartedActivity)
        idleFor(Duration.ofSeconds(31))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withNoContactTheMessageGoesToTheShareSheet() {
        // The contacts are not valid JSON, so there is nobody to text and the message goes to the
        // share chooser. A name made of digits leaves the name out of the text.
        call("setCrashConfig", true, "0241234567", "not json")
        crash()
        idleFor(Duration.ofSeconds(32))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("SOS: I need help."))
    }

    @Test
    fun contactsNamesAndNumbers() {
        // An empty id becomes "0". "+233 24-123" keeps the plus and loses the space and the dash.
        // The contact whose phone is "none" and the bare 3 are dropped. Of the seven usable
        // entries, only five are kept.
        val contacts = CrashShare.parseContacts(
            """[{"id":"","name":"A","phone":"+233 24-123"},{"name":"B","phone":"none"},3,""" +
                (1..6).joinToString(",") { """{"id":"x$it","phone":"02$it"}""" } + "]",
        )
        assertEquals(5, contacts.size)
        assertEquals(CrashShare.Contact("0", "A", "+23324123"), contacts[0])
        assertEquals("x1", contacts[1].id)
        // Malformed JSON gives an empty list rather than an error.
        assertEquals(emptyList<CrashShare.Contact>(), CrashShare.parseContacts("{"))

        // firstNameOf trims the name, drops the control character and keeps the first word. A name
        // that starts with a phone number gives an empty string.
        assertEquals("Ama", CrashShare.firstNameOf("  Ama\u0007 Owusu "))
        assertEquals("", CrashShare.firstNameOf("+233241234567 Ama"))
        // A leading 0 or 00233 becomes the 233 country code, and a short number such as 112 gives
        // null.
        assertEquals("233241234567", CrashShare.whatsappNumber("024 123 4567"))
        assertEquals("233241234567", CrashShare.whatsappNumber("00233 24 123 4567"))
        assertNull(CrashShare.whatsappNumber("112"))
        // Contacts are joined with commas and a final "and". A contact with an empty name is shown
        // by its phone number, here "021".
        assertEquals("A, 021 and B", CrashShare.contactNames(contacts.take(2).map { it.copy(name = "") }.let {
            listOf(CrashShare.Contact("1", "A", "1"), it[1], CrashShare.Contact("3", "B", "3"))
        }))
    }

    @Test
    fun theLinkCarriesTheNameOnlyInFullAndAnyOtherKindIsManual() {
        val here = CrashShare.Location(5.6, -0.19)
        // The full link carries the ISO time, the name (n) and the kind crash.
        assertEquals(
            "https://sos.example/sos/?l=5.60000,-0.19000&t=1970-01-01T00:00:00Z&n=Ama&k=crash",
            CrashShare.buildLink(here, 0L, "Ama", "crash", compact = false),
        )
        // The compact link uses a basic time format and drops the name, and the kind "sos" becomes
        // manual.
        assertEquals(
            "https://sos.example/sos/?l=5.60000,-0.19000&t=19700101T0000Z&k=manual",
            CrashShare.buildLink(here, 0L, "Ama", "sos", compact = true),
        )
        assertTrue(CrashShare.chatMessage(here, 0L, "Ama", "crash").startsWith("TraffiAlert sent this after a possible crash"))
        // A latitude of 91 is out of range, so it is not a location.
        assertFalse(CrashShare.isLocation(91.0, 0.0))
    }
}

/** Stands in for the user's "full-screen notifications" setting, which Robolectric's device leaves off. */
@Implements(NotificationManager::class)
class FullScreenAllowed : ShadowNotificationManager() {
    /**
     * Always reports that full-screen intents are allowed. Only tests that list this shadow in
     * their Config see that.
     */
    @Implementation
    protected fun canUseFullScreenIntent(): Boolean = true
}

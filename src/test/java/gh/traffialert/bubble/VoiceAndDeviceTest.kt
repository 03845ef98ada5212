/*
 * Tests the module's voice clips, the intro screen and the device-maker checks. Every clip is made
 * to last 500 ms, so playback time can be moved forward exactly with idleFor. A promise is read
 * after idling, and one still playing reads null.
 */
package gh.traffialert.bubble

import android.app.Activity
import android.view.View
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowMediaPlayer

class VoiceAndDeviceTest : Hosted() {

    /** Every clip on this device plays for half a second. */
    @Before
    fun clipsPlay() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }

    private fun intro(): Pair<Any?, Activity> {
        val promise = call("playIntro")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(IntroVideoActivity::class.java.name, started.component!!.className)
        // Pairs the playIntro promise with the IntroVideoActivity built from the intent the module
        // started, so the test acts on the screen the user would see.
        return promise to Robolectric.buildActivity(IntroVideoActivity::class.java, started).setup().get()
    }

    @Test
    fun speakResolvesWhenTheClipsAreDone() {
        val promise = call("speak", listOf("crash_alarm", "crash_alarm"))
        // Two 500 ms clips take 1000 ms. At 600 ms the promise is still unsettled; at 1200 ms it
        // is DONE.
        idleFor(Duration.ofMillis(600))
        assertNull(resolved(promise))
        idleFor(Duration.ofMillis(600))
        assertEquals(AlertVoice.DONE, resolved(promise))
    }

    @Test
    fun stopVoiceDuringAClipResolvesStopped() {
        val promise = call("speak", listOf("crash_alarm"))
        assertEquals(true, call("stopVoice"))
        assertEquals(AlertVoice.STOPPED, resolved(promise))
        // A new request ends the one still playing.
        val first = call("speak", listOf("crash_alarm"))
        val second = call("speak", listOf("crash_alarm"))
        assertEquals(AlertVoice.STOPPED, resolved(first))
        // The second request's single 500 ms clip finishes within this second.
        idleFor(Duration.ofSeconds(1))
        assertEquals(AlertVoice.DONE, resolved(second))
    }

    @Test
    fun anUnknownClipResolvesMissing() {
        // A lone unknown clip settles MISSING at once, with no time moved forward.
        assertEquals(AlertVoice.MISSING, resolved(call("speak", listOf("no_such_clip"))))
        // A missing clip later in the list is found when its turn comes.
        val promise = call("speak", listOf("crash_alarm", "no_such_clip"))
        assertNull(resolved(promise))
        // The first clip plays its 500 ms, then the unknown name settles the promise.
        idleFor(Duration.ofSeconds(1))
        assertEquals(AlertVoice.MISSING, resolved(promise))
    }

    @Test
    fun introResolvesSkippedOrFinished() {
        // Inside this test, screen shadows the inherited controller and holds the intro's
        // activity.
        var (promise, screen) = intro()
        assertEquals(View.VISIBLE, labelled(screen, "Continue").visibility) // no video is bundled
        labelled(screen, "Skip").performClick()
        assertEquals(IntroVideoActivity.RESULT_SKIPPED, resolved(promise))

        intro().let { promise = it.first; screen = it.second }
        labelled(screen, "Continue").performClick()
        assertEquals(IntroVideoActivity.RESULT_FINISHED, resolved(promise))

        intro().let { promise = it.first; screen = it.second }
        // Back settles the same as the Skip control.
        @Suppress("DEPRECATION") screen.onBackPressed()
        assertEquals(IntroVideoActivity.RESULT_SKIPPED, resolved(promise))
    }

    @Test
    fun deviceChecksFollowTheMaker() {
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setBrand("Redmi")
        assertEquals(true, call("isXiaomiFamily"))
        assertEquals("xiaomi", call("keepAliveMaker"))
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setBrand("POCO")
        // A Xiaomi-family brand is enough even when the manufacturer is not Xiaomi.
        assertEquals(true, call("isXiaomiFamily"))
        ShadowBuild.setBrand("google")
        assertFalse(call("isXiaomiFamily") as Boolean)
        // The maker comes back lowercased, as with "xiaomi" above.
        assertEquals("google", call("keepAliveMaker"))
    }
}

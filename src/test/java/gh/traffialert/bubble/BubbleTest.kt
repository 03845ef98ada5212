package gh.traffialert.bubble

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

class BubbleTest : Hosted() {

    @Before
    fun allowOverlay() = ShadowSettings.setCanDrawOverlays(true)

    /**
     * Only windows of the application-overlay type are kept, so the list holds just the card and,
     * during a drag, the dismiss target.
     */
    private fun overlays(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /**
     * Casts whatever the module currently holds as its bubble, so this helper fails when no card
     * is shown.
     */
    private fun card() = module.bubble as ViewGroup

    private fun text(id: Int) = card().findViewById<TextView>(id)!!.text.toString()

    /**
     * Reads the default colour of the speed box's GradientDrawable. The tests compare it with the
     * colour of each zone's drawable resource, not with fixed colour values.
     */
    private fun boxColour() =
        (card().findViewById<View>(R.id.alert_speed_box)!!.background as GradientDrawable).color!!.defaultColor

    private fun colourOf(drawable: Int) = (app.getDrawable(drawable) as GradientDrawable).color!!.defaultColor

    /**
     * The down time and the event time are both now, and the meta state is 0. Calling idle
     * afterwards lets the card's handlers run before the caller checks anything.
     */
    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        card().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    private fun tap(view: View) {
        // Maps the child view's drawing rect into the card's coordinates, so the tap lands on that
        // child's centre as the card sees it.
        val area = Rect().also { view.getDrawingRect(it); card().offsetDescendantRectToMyCoords(view, it) }
        touch(MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY())
        touch(MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY())
    }

    @Test
    fun showUpdateAndHideTheCard() {
        // A successful show returns true and adds exactly one overlay window, the card itself.
        assertEquals(true, call("show", "54", "Speed camera ahead", "big"))
        assertEquals(listOf(module.bubble), overlays())
        assertEquals("54", text(R.id.alert_speed))
        assertEquals("Speed camera ahead", text(R.id.alert_title))

        assertEquals(true, call("update", "58", "Camera in 200 m", "big"))
        assertEquals("58", text(R.id.alert_speed))
        assertEquals("Camera in 200 m", text(R.id.alert_title))

        assertEquals(true, call("hide"))
        assertTrue(overlays().isEmpty())
        // Once the card is hidden, update reports false.
        assertEquals(false, call("update", "60", "gone", "big"))
    }

    @Test
    fun setLimitColoursTheSpeedBoxByZone() {
        call("show", "54", "Speed camera ahead", "big")
        // The limit is 50 and the buffer 10, so the shown 54 sits between 50 and 60 and takes the
        // buffer colour. The limit text appears as "50".
        call("setLimit", 50, 10)
        assertEquals(colourOf(R.drawable.alert_box_buffer), boxColour())
        assertEquals("50", text(R.id.alert_limit))
        assertEquals(View.VISIBLE, card().findViewById<View>(R.id.alert_limit)!!.visibility)

        // 65 is past 60, so the box turns to the "over" colour, and 45 is under the limit, so it
        // turns to "ok".
        call("update", "65", "Speed camera ahead", "big")
        assertEquals(colourOf(R.drawable.alert_box_over), boxColour())
        call("update", "45", "Speed camera ahead", "big")
        assertEquals(colourOf(R.drawable.alert_box_ok), boxColour())
    }

    @Test
    fun liveSpeedsReachTheSpeedView() {
        call("show", "0", "Speed camera ahead", "big")
        call("setLimit", 50, 10)
        // Two fixes 1 s apart, each with a native 20 m/s, give 72 km/h, which is over the limit of
        // 50 plus the buffer of 10.
        FusedDevice.deliver(fix(5.6, -0.19, 1_000, speedMps = 20f))
        FusedDevice.deliver(fix(5.6002, -0.19, 2_000, speedMps = 20f))
        assertEquals("72", text(R.id.alert_speed))
        assertEquals(colourOf(R.drawable.alert_box_over), boxColour())
        // While the feed is fresh, the app's own speed does not overwrite it.
        call("update", "40", "Speed camera ahead", "big")
        assertEquals("72", text(R.id.alert_speed))
    }

    @Test
    fun aFeedStoppedWithNoContextStopsItsUpdates() {
        val speeds = mutableListOf<Double>()
        // The callback collects each speed the feed delivers, so an empty list shows that nothing
        // came through.
        val feed = BubbleSpeedFeed { speeds += it }
        feed.start(app)
        // Stopping with a null context is still expected to remove the location callback, so the
        // later fix reaches no listener.
        feed.stop(null)
        FusedDevice.deliver(fix(5.6, -0.19, 1_000, speedMps = 20f))
        assertTrue(FusedDevice.callbacks.isEmpty())
        assertTrue(speeds.isEmpty())
    }

    @Test
    fun tapOnStopStopsTheBubble() {
        call("show", "54", "Speed camera ahead", "big")
        // A tap on the label emits onBubbleStop, removes the card and marks it as stopped by the
        // user. clearUserStopped then returns true and clears that mark.
        tap(card().findViewById(R.id.alert_label)!!)
        assertEquals(listOf("onBubbleStop"), eventNames())
        assertNull(module.bubble)
        assertTrue(BubbleController.userStopped)
        assertEquals(true, call("clearUserStopped"))
        assertFalse(BubbleController.userStopped)
    }

    @Test
    fun tapElsewhereOpensTheApp() {
        call("show", "54", "Speed camera ahead", "big")
        // A tap anywhere else starts the launcher activity as a new task and sends no event.
        tap(card().findViewById(R.id.alert_speed)!!)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(launcher, opened.component)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(eventNames().isEmpty())
    }

    @Test
    fun dragOntoTheTargetDismissesUntilTheAppIsBack() {
        call("show", "54", "Speed camera ahead", "big")
        // Moving from (10, 10) to (60, 60) counts as a drag, and the dismiss target appears as a
        // second overlay.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 60f, 60f)
        assertEquals(2, overlays().size)
        val (cx, cy) = module.dismissTarget!!.center()!!
        // Releasing on the target's centre removes both overlays and records the dismissal. show
        // is then refused until the activity has been stopped and started again.
        touch(MotionEvent.ACTION_MOVE, cx, cy)
        touch(MotionEvent.ACTION_UP, cx, cy)
        assertTrue(overlays().isEmpty())
        assertTrue(BubbleController.isDragDismissed(app))
        assertTrue(eventNames().isEmpty())
        assertEquals(false, call("show", "54", "Speed camera ahead", "big"))

        screen.pause().stop()
        screen.start()
        idle()
        assertEquals(true, call("show", "54", "Speed camera ahead", "big"))
    }

    @Test
    fun aDragThatEndsAwayFromTheTargetMovesTheCard() {
        call("show", "54", "Speed camera ahead", "big")
        // Keeps the card's own layout params, so the test can read the new x after the drag.
        val params = card().layoutParams as WindowManager.LayoutParams
        val startX = params.x
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 40f, 10f)
        touch(MotionEvent.ACTION_UP, 40f, 10f)
        // A 30 px drag to the right moves the card by 30, and releasing away from the target
        // leaves the target with no centre.
        assertEquals(startX + 30, params.x)
        assertEquals(listOf(module.bubble), overlays())
        assertNull(module.dismissTarget!!.center())
        assertFalse(BubbleController.isDragDismissed(app))
    }

    @Test
    fun theCardIsRefusedWithoutPermissionOrWhileTheTaskIsHeld() {
        // Without overlay permission, show returns false and adds no window.
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals(false, call("show", "54", "Speed camera ahead", "big"))
        assertTrue(overlays().isEmpty())

        ShadowSettings.setCanDrawOverlays(true)
        // The "small" style builds a card without a title view.
        call("show", "54", "Speed camera ahead", "small")
        assertNull(card().findViewById<View>(R.id.alert_title))
        // Swiping the app away holds the task and hides the card, unless the alert service is wanted.
        Robolectric.buildService(AlertService::class.java).get().onTaskRemoved(null)
        assertTrue(overlays().isEmpty())
        assertEquals(false, call("show", "54", "Speed camera ahead", "small"))
    }

    @Test
    fun aChangedLimitBouncesTheCardAndNoLimitHidesIt() {
        call("show", "54", "Speed camera ahead", "big")
        call("setLimit", 50, 10)
        // The motion counter records how many bounces have played. A limit of 50.4 counts as
        // unchanged from 50, and a buffer of -1 leaves the buffer at 10, so no bounce plays.
        val played = module.motion!!.played
        call("setLimit", 50.4, -1)
        assertEquals(played, module.motion!!.played)
        assertEquals(10.0, module.bufferKmh, 0.0)
        // Changing the limit to 52 plays exactly one bounce.
        call("setLimit", 52, 10)
        assertEquals(played + 1, module.motion!!.played)
        // A limit of 0 hides the limit view and puts the box back to the "ok" colour.
        call("setLimit", 0, 5)
        assertEquals(View.GONE, card().findViewById<View>(R.id.alert_limit)!!.visibility)
        assertEquals(colourOf(R.drawable.alert_box_ok), boxColour())
    }

    @Test
    fun dragRules() {
        // A move of (6, 8) is not a drag, but (9, 9) is.
        assertFalse(DragDismissRules.isDrag(6f, 8f))
        assertTrue(DragDismissRules.isDrag(9f, 9f))
        // With 2 as the last argument, a point 72 × 2 = 144 px from the centre is in range, and
        // one pixel further is not.
        assertTrue(DragDismissRules.inRange(100f, 100f + 72f * 2, 100f, 100f, 2f))
        assertFalse(DragDismissRules.inRange(100f, 100f + 72f * 2 + 1, 100f, 100f, 2f))
    }
}

/*
 * Unit tests for the pure speed rules of the bubble: how a speed falls into a zone against the
 * limit and buffer, how a speed becomes its label, and the fix-by-fix step that decides which
 * speed to show. Every fix lies due north of the origin, so the distance between two fixes is
 * simply the difference in metres north. The step helper takes a State and returns the next State
 * and the speed to show. Each test feeds the returned state into the next call, so the order of
 * the calls is the order of the fixes.
 */
package gh.traffialert.bubble

import gh.traffialert.bubble.BubbleSpeedRules.Fix
import gh.traffialert.bubble.BubbleSpeedRules.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BubbleSpeedRulesTest {

    /** A fix [metresNorth] north of the origin, [atS] seconds in. */
    private fun at(metresNorth: Double, atS: Double, accuracy: Float = 5f) =
        Fix(metresNorth / 111_195.0, 0.0, accuracy, (atS * 1000).toLong())

    /**
     * Passes whether a native speed exists and that speed, or 0f when there is none. It also
     * passes the distance from the last kept fix, which is null on the first fix because the state
     * has no last fix yet.
     */
    private fun step(state: State, fix: Fix, speedMps: Float?): Pair<State, Double?> =
        BubbleSpeedRules.next(state, fix, speedMps != null, speedMps ?: 0f, state.last?.let { BubbleSpeedRules.metres(it, fix) })

    @Test
    fun zonesFollowTheLimitAndBuffer() {
        // The first argument is the speed, the second the limit and the third the buffer. A limit
        // of 0 gives no zone at all, while a missing speed counts as "ok".
        assertNull(BubbleSpeedRules.zone(90.0, 0.0, 10.0))
        assertEquals("ok", BubbleSpeedRules.zone(null, 50.0, 10.0))
        assertEquals("ok", BubbleSpeedRules.zone(50.0, 50.0, 10.0))
        // With a limit of 50 and a buffer of 10, a speed of exactly 60 is still "buffer" and 60.1
        // is "over", so the top edge of the buffer belongs to the buffer.
        assertEquals("buffer", BubbleSpeedRules.zone(60.0, 50.0, 10.0))
        assertEquals("over", BubbleSpeedRules.zone(60.1, 50.0, 10.0))
        // 72.5 rounds up to "73".
        assertEquals("73", BubbleSpeedRules.label(72.5))
    }

    @Test
    fun aSpeedShowsAfterTwoMovingFixesAndStopsAtOnce() {
        // The first fix has nothing to measure against, so the shown speed is 0 even though the
        // native speed is 20 m/s.
        var (state, shown) = step(State(), at(0.0, 0.0), 20f)
        assertEquals(0.0, shown!!, 0.0)
        step(state, at(20.0, 1.0), 20f).let { state = it.first; shown = it.second }
        // The second fix is 20 m on and 1 s later. 20 m/s × 3.6 = 72 km/h.
        assertEquals(72.0, shown!!, 0.01)
        // A native 1 m/s drops the shown speed to 0 on that same fix and resets the count of
        // moving fixes.
        step(state, at(25.0, 2.0), 1f).let { state = it.first; shown = it.second }
        assertEquals(0.0, shown!!, 0.0)
        assertEquals(0, state.movingFixes)
    }

    @Test
    fun badFixesAreDroppedOrZeroed() {
        // Only the first component, the state after the first fix, is kept.
        val (state) = step(State(), at(0.0, 0.0), 20f)
        // Not newer than the last fix: nothing changes.
        assertEquals(state to null, step(state, at(20.0, 0.0), 20f))
        // Too inaccurate: the moving count restarts, the last good fix stays.
        val (vague, none) = step(state.copy(movingFixes = 1), at(20.0, 1.0, accuracy = 50f), 20f)
        assertNull(none)
        assertEquals(0, vague.movingFixes)
        assertEquals(state.last, vague.last)
        // Beyond 200 km/h, or a high native speed while standing still, shows 0.
        assertEquals(0.0, step(state, at(60.0, 1.0), 60f).second!!, 0.0)
        // 1 m in 1 s is only 3.6 km/h, so a native 20 m/s is not believed. The state starts from a
        // shown 72 km/h, and the step still shows 0.
        assertEquals(0.0, step(state.copy(shownKmh = 72.0), at(1.0, 1.0), 20f).second!!, 0.0)
    }

    @Test
    fun withoutNativeSpeedASteadyStraightTrailGivesTheSpeed() {
        var state = State()
        var shown: Double? = null
        // Seven fixes, 20 m apart and 1 s apart, with no native speed. The derived speed settles
        // within 0.5 of 72 km/h.
        for (i in 0..6) step(state, at(20.0 * i, i.toDouble()), null).let { state = it.first; shown = it.second }
        assertEquals(72.0, shown!!, 0.5)
        // A trail that doubles back is not straight enough.
        state = State()
        shown = null
        // The fixes alternate between 0 m and 20 m. The step never produces a speed, so the result
        // stays null rather than 0.
        for (i in 0..6) step(state, at(if (i % 2 == 0) 0.0 else 20.0, i.toDouble()), null).let { state = it.first; shown = it.second }
        assertNull(shown)
    }
}

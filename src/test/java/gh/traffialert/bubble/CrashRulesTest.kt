package gh.traffialert.bubble

import gh.traffialert.bubble.CrashRules.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Pure tests of the crash rules. A crash should trigger only after a recent fast speed, then a
 * strong jolt, then a stop reading, each within its own time window. The tests also cover
 * cancelling into a cooldown, and turning an acceleration into g. run folds the ticks in order,
 * feeding each step's state into the next call and returning the last step. So triggered reflects
 * only the final tick, while the state carries everything before it.
 */
class CrashRulesTest {
    /**
     * The base state is enabled and driving, the two switches the rules need before they consider
     * impacts.
     */
    private val on = State(enabled = true, driving = true)

    /** Runs the ticks in order: (time, g, speed). */
    private fun run(state: State, vararg ticks: Triple<Long, Double?, Double?>): CrashRules.Step =
        ticks.fold(CrashRules.Step(state, false)) { step, (now, g, kmh) -> CrashRules.consider(step.state, now, g = g, speedKmh = kmh) }

    private fun tick(now: Long, g: Double? = null, kmh: Double? = null) = Triple(now, g, kmh)

    @Test
    fun fastThenJoltThenStopTriggersOnce() {
        // 60 km/h at 1 s, a 4 g jolt at 2 s and 0 km/h at 3 s trigger the alert and leave it
        // active.
        val step = run(on, tick(1_000, kmh = 60.0), tick(2_000, g = 4.0), tick(3_000, kmh = 0.0))
        assertTrue(step.triggered)
        assertTrue(step.state.alertActive)
        // While the alert shows, nothing new is recorded.
        assertFalse(run(step.state, tick(4_000, kmh = 60.0), tick(4_500, g = 6.0), tick(5_000, kmh = 0.0)).triggered)
    }

    @Test
    fun noTriggerWithoutSpeedBeforeOrAStopAfter() {
        // A speed of only 20 km/h before the jolt is not enough to trigger.
        assertFalse(run(on, tick(1_000, kmh = 20.0), tick(2_000, g = 4.0), tick(3_000, kmh = 0.0)).triggered)
        // A jolt with no recent movement drops the pending impact.
        assertEquals(500L, run(on, tick(0, kmh = 60.0), tick(500, g = 4.0), tick(4_000, g = 1.0)).state.impactAt)
        // A second jolt of 5 g, 3.5 s after the first and 4 s after the last speed, clears the
        // pending impact instead of replacing it.
        val stopped = run(on, tick(0, kmh = 60.0), tick(500, g = 4.0), tick(4_000, g = 5.0))
        assertNull(stopped.state.impactAt)
        assertFalse(stopped.triggered)
        // An impact older than the drop window is forgotten.
        assertFalse(run(on, tick(1_000, kmh = 60.0), tick(2_000, g = 4.0), tick(10_001, kmh = 0.0)).triggered)
        // A stop reading older than five seconds is stale.
        assertFalse(run(on, tick(1_000, kmh = 60.0), tick(1_500, kmh = 0.0), tick(1_600, g = 4.0), tick(6_600, g = 1.0)).triggered)
        // A jolt of 3.9 g does not count as an impact.
        assertFalse(run(on, tick(1_000, kmh = 60.0), tick(2_000, g = 3.9), tick(3_000, kmh = 0.0)).triggered)
    }

    @Test
    fun offOrCoolingDownIgnoresImpacts() {
        // Cancelling at time 0 sets the cooldown to end at 120 000 ms, two minutes later, and
        // clears the active alert. The crash at 1 to 3 s falls inside that cooldown.
        val cooled = CrashRules.cancel(on.copy(alertActive = true, impactAt = 5L), now = 0L)
        assertEquals(120_000L, cooled.cooldownUntil)
        assertFalse(cooled.alertActive)
        assertFalse(run(cooled, tick(1_000, kmh = 60.0), tick(2_000, g = 4.0), tick(3_000, kmh = 0.0)).triggered)

        // With an impact pending and driving switched off, a NaN speed clears the impact and is
        // not recorded, so only the earlier 60 km/h reading stays in the list of speeds.
        val off = run(on, tick(1_000, kmh = 60.0), tick(2_000, g = 4.0)).state.copy(driving = false)
        val step = CrashRules.consider(off, 2_500, speedKmh = Double.NaN)
        assertNull(step.state.impactAt)
        assertEquals(1, step.state.speeds.size)
        // 9.80665 m/s² along a single axis is exactly 1 g.
        assertEquals(1.0, CrashRules.magnitudeG(0f, 0f, 9.80665f), 1e-6)
    }
}

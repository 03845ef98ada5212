/*
 * Tests DriveRules.decide, which returns Stop, Prompt or Wait(delay, start fix). It decides from
 * the settings, the vehicle state, the trip's start time, its start fix and prompt time, the time
 * of the last prompt and the latest fix. The helper fixes the clock at now and starts the trip
 * tripAge before it. A fix defaults to fresh, with an accuracy of 20 m and no speed.
 */
package gh.traffialert.bubble

import gh.traffialert.bubble.DriveRules.Decision
import gh.traffialert.bubble.DriveRules.Fix
import gh.traffialert.bubble.DriveRules.Trip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DriveRulesTest {
    private val now = 10_000_000L
    private val min = 60_000L

    private fun fix(latitude: Double = 5.6, speedKmh: Double? = null, at: Long = now, accuracyM: Double? = 20.0) =
        Fix(latitude, -0.19, accuracyM, speedKmh, at)

    private fun decide(
        tripAge: Long,
        fix: Fix? = null,
        start: Fix? = null,
        enabled: Boolean = true,
        monitoring: Boolean = false,
        inVehicle: Boolean = true,
        promptedAt: Long? = null,
        lastPromptAt: Long? = null,
    ) = DriveRules.decide(enabled, monitoring, inVehicle, Trip(now - tripAge, start, promptedAt), lastPromptAt, fix, now)

    @Test
    fun stopsWhenThereIsNothingToAsk() {
        // Any one of these gives Stop: switched off, already monitoring, not in a vehicle, already
        // prompted on this trip, or prompted 44 minutes ago.
        assertEquals(Decision.Stop, decide(5 * min, enabled = false))
        assertEquals(Decision.Stop, decide(5 * min, monitoring = true))
        assertEquals(Decision.Stop, decide(5 * min, inVehicle = false))
        assertEquals(Decision.Stop, decide(5 * min, promptedAt = now - min))
        assertEquals(Decision.Stop, decide(5 * min, lastPromptAt = now - 44 * min))
        // A trip just over 30 minutes old stops. At exactly 30 minutes, with no fix, it prompts.
        assertEquals(Decision.Stop, decide(30 * min + 1))
        assertEquals(Decision.Prompt, decide(30 * min))
    }

    @Test
    fun waitsOutTheHoldAndKeepsTheFirstFixAsStart() {
        val here = fix()
        // At 30 s it waits 60 s and keeps the fresh fix as the start. A fix 3 minutes old is not
        // usable, so it is not kept.
        assertEquals(Decision.Wait(60_000L, here), decide(30_000L, fix = here))
        assertEquals(Decision.Wait(60_000L, null), decide(30_000L, fix = fix(at = now - 3 * min)))
    }

    @Test
    fun withoutLocationPromptsAfterThreeMinutes() {
        // With no fix, 150 s in, it waits the 30 s left until 3 minutes. At 170 s it still waits
        // 15 s, not 10.
        assertEquals(Decision.Wait(30_000L, null), decide(150_000L))
        assertEquals(Decision.Wait(15_000L, null), decide(170_000L))
        // An accuracy of 501 m makes the fix unusable, so at 3 minutes it prompts as if there were
        // no location.
        assertEquals(Decision.Prompt, decide(3 * min, fix = fix(accuracyM = 501.0)))
        assertEquals(Decision.Prompt, decide(10 * min, fix = fix()))
    }

    @Test
    fun promptsOnSpeedOrDistanceElseChecksAgain() {
        val start = fix(at = now - 2 * min)
        // 20 km/h prompts, and so does 0.0091° north, about 1 012 m. 0.0089° north, about 990 m,
        // at 19.9 km/h waits another 2 minutes.
        assertEquals(Decision.Prompt, decide(2 * min, fix = fix(speedKmh = 20.0), start = start))
        assertEquals(Decision.Prompt, decide(2 * min, fix = fix(latitude = 5.6 + 0.0091), start = start))
        assertEquals(Decision.Wait(120_000L, start), decide(2 * min, fix = fix(latitude = 5.6 + 0.0089, speedKmh = 19.9), start = start))
        // At 9 minutes, with no movement from the start, it checks again after 60 s.
        assertEquals(Decision.Wait(60_000L, start), decide(9 * min, fix = fix(), start = start))
    }

    @Test
    fun aFixIsUsableWhenFreshFiniteAndAccurateEnough() {
        // An accuracy of 500 m counts as usable, and so does a missing accuracy. A fix exactly 2
        // minutes old is usable, but one 1 ms older is not, and neither is a NaN latitude.
        assertTrue(DriveRules.usableFix(fix(accuracyM = 500.0), now))
        assertTrue(DriveRules.usableFix(fix(accuracyM = null, at = now - 2 * min), now))
        assertFalse(DriveRules.usableFix(fix(at = now - 2 * min - 1), now))
        assertFalse(DriveRules.usableFix(fix(latitude = Double.NaN), now))
        // 0.01° of latitude is about 1 112 m.
        assertEquals(1_112.0, DriveRules.distanceMetres(fix(latitude = 0.0), fix(latitude = 0.01)), 1.0)
    }
}

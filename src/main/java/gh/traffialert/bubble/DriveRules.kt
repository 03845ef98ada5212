package gh.traffialert.bubble

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The decision logic, kept separate from Android so it can be reasoned about in pure Kotlin.
 *
 * It polls while a trip is in a vehicle, remembers a usable fix as the start of the trip, and
 * asks two questions: is the phone moving now, and has it moved away from where this trip began.
 */
internal object DriveRules {

    /** How long a vehicle trip is only waited out before it is judged. */
    const val MIN_HOLD_MS = 90_000L

    /** A speed at or above this counts as moving in a vehicle. */
    const val SPEED_KMH = 20.0

    /** Distance from the trip's start that counts as a journey. */
    const val DISTANCE_M = 1_000.0

    /** After this long in a vehicle the prompt is shown without further evidence. */
    const val LONG_VEHICLE_MS = 10 * 60_000L

    /** A fix less accurate than this many metres is not used. */
    const val FIX_MAX_ACCURACY_M = 500.0

    /** A fix older than this is where the phone was, not where the vehicle is. */
    const val FIX_MAX_AGE_MS = 2 * 60_000L

    /** We will wait this long for any trustworthy location to turn up. */
    const val NO_LOCATION_HOLD_MS = 3 * 60_000L

    /** After watching a trip this long, stop watching it. */
    const val MAX_WATCH_MS = 30 * 60_000L

    /** Longest interval between two checks. */
    const val CHECK_EVERY_MS = 2 * 60_000L

    /** Minimum time between two prompts. */
    const val COOLDOWN_MS = 45 * 60_000L

    /**
     * Checks run in a fixed order and the first match wins: any Stop condition beats a Prompt, and
     * the hold beats every Prompt rule. Wait returns the start fix so the caller can keep it as
     * the trip's start.
     */
    fun decide(
        enabled: Boolean,
        monitoring: Boolean,
        inVehicle: Boolean,
        trip: Trip?,
        lastPromptAt: Long?,
        fix: Fix?,
        now: Long,
    ): Decision {
        if (!enabled) return Decision.Stop
        if (monitoring) return Decision.Stop

        if (!inVehicle || trip == null) return Decision.Stop

        // Already asked about this trip.
        if (trip.promptedAt != null) return Decision.Stop

        // Too soon after the last prompt.
        if (lastPromptAt != null && now - lastPromptAt < COOLDOWN_MS) return Decision.Stop

        // If now is earlier than startedAt, watching is negative and takes the hold branch; wait
        // caps that delay at CHECK_EVERY_MS.
        val watching = now - trip.startedAt
        // The comparison is strict, so a trip at exactly MAX_WATCH_MS is still judged.
        if (watching > MAX_WATCH_MS) return Decision.Stop

        // The trip's start counts only if it is a valid fix; its age is not checked.
        val start = trip.start?.takeIf { usableFix(it, it.at) }

        // Not in a vehicle long enough yet: wait out the hold.
        if (watching < MIN_HOLD_MS) {
            // For example, after 30 000 ms this waits 60 000 ms. A current fix is offered as the
            // start only when the trip has no usable one.
            return wait(MIN_HOLD_MS - watching, start ?: fix?.takeIf { usableFix(it, now) })
        }

        // Long enough in a vehicle to prompt regardless.
        if (watching >= LONG_VEHICLE_MS) return Decision.Prompt

        // Unlike the start, the current fix is checked against now, so a stale fix counts as no
        // location.
        val current = fix?.takeIf { usableFix(it, now) }
        if (current == null) {
            // No usable location: prompt once the no-location hold has passed.
            if (watching >= NO_LOCATION_HOLD_MS) return Decision.Prompt
            // For example, after 150 000 ms this waits 30 000 ms, and wait raises anything shorter
            // to 15 000 ms.
            return wait(NO_LOCATION_HOLD_MS - watching, start)
        }

        // Moving at vehicle speed now.
        if ((current.speedKmh ?: 0.0) >= SPEED_KMH) return Decision.Prompt

        // With no usable start, distance is never checked and only speed or elapsed time can
        // prompt.
        if (start != null && distanceMetres(start, current) >= DISTANCE_M) return Decision.Prompt

        // Nothing to go on yet. Check again, steadily.
        return wait(CHECK_EVERY_MS.coerceAtMost(LONG_VEHICLE_MS - watching), start ?: current)
    }

    /**
     * The delay is clamped to 15 000 to 120 000 ms, so 5 000 becomes 15 000. A check can therefore
     * land up to 15 s past a hold boundary.
     */
    private fun wait(ms: Long, start: Fix?): Decision =
        Decision.Wait(ms.coerceIn(15_000L, CHECK_EVERY_MS), start)

    /**
     * Haversine great-circle distance on a sphere of radius 6 371 km. For example, 0.01° of
     * latitude is about 1 112 m.
     */
    fun distanceMetres(a: Fix, b: Fix): Double {
        val radius = 6_371_000.0
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2).let { it * it } +
            cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) *
            sin(dLng / 2).let { it * it }
        // Rounding can push sqrt(h) just above 1 for nearly opposite points; capping it keeps asin
        // from returning NaN.
        return 2 * radius * asin(min(1.0, sqrt(h)))
    }

    /**
     * Null and non-finite coordinates are rejected. A null accuracy is accepted, and so is an
     * accuracy of exactly 500 m.
     */
    fun usableFix(fix: Fix?, now: Long): Boolean {
        if (fix == null) return false
        if (!fix.latitude.isFinite() || !fix.longitude.isFinite()) return false
        // A fix exactly FIX_MAX_AGE_MS old still passes, and so does one stamped after now.
        if (now - fix.at > FIX_MAX_AGE_MS) return false
        val accuracy = fix.accuracyM
        return accuracy == null || !(accuracy > FIX_MAX_ACCURACY_M)
    }

    /**
     * at must be on the same clock as the now given to decide and usableFix.
     */
    data class Fix(
        val latitude: Double,
        val longitude: Double,
        val accuracyM: Double?,
        val speedKmh: Double?,
        val at: Long,
    )

    /**
     * [start] may stay null for the whole life of a trip.
     */
    data class Trip(val startedAt: Long, val start: Fix?, val promptedAt: Long?)

    sealed class Decision {
        data class Wait(val nextCheckMs: Long, val start: Fix?) : Decision()
        object Prompt : Decision()
        object Stop : Decision()
    }
}

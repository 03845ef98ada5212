package gh.traffialert.bubble

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Small speed gate for the passive floating bubble.
 *
 * Filters poor fixes and keeps short, explainable smoothing so repeated good
 * movement can recover instead of flapping back to 0.
 */
object BubbleSpeedRules {
    const val MAX_PLAUSIBLE_KMH = 200.0
    // Below this, paint 0.
    const val STILL_KMH = 6.0
    const val NATIVE_FRESH_MS = 5_000L
    const val MAX_ACCURACY_M = 35f
    const val DERIVED_MAX_GAP_S = 10.0
    const val STRAIGHT_RATIO = 0.8
    const val STEADY_PACE_RATIO = 0.6
    const val MIN_HEADWAY_M = 65.0
    const val ZONE_OK = "ok"
    const val ZONE_BUFFER = "buffer"
    const val ZONE_OVER = "over"

    // Moving fixes needed before a speed is shown again after a stop, unless a
    // speed was already being shown.
    const val MOVING_FIXES = 2
    const val FALLBACK_HOPS = 5

    data class Fix(
        val latitude: Double,
        val longitude: Double,
        val accuracyM: Float,
        val atMs: Long,
    )

    data class State(
        val last: Fix? = null,
        val movingFixes: Int = 0,
        val shownKmh: Double? = null,
        val trail: List<Fix> = emptyList(),
    )

    fun label(speedKmh: Double): String = speedKmh.roundToInt().toString()

    fun metres(a: Fix, b: Fix): Double {
        val R = 6_371_000.0
        val p1 = Math.toRadians(a.latitude)
        val p2 = Math.toRadians(b.latitude)
        val dp = p2 - p1
        val dl = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dp / 2) * sin(dp / 2) +
            cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2)
        /**
         * Rounding can push sqrt(h) slightly above 1, which would make asin return NaN, so it is
         * capped at 1.
         */
        return 2 * R * asin(min(1.0, sqrt(h)))
    }

    /**
     * @param hasSpeed native Location.speed is present and valid.
     * Returns the next state and the speed to show (null = leave the bubble text as-is).
     */
    fun next(
        state: State,
        fix: Fix,
        hasSpeed: Boolean,
        speedMps: Float,
        movedM: Double?,
    ): Pair<State, Double?> {
        val prev = state.last
        // A fix that is not newer than the last one is dropped and the state is left unchanged.
        // This covers duplicates and out-of-order fixes.
        if (prev != null && fix.atMs <= prev.atMs) return state to null
        // Accuracy must be in (0, 35] m. NaN fails both comparisons and is rejected. A rejected
        // fix restarts the moving count but keeps the last good fix.
        if (!(fix.accuracyM > 0f && fix.accuracyM <= MAX_ACCURACY_M)) {
            return state.copy(movingFixes = 0) to null
        }
        // Keeps the four most recent fixes before this one.
        val trail = if (prev != null) {
            (state.trail + prev).takeLast(4)
        } else emptyList()
        // Example: 30 m moved in 2 s gives 15 m/s, which is 54 km/h. Gaps under 0.5 s or over 10 s
        // give no derived speed.
        val dtSec = if (prev != null) (fix.atMs - prev.atMs) / 1000.0 else 0.0
        // derived = speed from the last hop only. implied = derived, confirmed by a steady trail.
        val derived = if (prev != null && movedM != null &&
            dtSec in 0.5..DERIVED_MAX_GAP_S) movedM / dtSec * 3.6 else null
        val implied = if (derived != null && prev != null && movedM != null &&
            derived in STILL_KMH..MAX_PLAUSIBLE_KMH &&
            movedM > max((fix.accuracyM + prev.accuracyM).toDouble(), 10.0) &&
            steadyHeadway(state.trail, prev, fix)
        ) derived else null
        val native = if (hasSpeed && speedMps >= 0f && speedMps.isFinite())
            speedMps * 3.6 else null

        // Order: native speed at walking pace or above, then the confirmed derived speed, then a
        // low native speed. With none of these, the fix is recorded and the text is left as-is.
        var raw = when {
            native != null && native >= STILL_KMH -> native
            implied != null -> implied
            native != null -> native
            else -> return state.copy(last = fix, trail = trail) to null
        }
        // An implausible speed is shown as 0, not clamped to 200.
        if (raw > MAX_PLAUSIBLE_KMH) raw = 0.0
        // A high native speed while the position has barely moved is treated as stale.
        if (native != null && raw == native && raw >= STILL_KMH &&
            derived != null && movedM != null && prev != null &&
            movedM < min((fix.accuracyM + prev.accuracyM).toDouble(), 25.0) &&
            derived < raw * 0.35
        ) raw = 0.0

        // Stopping resets the moving count, so the next start must rebuild it.
        if (raw < STILL_KMH) return State(fix, 0, 0.0, trail) to 0.0

        val moving = when {
            // A steady derived speed is enough on its own when native speed is missing or low.
            implied != null && (native == null || native < STILL_KMH) ->
                max(state.movingFixes + 1, MOVING_FIXES)
            else -> state.movingFixes + 1
        }
        // A speed already on screen keeps updating without waiting for MOVING_FIXES.
        val keepValue = (state.shownKmh ?: 0.0) >= STILL_KMH
        if (moving < MOVING_FIXES && !keepValue) {
            return State(fix, moving, 0.0, trail) to 0.0
        }
        return State(fix, moving, raw, trail) to raw
    }

    /**
     * True when the recent hops up to [fix] show even pace along a nearly straight,
     * long enough path.
     */
    fun steadyHeadway(
        trail: List<Fix>,
        previous: Fix,
        fix: Fix,
    ): Boolean {
        val withPrevious = trail + previous
        // Needs five earlier fixes. Since next() keeps at most four in the trail, plus the
        // previous fix, this means six consecutive good fixes.
        if (withPrevious.size < FALLBACK_HOPS) return false
        val hops = withPrevious.takeLast(FALLBACK_HOPS) + fix
        var total = 0.0
        var minSpeed = Double.MAX_VALUE
        var maxSpeed = 0.0
        for (i in 1 until hops.size) {
            val from = hops[i - 1]
            val to = hops[i]
            val dt = (to.atMs - from.atMs) / 1000.0
            if (to.atMs <= from.atMs || dt > DERIVED_MAX_GAP_S) return false
            val day = metres(from, to)
            if (day <= max((from.accuracyM + to.accuracyM).toDouble(), 10.0)) return false
            val d = day / ((to.atMs - from.atMs) / 1000.0)
            total += day
            minSpeed = min(minSpeed, d)
            maxSpeed = max(maxSpeed, d)
        }
        // Pace must stay even across the hops, and the path nearly straight and long enough.
        if (minSpeed < maxSpeed * STEADY_PACE_RATIO) return false
        val first = hops.first()
        val chord = metres(first, fix)
        // Example: hops totalling 100 m need a start-to-end distance of at least 80 m, and never
        // less than 65 m.
        return chord >= total * STRAIGHT_RATIO && chord >= MIN_HEADWAY_M
    }

    /**
     * Three colours: within the limit, within the buffer, or over it.
     * No limit gives null; an unknown speed counts as within the limit.
     */
    fun zone(
        speedKmh: Double?,
        limitKmh: Double,
        bufferKmh: Double,
    ): String? {
        if (limitKmh <= 0.0) return null
        if (speedKmh == null || speedKmh <= limitKmh) return ZONE_OK
        // A speed exactly at limit plus buffer is still in the buffer.
        return if (speedKmh > limitKmh + bufferKmh) ZONE_OVER else ZONE_BUFFER
    }
}

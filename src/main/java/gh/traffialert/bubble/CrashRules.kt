package gh.traffialert.bubble

/**
 * Pure, Android-free implementation of the crash-detection heuristic
 * (4g impact while driving fast, followed by a stop).
 *
 * This object only answers: given the current signals, did we just
 * detect a probable crash? It holds no framework types.
 */
object CrashRules {

    const val IMPACT_G = 4.0
    const val GRAVITY = 9.80665
    const val FAST_KMH = 25.0
    const val STOP_KMH = 4.0
    const val COUNTDOWN_S = 30
    const val COOLDOWN_MS = 120_000L
    const val DROP_WINDOW_MS = 8_000L
    const val LOOKBACK_MS = 3_000L
    const val SPEED_HISTORY_MS = 15_000L
    const val SPEED_STALE_MS = 5_000L

    data class SpeedSample(val at: Long, val kmh: Double)

    /**
     * Everything the engine needs to remember between sample ticks.
     * Immutable and rebuilt on each step.
     */
    data class State(
        val enabled: Boolean = false,
        val driving: Boolean = false,
        val cooldownUntil: Long = 0L,
        val impactAt: Long? = null,
        val speeds: List<SpeedSample> = emptyList(),
        val alertActive: Boolean = false,
    )

    /**
     * @param triggered true if this tick detected a new crash.
     */
    data class Step(val state: State, val triggered: Boolean)

    /** Clears the pending impact and alert and arms the cooldown. */
    fun cancel(state: State, now: Long, cooldownMs: Long = COOLDOWN_MS): State =
        state.copy(
            cooldownUntil = now + cooldownMs,
            impactAt = null,
            alertActive = false,
        )

    private fun trim(samples: List<SpeedSample>, now: Long): List<SpeedSample> {
        val oldest = now - SPEED_HISTORY_MS
        /**
         * Samples stamped after now are also dropped, and both bounds are inclusive.
         */
        return samples.filter { it.at in oldest..now }
    }

    // With no samples in the lookback window the vehicle counts as already stopped.
    private fun alreadyStopped(samples: List<SpeedSample>, now: Long): Boolean {
        val recent = samples.filter { it.at in (now - LOOKBACK_MS)..now }
        if (recent.isEmpty()) return true
        return recent.all { it.kmh <= STOP_KMH }
    }

    private fun wasFastBefore(samples: List<SpeedSample>, impactAt: Long): Boolean {
        val windowStart = impactAt - LOOKBACK_MS
        return samples.any { it.at in windowStart..impactAt && it.kmh >= FAST_KMH }
    }

    private fun stoppedAfterImpact(samples: List<SpeedSample>, impactAt: Long, now: Long): Boolean {
        // Samples are appended in tick order, so the last one is taken as the newest.
        val latest = samples.lastOrNull() ?: return false
        if (now - latest.at > SPEED_STALE_MS) return false
        if (latest.kmh > STOP_KMH) return false
        // The newest sample may predate the impact by up to one second, so a stop reading taken
        // just before the impact still counts.
        if (latest.at < impactAt - 1_000) return false
        return wasFastBefore(samples, impactAt)
    }

    /**
     * One sensor/speed tick: records the speed, registers a new impact,
     * drops an impact older than the drop window and triggers when the
     * vehicle stopped after a fast-driving impact.
     */
    fun consider(
        state: State,
        now: Long,
        enabled: Boolean = state.enabled,
        driving: Boolean = state.driving,
        g: Double? = null,
        speedKmh: Double? = null,
    ): Step {
        var impactAt = state.impactAt
        var alertActive = state.alertActive
        val cooldownUntil = state.cooldownUntil

        // Track last ~15s of speed regardless of crash state.
        val kept = trim(state.speeds, now)
        // NaN, infinite and negative speeds are dropped, while older samples are still trimmed.
        val speeds = if (speedKmh != null && speedKmh.isFinite() && speedKmh >= 0) {
            trim(kept + SpeedSample(now, speedKmh), now)
        } else kept

        val engineOn = enabled && driving

        var triggered = false

        // Disabling or leaving driving clears the pending impact and the alert but keeps the
        // cooldown.
        if (!engineOn) {
            return Step(
                State(enabled, driving, cooldownUntil, null, speeds, false),
                false,
            )
        }

        // While an alert is showing or the cooldown runs, impacts are neither recorded nor kept.
        if (alertActive || now < cooldownUntil) {
            return Step(State(enabled, driving, cooldownUntil, null, speeds, alertActive), false)
        }

        if (g != null && g.isFinite() && g >= IMPACT_G) {
            // A hard jolt while already stopped discards any pending impact rather than keeping
            // the older one.
            if (alreadyStopped(speeds, now)) {
                impactAt = null
            } else {
                impactAt = now
            }
        }

        // An impact exactly DROP_WINDOW_MS old is still kept.
        if (impactAt != null && now - impactAt > DROP_WINDOW_MS) {
            impactAt = null
        }

        if (impactAt != null && stoppedAfterImpact(speeds, impactAt, now)) {
            alertActive = true
            triggered = true
            impactAt = null
        }

        return Step(
            State(enabled, driving, cooldownUntil, impactAt, speeds, alertActive),
            triggered,
        )
    }

    /** Acceleration magnitude in g from an m/s² vector. */
    fun magnitudeG(x: Float, y: Float, z: Float): Double {
        // Example: (0, 0, 9.80665) gives 1.0 g, so 4 g needs about 39.2 m/s².
        val sum = x * x + y * y + z * z
        return kotlin.math.sqrt(sum.toDouble()) / GRAVITY
    }
}

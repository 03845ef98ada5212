package gh.traffialert.bubble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.google.android.gms.location.ActivityTransitionResult

/**
 * Receives activity transitions: reports driving to the bubble, resumes paused monitoring,
 * starts the alert service when it is wanted, and passes the vehicle state on to the drive
 * prompt.
 */
class DrivingReceiver : BroadcastReceiver() {

    /**
     * One broadcast can carry several transitions; each one is handled in turn.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (!ActivityTransitionResult.hasResult(intent)) return
        val event = ActivityTransitionResult.extractResult(intent) ?: return
        val ctx = context.applicationContext

        for (activity in event.transitionEvents) {
            // Only the vehicle activity; a transition of kind 0 means driving began.
            if (activity.activityType != 0) continue
            val vehicle = activity.transitionType == 0
            BubbleController.emitter?.invoke("onDriving", mapOf("driving" to vehicle))
            // A failed resume is ignored, and the prompt setting is still read.
            val promptEnabled = if (vehicle && AlertService.isPaused(ctx)) {
                runCatching { MonitorStop.resume(ctx) }
                DrivePrompt.isEnabled(ctx)
            } else {
                false
            }

            // Age of the transition in milliseconds.
            val ageMs = (SystemClock.elapsedRealtimeNanos() - activity.elapsedRealTimeNanos) / 1_000_000

            // When a resume left the drive prompt enabled, the alert service is not started here.
            // Otherwise a wanted service that is not running is started.
            if (vehicle && !promptEnabled && AlertService.isWanted(ctx) && !AlertService.running) {
                runCatching { AlertService.start(ctx, false) }
            }

            // This is called for both vehicle and non-vehicle transitions. A failure here does not
            // stop the remaining transitions.
            runCatching { DrivePrompt.onVehicle(ctx, vehicle, ageMs) }
        }
    }
}

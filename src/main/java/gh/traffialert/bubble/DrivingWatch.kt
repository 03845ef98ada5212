/*
 * Registers for vehicle activity transitions through one broadcast PendingIntent aimed at
 * DrivingReceiver, and removes that registration again. start checks the activity permission,
 * builds or reuses the cached PendingIntent and sends the transition request. stop uses the cached
 * intent or, if that cache is empty, looks up a matching one without creating it. It then
 * unregisters, cancels the intent and clears the cache, so a later start builds a fresh one.
 */
package gh.traffialert.bubble

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest

/**
 * Registers for driving activity transitions, delivered to [DrivingReceiver].
 */
internal object DrivingWatch {

    /**
     * Null until start builds an intent and again after stop.
     */
    private var pending: PendingIntent? = null

    private fun pendingIntent(context: Context): PendingIntent {
        pending?.let { return it }
        val intent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            Intent(context, DrivingReceiver::class.java),
            flags(PendingIntent.FLAG_UPDATE_CURRENT),
        )
        pending = intent
        return intent
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so stop never creates one
     * just to cancel it.
     */
    private fun existing(context: Context): PendingIntent? =
        PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            Intent(context, DrivingReceiver::class.java),
            flags(PendingIntent.FLAG_NO_CREATE),
        )

    /**
     * From API 31 a PendingIntent must state its mutability; it is mutable so activity recognition
     * can attach the transition result to the delivered Intent.
     */
    private fun flags(base: Int): Int =
        if (Build.VERSION.SDK_INT >= 31) base or PendingIntent.FLAG_MUTABLE else base

    fun start(context: Context): Boolean {
        // Registration needs the activity permission.
        if (!DrivePrompt.activityPermitted(context)) return false
        return try {
            val intent = pendingIntent(context)
            // Kinds 0 and 1: entering and leaving a vehicle.
            ActivityRecognition.getClient(context).requestActivityTransitionUpdates(
                ActivityTransitionRequest(listOf(transition(0), transition(1))),
                intent,
            )
            // True means the request was issued; the returned Task is not observed, so it says
            // nothing of whether registration succeeded.
            true
        } catch (_: RuntimeException) {
            // A SecurityException is a RuntimeException, so a refused registration also lands here
            // and returns false.
            false
        }
    }

    fun stop(context: Context) {
        val intent = pending ?: existing(context) ?: return
        runCatching { ActivityRecognition.getClient(context).removeActivityTransitionUpdates(intent) }
        // Cancel the PendingIntent too, so no stale transition is delivered.
        runCatching { intent.cancel() }
        pending = null
    }

    private fun transition(type: Int): ActivityTransition =
        ActivityTransition.Builder().setActivityType(0).setActivityTransition(type).build()

    /**
     * Both pendingIntent and existing use this code with the same receiver Intent, which is what
     * lets existing find the registered intent.
     */
    private const val REQUEST_CODE = 41
}

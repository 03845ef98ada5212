package gh.traffialert.bubble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The drive prompt's check alarm and its "Not now" action. */
class DriveCheckReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val app = context.applicationContext
        when (intent?.action) {
            DrivePrompt.ACTION_CHECK -> {
                // The check waits for a location fix, so the broadcast stays open until it is done.
                val pending = goAsync()
                DrivePrompt.check(app) { pending.finish() }
            }
            DrivePrompt.ACTION_DISMISS -> DrivePrompt.endCurrentDrive(app)
        }
    }
}

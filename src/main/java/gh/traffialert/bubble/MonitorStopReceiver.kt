package gh.traffialert.bubble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The alert service notification's Stop action. */
class MonitorStopReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == "gh.traffialert.bubble.STOP_MONITORING") MonitorStop.stop(context.applicationContext)
    }
}

package gh.traffialert.bubble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Notification actions for a detected crash: "I'm OK" stands down and
 *  "Send now" skips the reaction window, then opens the prepared message. */
class CrashActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // The application context outlives this receiver call and is used for all later work.
        val app = context.applicationContext
        // A null intent or an unknown action does nothing.
        when (intent?.action) {
            "gh.traffialert.bubble.CRASH_OK" -> CrashWatch.cancel(app)
            "gh.traffialert.bubble.CRASH_SEND" -> {
                CrashWatch.sendNow(app)
                // Open the message composed from the last known location.
                CrashWatch.lastLocation(app)?.let { fix ->
                    val to = CrashWatch.contacts(app).firstOrNull()
                    // With no saved contact, `to` is null. No message opens without a last known
                    // location.
                    val me = CrashWatch.firstName(app)
                    // Uses the chat format when WhatsApp is installed, otherwise the SMS format.
                    val text = if (CrashShare.whatsappInstalled(app)) {
                        CrashShare.chatMessage(fix, System.currentTimeMillis(), me, "crash")
                    } else {
                        CrashShare.smsMessage(fix, System.currentTimeMillis(), me, "crash")
                    }
                    CrashShare.openMessage(app, to, text)
                }
            }
        }
    }
}

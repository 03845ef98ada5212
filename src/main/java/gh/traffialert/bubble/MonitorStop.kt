package gh.traffialert.bubble

import android.content.Context

/** The driver's pause of off-screen monitoring, and its undo. */
object MonitorStop {
    fun stop(context: Context) {
        AlertService.setPaused(context, true)
        AlertFeed.refresh(context)
    }

    fun resume(context: Context) {
        AlertService.setPaused(context, false)
        AlertFeed.refresh(context)
    }
}

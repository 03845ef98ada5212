package gh.traffialert.bubble

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays the app's voice clips (raw resources, by name) one after another and reports one outcome
 * when they are done, when a clip is missing or cannot play, or when [stop] ends them.
 */
object AlertVoice {
    const val DONE = "done"
    const val MISSING = "missing"
    const val FAILED = "failed"
    const val STOPPED = "stopped"

    private var player: MediaPlayer? = null
    private var onOutcome: ((String) -> Unit)? = null

    /** A new request ends the one still playing, which reports [STOPPED]. */
    @Synchronized
    fun speak(context: Context, clips: List<String>, onOutcome: (String) -> Unit) {
        finish(STOPPED)
        this.onOutcome = onOutcome
        play(context.applicationContext, clips, 0)
    }

    @Synchronized
    fun stop() = finish(STOPPED)

    private fun play(context: Context, clips: List<String>, index: Int) {
        if (index >= clips.size) return finish(DONE)
        val id = context.resources.getIdentifier(clips[index], "raw", context.packageName)
        if (id == 0) return finish(MISSING)
        val clip = MediaPlayer.create(context, id) ?: return finish(FAILED)
        player = clip
        clip.setOnCompletionListener {
            synchronized(this) {
                if (player === clip) {
                    release()
                    play(context, clips, index + 1)
                }
            }
        }
        clip.setOnErrorListener { _, _, _ ->
            synchronized(this) { if (player === clip) finish(FAILED) }
            true
        }
        runCatching { clip.start() }.onFailure { finish(FAILED) }
    }

    private fun release() {
        val clip = player ?: return
        player = null
        runCatching { clip.stop() }
        clip.release()
    }

    private fun finish(outcome: String) {
        release()
        val callback = onOutcome ?: return
        onOutcome = null
        runCatching { callback(outcome) }
    }
}

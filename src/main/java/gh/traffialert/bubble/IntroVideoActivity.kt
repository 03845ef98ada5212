/*
 * Builds a full-screen layout in code: a VideoView, a Skip pill at the top end and a hidden
 * Continue pill at the bottom, then plays the raw resource how_it_works. The playback position
 * survives pause, resume and recreation through resumeAt and the saved-state bundle. Skip,
 * Continue, back and any other finish all go through report, which hands one result to the static
 * onDone and then clears it. A caller must therefore set onDone before each launch to hear the
 * result.
 */
package gh.traffialert.bubble

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView

/**
 * Plays the bundled how-it-works video.
 *
 * A Skip control is shown from the start; a Continue control appears once the video has ended
 * or failed, or at once when no video is bundled. The outcome is reported once through [onDone].
 */
class IntroVideoActivity : Activity() {

    /**
     * Null before onCreate and after onDestroy, so the lifecycle callbacks do nothing once the
     * view is gone.
     */
    private var video: VideoView? = null
    /**
     * Position in milliseconds to seek to; 0 plays from the start, since every seek is skipped
     * when it is not positive.
     */
    private var resumeAt = 0
    /**
     * Lets onDone get at most one result even when finishWith and then onDestroy both report.
     */
    private var reported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep the screen on while the video plays.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // After recreation, the position saved in onSaveInstanceState.
        resumeAt = savedInstanceState?.getInt(KEY_POSITION) ?: 0

        val density = resources.displayMetrics.density

        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }

        val videoView = VideoView(this)
        root.addView(videoView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
            Gravity.CENTER,
        ))

        // The always-visible skip control, anchored to the top corner.
        val skip = pill(label = "Skip", density = density, gold = false).apply {
            contentDescription = "Skip the How it works video"
            setOnClickListener { finishWith(RESULT_SKIPPED) }
        }
        root.addView(skip, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END,
        ).apply {
            setMargins(0, (36 * density).toInt(), (16 * density).toInt(), 0)
        })

        // The Continue control, shown once the video has ended or failed.
        val continueButton = pill(label = "Continue", density = density, gold = true).apply {
            visibility = View.GONE
            setOnClickListener { finishWith(RESULT_FINISHED) }
        }
        root.addView(continueButton, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        ).apply {
            setMargins(0, 0, 0, (48 * density).toInt())
        })

        setContentView(root)
        video = videoView

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_GAIN)
        }
        // Called once setVideoURI has loaded the video; the seek must come before start, or
        // playback would briefly begin at zero.
        videoView.setOnPreparedListener { player ->
            if (resumeAt > 0) player.seekTo(resumeAt)
            videoView.start()
        }
        videoView.setOnCompletionListener { continueButton.visibility = View.VISIBLE }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener { _, _, _ ->
            continueButton.visibility = View.VISIBLE
            true
        }

        // getIdentifier returns 0 when no raw resource has that name; no URI is set then, so the
        // prepared listener never runs.
        val videoId = resources.getIdentifier("how_it_works", "raw", packageName)
        if (videoId == 0) {
            // No video bundled: offer Continue straight away.
            continueButton.visibility = View.VISIBLE
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            runCatching {
                videoView.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build(),
                )
            }
        }
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/$videoId"))
    }

    override fun onPause() {
        super.onPause()
        // The position is taken before pausing so that both onResume and onSaveInstanceState can
        // start from it.
        video?.let { resumeAt = it.currentPosition; it.pause() }
    }

    override fun onResume() {
        super.onResume()
        // Only a stored position restarts playback here; from position 0, the prepared listener
        // starts it.
        video?.let { if (resumeAt > 0 && !it.isPlaying) { it.seekTo(resumeAt); it.start() } }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The live position while the view exists, otherwise the last stored resumeAt.
        video?.let { outState.putInt(KEY_POSITION, it.currentPosition) } ?: outState.putInt(KEY_POSITION, resumeAt)
    }

    override fun onDestroy() {
        video?.stopPlayback()
        video = null
        // A finish not already reported through a control counts as a skip.
        if (isFinishing) report(RESULT_SKIPPED)
        super.onDestroy()
    }

    /**
     * Back counts as a skip.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() { finishWith(RESULT_SKIPPED) }

    /**
     * Builds a rounded, pill-shaped text control; [gold] selects the filled primary style.
     */
    private fun pill(label: String, density: Float, gold: Boolean): TextView {
        val fg = if (gold) Color.parseColor("#141000") else Color.WHITE
        return TextView(this).apply {
            text = label
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (gold) 18f else 15f)
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(fg)
            // Sizes are in dp scaled by density; at density 2, the gold pill's 36 dp side padding
            // becomes 72 px.
            setPadding(
                ((if (gold) 36 else 18) * density).toInt(),
                ((if (gold) 14 else 8) * density).toInt(),
                ((if (gold) 36 else 18) * density).toInt(),
                ((if (gold) 14 else 8) * density).toInt(),
            )
            minHeight = (44 * density).toInt()
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                cornerRadius = 24f * density
                setColor(if (gold) Color.parseColor("#FCD116") else Color.parseColor("#99000000"))
                if (!gold) setStroke((1 * density).toInt(), Color.parseColor("#66FFFFFF"))
            }
            isClickable = true
            isFocusable = true
        }
    }

    private fun finishWith(result: String) {
        report(result)
        finish()
    }

    private fun report(result: String) {
        if (reported) return
        reported = true
        // onDone is read and cleared before the call, so it cannot fire twice; runCatching keeps
        // an exception it throws from stopping the finish that follows.
        val callback = onDone
        onDone = null
        runCatching { callback?.invoke(result) }
    }

    companion object {
        const val RESULT_FINISHED = "finished"
        const val RESULT_SKIPPED = "skipped"

        /**
         * Bundle key for the playback position in saved state.
         */
        private const val KEY_POSITION = "position"

        /** Receives the result once, when the screen is done. */
        @Volatile
        var onDone: ((String) -> Unit)? = null
    }
}

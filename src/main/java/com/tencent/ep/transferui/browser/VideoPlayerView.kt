/*
 * Plays a local video file in a VideoView, with an overlay holding a centre play icon, a close
 * button, a seek bar and time labels. playVideoFile clears the ready state and shows a spinner.
 * The prepared listener then sizes the seek bar to the duration, starts playback, and starts two
 * jobs on the main-thread handler: a 500 ms progress loop and a 3 s auto-hide of the controls.
 * Pausing, completion, seeking, closing and detaching each cancel or reschedule those two jobs.
 * isPrepared keeps taps and seeks from reaching the player before it is ready.
 */
package com.tencent.ep.transferui.browser

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.tencent.ep.transfer.log.TransferLog
import com.tencent.ep.transferui.R
import java.io.File

/**
 * 视频播放器视图：集成 VideoView + 底部控制栏（进度条 + 时间）
 *
 * - 点击视频区域切换控制栏显示/隐藏（仅在准备完成后）
 * - 点击播放/暂停按钮切换播放状态
 * - 拖动进度条调整播放位置
 * - 关闭按钮停止播放并关闭视频
 */
class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val videoView: VideoView
    private val ivPlayPause: ImageView
    private val layoutControls: View
    private val tvCurrentTime: TextView
    private val tvTotalTime: TextView
    private val seekBar: SeekBar
    private val btnClose: ImageButton
    private val pbLoading: ProgressBar
    /**
     * Both runnables are posted to this one main-looper handler, so removeCallbacks on it cancels
     * whatever is pending and view updates stay on the UI thread.
     */
    private val playHandler = Handler(Looper.getMainLooper())
    /**
     * Set true only in onPrepared and cleared by playVideoFile and stopPlayback; the tap handlers,
     * seek release and progress updates check it first.
     */
    private var isPrepared = false
    /**
     * While true, updateProgress leaves the seek bar alone, so the 500 ms loop does not pull the
     * thumb back under the user's finger.
     */
    private var isUserSeeking = false

    var onCloseListener: (() -> Unit)? = null

    companion object {
        private const val TAG = "VideoPlayerView"
        /**
         * Milliseconds.
         */
        private const val CONTROLS_HIDE_DELAY = 3000L
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.transferui_view_video_player, this, true)
        videoView = findViewById(R.id.video_view)
        ivPlayPause = findViewById(R.id.iv_play_pause)
        layoutControls = findViewById(R.id.layout_controls)
        tvCurrentTime = findViewById(R.id.tv_current_time)
        tvTotalTime = findViewById(R.id.tv_total_time)
        seekBar = findViewById(R.id.seek_bar)
        btnClose = findViewById(R.id.btn_close)
        pbLoading = findViewById(R.id.pb_video_loading)

        setupVideoViewListeners()
        setupListeners()
    }

    private fun setupVideoViewListeners() {
        videoView.setOnPreparedListener { mp ->
            TransferLog.d(TAG, "onPrepared: videoSize=${mp.videoWidth}x${mp.videoHeight}, duration=${mp.duration}")
            isPrepared = true
            pbLoading.visibility = View.GONE

            val duration = mp.duration
            // The seek bar works in milliseconds, so its progress goes straight to seekTo: a 95000
            // ms clip gives max 95000.
            seekBar.max = duration
            tvTotalTime.text = formatTime(duration)
            tvCurrentTime.text = formatTime(0)

            videoView.start()
            TransferLog.d(TAG, "VideoView started")
            ivPlayPause.visibility = View.GONE
            setControlsVisible(true)
            scheduleHideControls()
            // Starts the progress loop, which keeps reposting itself until removed.
            playHandler.post(progressRunnable)
        }

        // 视频播放完毕
        videoView.setOnCompletionListener {
            TransferLog.d(TAG, "onCompletion")
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            ivPlayPause.visibility = View.VISIBLE
            setControlsVisible(true)
            playHandler.removeCallbacks(hideControlsRunnable)
            // Both jobs stop at the end, and one last updateProgress shows the final position.
            playHandler.removeCallbacks(progressRunnable)
            updateProgress()
        }

        // 错误处理
        videoView.setOnErrorListener { _, what, extra ->
            TransferLog.e(TAG, "onError: what=$what, extra=$extra")
            pbLoading.visibility = View.GONE
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            ivPlayPause.visibility = View.VISIBLE
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and the completion listener is not called.
            true
        }

        videoView.setOnInfoListener { _, what, extra ->
            TransferLog.d(TAG, "onInfo: what=$what, extra=$extra")
            // False leaves info events to the player's default handling.
            false
        }
    }

    private fun setupListeners() {
        ivPlayPause.setOnClickListener { togglePlayPause() }

        // 点击视频区域切换控制栏
        videoView.setOnClickListener { toggleControls() }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // During a drag only the label follows the thumb; the real seek waits for
                    // release.
                    tvCurrentTime.text = formatTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isUserSeeking = true
                // Cancelling the hide job keeps the controls on screen for the whole drag.
                playHandler.removeCallbacks(hideControlsRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isUserSeeking = false
                if (isPrepared) {
                    videoView.seekTo(seekBar.progress)
                }
                // Restarts the 3 s countdown; the hide job only hides the controls if playback is
                // running.
                scheduleHideControls()
            }
        })

        btnClose.setOnClickListener {
            stopPlayback()
            onCloseListener?.invoke()
        }
    }

    /**
     * 播放视频文件
     */
    fun playVideoFile(file: File) {
        TransferLog.d(TAG, "playVideoFile: ${file.absolutePath}, exists=${file.exists()}, size=${file.length()}")
        // Cleared so taps and seeks are ignored until the new file is prepared.
        isPrepared = false
        pbLoading.visibility = View.VISIBLE
        ivPlayPause.visibility = View.GONE
        videoView.setVideoPath(file.absolutePath)
        TransferLog.d(TAG, "setVideoPath done, requesting focus")
        videoView.requestFocus()
    }

    private fun togglePlayPause() {
        if (!isPrepared) return
        if (videoView.isPlaying) {
            videoView.pause()
            ivPlayPause.setImageResource(android.R.drawable.ic_media_play)
            ivPlayPause.visibility = View.VISIBLE
            playHandler.removeCallbacks(hideControlsRunnable)
            playHandler.removeCallbacks(progressRunnable)
        } else {
            // A position within 100 ms of the end counts as finished, so play restarts from 0. For
            // example, at 59950 of 60000 ms it seeks to 0.
            if (videoView.currentPosition >= videoView.duration - 100) {
                videoView.seekTo(0)
            }
            videoView.start()
            ivPlayPause.visibility = View.GONE
            scheduleHideControls()
            playHandler.post(progressRunnable)
        }
    }

    /**
     * 点击视频区域切换控制栏显示/隐藏
     */
    private fun toggleControls() {
        if (!isPrepared) return
        // The centre icon shows only while paused and the controls are showing. The auto-hide
        // timer is armed only while playing.
        if (layoutControls.visibility == View.VISIBLE) {
            setControlsVisible(false)
            if (!videoView.isPlaying) {
                ivPlayPause.visibility = View.GONE
            }
        } else {
            setControlsVisible(true)
            if (!videoView.isPlaying) {
                ivPlayPause.visibility = View.VISIBLE
            }
            if (videoView.isPlaying) {
                scheduleHideControls()
            }
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        val vis = if (visible) View.VISIBLE else View.GONE
        layoutControls.visibility = vis
        // The close button is shown and hidden together with the control bar.
        btnClose.visibility = vis
    }

    private fun scheduleHideControls() {
        // Removing first leaves one pending hide at most, so each call restarts the 3 s delay.
        playHandler.removeCallbacks(hideControlsRunnable)
        playHandler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY)
    }

    private val hideControlsRunnable = Runnable {
        // Checked again when the job fires, because the video may have paused or stopped since it
        // was scheduled.
        if (isPrepared && videoView.isPlaying) {
            setControlsVisible(false)
        }
    }

    private val progressRunnable = object : Runnable {
        override fun run() {
            updateProgress()
            // Reposting itself gives a refresh every 500 ms until removeCallbacks cancels it.
            playHandler.postDelayed(this, 500)
        }
    }

    private fun updateProgress() {
        if (!isPrepared || isUserSeeking) return
        // Errors from reading the position are swallowed, so one failed tick does not stop the
        // loop.
        try {
            val pos = videoView.currentPosition
            seekBar.progress = pos
            tvCurrentTime.text = formatTime(pos)
        } catch (_: Exception) {
        }
    }

    fun stopPlayback() {
        playHandler.removeCallbacks(progressRunnable)
        playHandler.removeCallbacks(hideControlsRunnable)
        try {
            if (videoView.isPlaying) {
                videoView.stopPlayback()
            }
        } catch (_: Exception) {
        }
        // Cleared so later taps do nothing until a new file is prepared.
        isPrepared = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching also cancels the handler loop, which would otherwise keep reposting itself.
        stopPlayback()
    }

    private fun formatTime(ms: Int): String {
        // Integer division truncates and minutes do not wrap into hours: 125400 ms gives "02:05",
        // and 3725000 ms gives "62:05".
        val totalSeconds = ms / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

}

/*
 * Drives a video screen: loadVideo binds the views, wires the controls and sets the source, after
 * which togglePlayPause starts and pauses playback. While playing, message 1 on progressHandler
 * refreshes the seek bar and time labels every 500 ms and reposts itself; pausing, dragging the
 * seek bar or cancelProgressUpdates removes it. The state shared across calls is the position
 * saved by pause, the position of the last drag and a completed flag set near the end of the bar,
 * which resume uses to choose where to seek. Once prepared, the view is resized to fit the screen.
 */
package com.tencent.belnonor.file.ui.photos;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.file.R;

import com.bumptech.glide.request.RequestOptions;

/**
 * 视频播放器的封装
 */
public class VideoPlayer {
    /**
     * All views are found in bindViews and stay null until loadVideo runs, so methods that touch
     * them need it first; pause and resume check videoView instead.
     */
    private CustomVideoView videoView;
    private RelativeLayout controlLayout;
    private SeekBar seekBar;
    private ImageView coverImage;
    private TextView currentTimeText;
    private TextView durationText;
    private ImageView playPauseButton;
    private ImageView centerPlayIcon;

    /**
     * Last position chosen by dragging the seek bar, in milliseconds; resume seeks here when
     * completed is set.
     */
    private int seekPosition;
    /**
     * Playback position captured by pause, used by resume when completed is not set.
     */
    private int savedPosition;
    /**
     * Set by onProgressChanged when progress passes 95% of the duration and cleared on every other
     * progress change.
     */
    private boolean completed;

    /**
     * 进度更新Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that creates this object, so
        // VideoPlayer must be created on a thread that has one, normally the main thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int currentPosition = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                displayTime(durationText, duration);
                displayTime(currentTimeText, currentPosition);
                // The bar's max is set to the player's duration on each tick, so progress and max
                // are both the player's milliseconds.
                seekBar.setMax(duration);
                seekBar.setProgress(currentPosition);
                // Each tick schedules the next, so the loop ends only when message 1 is removed.
                progressHandler.sendEmptyMessageDelayed(1, 500); // 循环更新进度
            }
        }
    };

    /**
     * 初始化视频视图和控件
     *
     * @param rootView 根布局的View对象，用于查找各个子控件
     */
    public void loadVideo(View rootView, String videoPath, long duration) {
        // bindViews must run before setupListeners, which attaches to the views it finds.
        bindViews(rootView);
        setupListeners();
        videoView.setVideoPath(videoPath);
        // 显示视频总时长和当前播放时间
        displayTime(durationText, (int) duration);
        displayTime(currentTimeText, 0);
        // 加载视频封面图片
        RequestOptions options = new RequestOptions();
        // Glide decodes a frame from the video file for the cover, which stays until the first
        // togglePlayPause hides it.
        Glide.with(rootView.getContext()).load(videoPath).apply(options).into(coverImage);
    }

    /**
     * 绑定视频视图和控件
     *
     * @param rootView 根布局的View对象，用于查找各个子控件
     */
    public void bindViews(View rootView) {
        // Each ID is looked up under rootView, so the layout must contain all of them.
        videoView = rootView.findViewById(R.id.video_view);
        controlLayout = rootView.findViewById(R.id.video_control_layout);
        seekBar = rootView.findViewById(R.id.video_seek_bar);
        coverImage = rootView.findViewById(R.id.video_cover);
        currentTimeText = rootView.findViewById(R.id.video_current_time);
        durationText = rootView.findViewById(R.id.video_duration);
        playPauseButton = rootView.findViewById(R.id.video_play_pause);
        centerPlayIcon = rootView.findViewById(R.id.video_center_play);

        // 视频加载完成后获取视频的实际尺寸并按比例设置控件，使视频尽可能占满其容器
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Runs once the player knows the stream's dimensions, so the view is sized from the
            // real video rather than from the layout.
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("VideoTag", "onPrepared: ");
                // 获取视频的实际宽和高
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();

                Log.i("VideoTag", "videoWidth: " + videoWidth);
                Log.i("VideoTag", "videoHeight: " + videoHeight);
                // 根据视频的实际宽和高，设置VideoView的布局参数
                adjustVideoSize(videoWidth, videoHeight);
            }
        });
    }

    /**
     * 根据给定的视频尺寸调整VideoView的大小为容器内最佳尺寸（方法）
     *
     * @param videoWidth  视频的原始宽度
     * @param videoHeight 视频的原始高度
     */
    public void adjustVideoSize(int videoWidth, int videoHeight) {
        // 获取屏幕的宽高，体现视频容器的宽高状况
        int containerWidth = videoView.getContext().getResources().getDisplayMetrics().widthPixels;
        // Sizes come from the display metrics, not from the VideoView's parent.
        int containerHeight = videoView.getContext().getResources().getDisplayMetrics().heightPixels;
        // 获取容器的宽高比
        float containerRatio = (float) containerWidth / containerHeight;

        // For a 1080×2340 screen the ratio is about 0.4615. A landscape video then keeps width
        // 1080, with the height scaled by the video's aspect ratio.
        int finalWidth = containerWidth;
        int finalHeight = containerHeight;

        // For a 1920×1080 video on a 1080×2340 screen, width stays 1080 and height is 1080 ×
        // 1080/1920 = 607.5, truncated to 607.
        if (videoWidth > videoHeight) {
            // 横向视频：
            finalHeight = (int) (containerWidth * ((float) videoHeight / videoWidth));
        } else {
            // For a portrait or square video, width 1080 gives 1080/2340 ≈ 0.46, a difference of
            // 0, so it keeps the full screen. Width 1800 gives a difference of about 0.31, so the
            // height stays 2340 and the width follows the video's aspect ratio. A 0×0 report takes
            // this branch and gets width 0.
            if (Math.abs(((float) videoWidth / containerHeight) - containerRatio) < 0.3) {
                // 视频宽度与容器高度之比和容器宽高比的差值在0.3以内时
                // 保持容器的宽高
                finalWidth = containerWidth;
                finalHeight = containerHeight;
            } else {
                // 竖向视频：保持容器的高度，动态调整宽度比例适应视频
                finalWidth = (int) (containerHeight * ((float) videoWidth / videoHeight));
            }
        }

        // 重新设置VideoView的布局参数
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // The cast requires the VideoView's parent to be a FrameLayout; gravity CENTER centres the
        // resized view in it.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        videoView.setLayoutParams(layoutParams);
        videoView.requestLayout(); // 请求重新布局
        Log.i("VideoTag", "finalWidth: " + finalWidth);
        Log.i("VideoTag", "finalHeight: " + finalHeight);
    }

    /**
     * 用于恢复播放状态的方法
     */
    public void resume() {
        // The null check makes resume do nothing before loadVideo.
        if (videoView != null) {
            // After a drag to the end, go back to that dragged position and show the cover again;
            // otherwise restore the position saved by pause.
            if (completed) {
                videoView.seekTo(seekPosition);
                coverImage.setVisibility(View.VISIBLE);
            } else {
                videoView.seekTo(savedPosition);
            }
            // Neither the progress loop nor the play and pause icons are restored here;
            // togglePlayPause or a seek restarts the loop.
            videoView.resume();
        }

    }


    /**
     * 用于暂停播放的方法
     */
    public void pause() {
        // Removed before the null check, so updates stop even when no video is bound.
        progressHandler.removeMessages(1);
        if (videoView != null) {
            // The position is read before pausing so resume can seek back to it.
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.ic_video_play);
            centerPlayIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 用于停止更新进度条的方法
     */
    public void cancelProgressUpdates() {
        // Stops only the label and bar updates; playback itself continues.
        progressHandler.removeMessages(1);
    }

    /**
     * 格式化时间显示为时:分:秒或分:秒（方法）
     *
     * @param textView 要显示时间的 TextView 对象
     * @param timeMs   时间长度，单位为毫秒
     */
    private void displayTime(TextView textView, int timeMs) {
        // Integer division truncates: 3,725,000 ms gives 3725 s, so 1 h, 2 min and 5 s, shown as
        // 01:02:05; 65,000 ms gives 01:05 because a zero hour part is dropped.
        int totalSeconds = timeMs / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        String formattedTime;
        if (hours != 0) {
            formattedTime = String.format("%02d:%02d:%02d", hours, minutes, seconds); // 小时存在
        } else {
            formattedTime = String.format("%02d:%02d", minutes, seconds); // 小时为0
        }
        textView.setText(formattedTime);
    }

    /**
     * 切换视频播放和暂停状态（方法）
     */
    public void togglePlayPause() {
        // The cover is hidden on every toggle, so it shows only until first play or until resume
        // brings it back.
        coverImage.setVisibility(View.GONE);
        if (videoView.isPlaying()) {
            centerPlayIcon.setVisibility(View.VISIBLE);
            playPauseButton.setImageResource(R.drawable.ic_video_play);
            videoView.pause();
            progressHandler.removeMessages(1);
        } else {
            centerPlayIcon.setVisibility(View.GONE);
            playPauseButton.setImageResource(R.drawable.ic_video_pause);
            videoView.start();
            // The loop starts at once rather than after 500 ms, so the labels update immediately.
            progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 播放暂停按钮点击事件监听器
     */
    View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        // One listener is shared by the centre icon and the control-bar button, so both run the
        // same toggle.
        @Override
        public void onClick(View v) {
            togglePlayPause();
        }
    };

    /**
     * 设置播放按钮和 SeekBar 的监听器（方法）
     */
    private void setupListeners() {
        centerPlayIcon.setOnClickListener(playPauseClickListener);
        playPauseButton.setOnClickListener(playPauseClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for user drags and for the handler's setProgress alike, so the label and
                // the completed flag follow playback too.
                displayTime(currentTimeText, progress);
                completed = false;
                // With a duration of 60,000 ms, progress above 57,000 sets completed and shows the
                // play icons; the progress > 0 test keeps position 0 from counting when the
                // duration is 0 or negative.
                if (progress > 0 && progress > videoView.getDuration() * 0.95) {
                    playPauseButton.setImageResource(R.drawable.ic_video_play);
                    completed = true;
                    centerPlayIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the loop while dragging so the handler does not move the thumb under the
                // user's finger.
                progressHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only on release, not on each move, and keeps the position for resume.
                seekPosition = seekBar.getProgress();
                videoView.seekTo(seekPosition); // 跳转到指定进度
                // Restarts the loop whether or not the video is playing.
                progressHandler.sendEmptyMessage(1);
            }
        });
    }
}

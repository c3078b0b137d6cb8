/*
 * Plays one video whose path, duration and name come from the launching intent, and ties the
 * player to the activity lifecycle. onCreate builds the views, loads the video and toggles
 * playback once. onPause and onResume forward to the player's pause and resume, and onDestroy
 * cancels its progress updates.
 */
package com.tencent.qqpim.file.ui.cloudfiledetail;

import common.display.StatusBarUtil2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qqpim.file.R;
import com.tencent.belnonor.file.ui.photos.VideoPlayer;

public class VideoFileDetailActivity extends AppCompatActivity {
    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView hintView;
    private TextView titleView;
    private VideoPlayer videoPlayer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil2.setStatusBarColor(this, this.getResources().getColor(R.drawable.videoDetailStatusBarColor));
        setContentView(R.layout.videoFileDetailActivity);
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.videoLayout);
        backButton = findViewById(R.id.backButton);
        hintView = findViewById(R.id.hintImage);
        titleView = findViewById(R.id.videoTitle);
        rootLayout.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoPlayer = new VideoPlayer();

        String videoPath = getIntent().getStringExtra("video_path");
        // A missing duration extra becomes 0. Missing path or name extras come back as null and
        // are passed on unchanged.
        long videoDuration = getIntent().getLongExtra("video_duration", 0);
        String videoName = getIntent().getStringExtra("video_name");
        titleView.setText(videoName);

        videoPlayer.loadVideo(rootLayout,videoPath,videoDuration);
        // Called once right after loading, so the screen opens in whatever state a single toggle
        // leaves the player.
        videoPlayer.togglePlayPause();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            // Progress updates are cancelled here so that none keep running for the destroyed
            // activity.
            videoPlayer.cancelProgressUpdates();
        }
    }


}

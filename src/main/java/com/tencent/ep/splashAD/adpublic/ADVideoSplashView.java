/*
 * Video splash ad view that plays a locally cached file in a VideoView, pausing background music
 * first and resuming it when the video completes. setMetaData must run before pause or resume,
 * because it finds videoView. pause and resume save and restore the playback position until
 * completion, after which both do nothing. Clicks follow the same type 324 config rules as the
 * image splash; every other adType goes straight to the AdActionHandler.
 */
package com.tencent.ep.splashAD.adpublic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tencent.ep.splashAD.inner.ADFileManager;
import com.tencent.ep.splashAD.inner.ADLog;
import com.tencent.ep.splashAD.inner.ADSplashBaseView;
import com.tencent.ep.splashAD.inner.AdViewHelper;
import com.tencent.ep.splashAD.inner.SystemVersion;
import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdReportUtil;
import com.tencent.qqpim.discovery.internal.model.ClickDataModel;

import com.tencent.belnonor.R;

/**
 * 视频开屏广告
 */
public class ADVideoSplashView extends ADSplashBaseView {

    private ViewGroup splashContainer;
    /**
     * Set by the completion listener; after that, pause and resume no longer touch the player.
     */
    private boolean videoCompleted = false;
    /**
     * Playback position in milliseconds, saved by pause and sought to by resume.
     */
    private int videoPosition = 0;
    private VideoView videoView;
    // 音乐管理
    private AudioManager audioManager;
    // 音乐是否是活动状态
    private boolean musicWasActive;
    private AdViewConfig viewConfig;

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            ADLog.info("ADVideoSplashView", "error：" + what + ", extra: " + extra);
            // Returning false leaves the error unhandled, so VideoView's default error handling
            // runs.
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resumes music before marking completion; sendMediaKeyEvents returns at once when no
            // music was paused.
            sendMediaKeyEvents();
            videoCompleted = true;
        }
    };

    public ADVideoSplashView(Context context) {
        super(context, null);
    }

    public ADVideoSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADVideoSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Precondition: setMetaData has already run, otherwise videoView is null.
     */
    public void resume() {
        if (!videoCompleted) {
            videoView.seekTo(videoPosition);
            videoView.start();
        }
    }

    public void pause() {
        if (!videoCompleted) {
            videoPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void setMetaData(Activity activity, AdDisplayModel adDisplayModel, AdActionHandler adInfo, SplashAdActionListener listener, ViewGroup splashContainer, View mTencentLogo) {
        videoCompleted = false;
        videoView = (VideoView) findViewById(R.id.videoView);
        this.splashContainer = (ViewGroup) findViewById(R.id.adContainer);
        videoView.setClickable(false);
        MediaController mediaController = new MediaController(getContext());
        // The controller is attached but hidden, so no playback controls appear over the ad.
        mediaController.setVisibility(GONE);
        videoView.setMediaController(mediaController);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        // Plays the local file that ADFileManager maps the model's videoUrl to, not the URL
        // itself.
        String filePath = ADFileManager.getInstance().getFilePath(adDisplayModel.videoUrl);
        videoView.setVideoURI(Uri.parse(filePath));

        // 播放之前先暂停后台的音乐
        pauseMusicIfActive();
        // 开始播放视频
        videoView.start();
        super.setMetaData(adDisplayModel, listener);
        splashContainer.addView(this);
        // Runs after super.setMetaData because it uses the inherited listener field, not the
        // parameter.
        if (adDisplayModel.adType == 324) {
            viewConfig = new AdViewConfig(adDisplayModel.extInfo);
            this.listener.setViewConfig(viewConfig);
        }
        if (adDisplayModel.showLogo) {
            addLogoView(activity, mTencentLogo);
        }
        // The ad is reported shown right after playback starts and the view is attached.
        adInfo.onAdShown(adDisplayModel);
        // Separate listener instances go to this view and to the click area, both built from the
        // same model and handler.
        setOnClickListener(createClickListener(adDisplayModel, adInfo));
        AdViewHelper.setupClickArea(activity, adDisplayModel, this, this.splashContainer, createClickListener(adDisplayModel, adInfo));
    }

    private void addLogoView(Activity activity, View mTencentLogo) {
        if (mTencentLogo == null) {
            return;
        }
        if (model.adType == 324) {
            //third party config
            if (viewConfig != null && !viewConfig.showAppLogo) {
                return;
            }
        }
        ViewGroup layout = (ViewGroup) findViewById(R.id.bottomContainer);
        LogoFloatView logoFloatView = super.createLogoView(activity, mTencentLogo);
        // Switches the tag text to the video variant.
        logoFloatView.setVideo(true);
        layout.addView(logoFloatView);
    }

    // 视频播放完后发送媒体按键事件
    private void sendMediaKeyEvents() {
        if (!musicWasActive) {
            return;
        }
        // A full key press is an ACTION_DOWN followed by an ACTION_UP, each sent as an ordered
        // ACTION_MEDIA_BUTTON broadcast; here the key is play.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MEDIA_PLAY);
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
        getContext().sendOrderedBroadcast(downIntent, null);

        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PLAY);
        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        getContext().sendOrderedBroadcast(upIntent, null);
    }

    private void pauseMusicIfActive() {
        // Below API 11 music is left alone and musicWasActive stays false.
        if (SystemVersion.getSdkVersion() < 11) {
            return;
        }
        // The AudioManager is fetched once and reused.
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(
                    Context.AUDIO_SERVICE);
        }
        if (audioManager.isMusicActive()) {
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_MEDIA_PAUSE);
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            getContext().sendOrderedBroadcast(downIntent, null);

            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_MEDIA_PAUSE);
            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            getContext().sendOrderedBroadcast(upIntent, null);

            musicWasActive = true;
        }
    }

    private OnClickListener createClickListener(final AdDisplayModel dataModel, final AdActionHandler adInfo) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                ADLog.info("ClickTest", "ClickingVideo:" + model.adType);
                if (dataModel.adType == 324) {
                    // viewConfig is non-null here because setMetaData builds it for type 324
                    // before this listener is created. viewId wins over jumpUrl, and with neither
                    // set the click is ignored and the ad stays. Unlike the image splash,
                    // onADClicked is called before reportClick.
                    if (viewConfig.viewId > 0) {
                        listener.setViewId(viewConfig.viewId);
                        listener.onADClicked();
                        AdReportUtil.reportClick(dataModel.reportData, new ClickDataModel());
                        dismissAd();
                    } else if (!TextUtils.isEmpty(viewConfig.jumpUrl)) {
                        listener.setJumpUrl(viewConfig.jumpUrl);
                        listener.onADClicked();
                        AdReportUtil.reportClick(dataModel.reportData, new ClickDataModel());
                        dismissAd();
                    }
                } else {
                    adInfo.onAdClicked(dataModel);
                    dismissAd();
                }
            }
        };
    }

}

/*
 * Shows one native unified ad as a video card. setData fills the text, the call-to-action button
 * and the icon, sizes the content area from the ad's picture dimensions once layout is known,
 * loads the cover, and then preloads the video and binds it to the media view. The cover stays
 * visible until playback starts and is then hidden, and finished playback restarts the video.
 * setCloseView places a corner close control in the content area and must run before
 * setMixADEventListener, which wires that control to the listener and to negative feedback. Sizing
 * and video binding are deferred, so they happen after setData returns.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.tg.cfg.VideoOption;
import com.qq.e.tg.nativ.MediaView;
import com.qq.e.tg.nativ.NativeADMediaListener;
import com.qq.e.tg.nativ.NativeUnifiedADData;
import com.qq.e.tg.nativ.VideoPreloadListener;

import adcore.AdEventListener;
import com.tencent.belnonor.R;

import service.ServiceLocator;
import imageapi.ImageLoader;
import adview.Refreshable;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class GDTVideoStyle
    extends LinearLayout
    implements Refreshable {
    /**
     * Looked up by setData; the video is bound to it only after the ad's video has been cached.
     */
    private MediaView mediaView;
    private ImageView coverImage;
    private NativeUnifiedADData adData; // 拉取的广告实例

    /**
     * Source picture size taken from the ad and kept in fields so the layout callback can read it;
     * both values must be positive for the cover to be sized and loaded.
     */
    private int pictureHeight;
    private int pictureWidth;


    /**
     * Created on the constructing thread, so work posted here runs on that thread's looper after
     * the current call returns.
     */
    private Handler handler = new Handler();


    public GDTVideoStyle(Context context) {
        super(context);
    }

    public GDTVideoStyle(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public GDTVideoStyle(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
    }

    /**
     * Package-private, set through setCloseView and dereferenced by setMixADEventListener, so
     * setCloseView has to come first.
     */
    CornerView closeView;

    /**
     * A null listener leaves the close control without a click handler. On click the listener is
     * told first, then the ad stored by setData gets negative feedback, so setData must have run
     * before the first click.
     */
    public void setMixADEventListener(final AdEventListener listener) {
        if (listener != null) {
            closeView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCloseClicked(v);
                    adData.negativeFeedback();
                }
            });
        }
    }


    /**
     * Must be called after the layout holding these ids is inflated, since each view is looked up
     * by id and used without a null check.
     */
    public void setData(final NativeUnifiedADData adData) {
        this.adData = adData;
        TextView tvDescription = (TextView) findViewById(
            R.id.primaryText);
        tvDescription.setText(adData.getDesc());

        TextView tvTitle = (TextView) findViewById(
            R.id.secondaryText);
        tvTitle.setText(adData.getTitle());

        ADBtn btn = (ADBtn) findViewById(
            R.id.adButton);
        btn.setNativeUnifiedADData(adData);


        // Fetched once and captured as final so the layout callback can reuse it for the cover.
        final ImageLoader loader = ServiceLocator.get(ImageLoader.class);

        ImageView ivLogo = (ImageView) findViewById(
            R.id.icon);
        loader.load(Uri.parse(adData.getIconUrl())).resize(-1, -1).configure().build().into(
            ivLogo);

        mediaView = (MediaView) findViewById(R.id.mediaView);
        coverImage = (ImageView) findViewById(
            R.id.coverImage);  // 封面大图，视频开始播放后隐藏


        final String imgUrl = adData.getImgUrl();
        pictureHeight = adData.getPictureHeight();
        pictureWidth = adData.getPictureWidth();
        // With a missing or non-positive picture size no listener is added, so the cover image is
        // never loaded and the content area keeps its layout size.
        if (pictureHeight > 0 && pictureWidth > 0) {
            coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the sizing runs only on the first layout pass after
                    // registration.
                    coverImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int coverImageWidth = coverImage.getMeasuredWidth();
                    RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.contentLayout);
                    // Height follows the picture's aspect ratio at the measured width. Example: a
                    // measured width of 1080 with a 1280x720 picture gives 1080*720/1280 = 607.
                    int coverImageHeight = coverImageWidth * pictureHeight / pictureWidth;
                    rlContent.setLayoutParams(new LinearLayout.LayoutParams(coverImageWidth, coverImageHeight));
                    // 竖图时高度固定为 200dp
                    if (pictureWidth < pictureHeight) {
                        // Portrait pictures use a fixed height instead. Example: a 720x1280
                        // picture, if dpToPx returns 600, gives height 600 and width 600*720/1280
                        // = 337, while the content area spans the parent's width.
                        coverImageHeight = DisplayUtil.dpToPx(getContext(), 200.0F);
                        coverImageWidth = coverImageHeight * pictureWidth / pictureHeight;
                        rlContent.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                coverImageHeight));
                    }
                    // The cover is requested at the final computed size, after the content area's
                    // layout params have been set.
                    loader.load(Uri.parse(imgUrl)).resize(coverImageWidth, coverImageHeight).configure().build().into(
                            coverImage);

                }
            });

        }

        // Posted to a later message so preloading starts after setData returns; binding happens
        // only if onVideoCached fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adData.preloadVideo(new VideoPreloadListener() {
                    @Override
                    public void onVideoCached() {
                        // Muted autoplay with the SDK cover image, user controls on and the detail
                        // page off.
                        VideoOption.Builder builder = new VideoOption.Builder();
                        builder.setAutoPlayMuted(true);
                        builder.setNeedCoverImage(true);
                        builder.setEnableDetailPage(false);
                        builder.setEnableUserControl(true);
                        adData.bindMediaView(mediaView, builder.build(), new NativeADMediaListener() {
                            @Override
                            public void onVideoInit() {

                            }

                            @Override
                            public void onVideoLoading() {

                            }

                            @Override
                            public void onVideoReady() {

                            }

                            @Override
                            public void onVideoLoaded(int duration) {

                            }

                            @Override
                            public void onVideoStart() {
                                // Hides the static cover once playback begins so the two do not
                                // overlap.
                                coverImage.setVisibility(GONE);
                            }

                            @Override
                            public void onVideoPause() {

                            }

                            @Override
                            public void onVideoResume() {

                            }

                            @Override
                            public void onVideoCompleted() {
                                // Restarting on completion makes the video loop.
                                adData.startVideo();
                            }

                            @Override
                            public void onVideoStop() {

                            }

                            @Override
                            public void onVideoClicked() {

                            }

                            @Override
                            public void onVideoError(AdError adError) {

                            }
                        });
                    }

                    @Override
                    public void onVideoCacheFailed(int i, String s) {

                    }
                });
            }
        });
    }

    /**
     * Adds the view to contentLayout, pinned top-right with 5dp margins, and stores it for
     * setMixADEventListener.
     */
    public void setCloseView(CornerView cornerView) {
        this.closeView = cornerView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = DisplayUtil.dpToPx(getContext(), 5.0F);
        params.rightMargin = DisplayUtil.dpToPx(getContext(), 5.0F);
        RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.contentLayout);
        rlContent.addView(closeView, params);
    }


    @Override
    public void playCtaAnimation() {
        ADBtn btn = (ADBtn) findViewById(
            R.id.adButton);
        btn.refresh();
    }
}

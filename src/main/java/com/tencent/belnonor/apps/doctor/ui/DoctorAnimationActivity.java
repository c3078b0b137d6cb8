/*
 * Shows a semi-transparent full-screen pop-up that plays an intro animation from dr.json, pops in
 * a flip card, and then either flips the card to a task-specific back face or replaces it with a
 * coupon ad animation from coupon.json. Control runs from initData to initViews2, which posts
 * initLottieView and initCouponView to the decor view's message queue. The intro starts itself
 * from its bitmap fetcher, and its end listener calls showFlipAnimation. Both animation views
 * share bitmapCache, and backPressAllowed gates exits through the back key and outside taps.
 */
package com.tencent.belnonor.apps.doctor.ui;

import app.ui.util.FileStatsReporter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenAdHolder;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenLogic;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.utils.shortcut.ShortcutChecker;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.config.ConfigFileStorage;
import app.update.data.BusinessStreamUpdater;
import app.util4.CollectionUtils;
import network.NetworkChecker;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import usagereport.UsageReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.TextDelegate;

/**
 * The annotation matches the runtime check in initData, which finishes the activity below API
 * level 14.
 */
@TargetApi(14)
public class DoctorAnimationActivity extends PimBaseActivity {


    /**
     * Intent action for a launch from the doctor shortcut; initData reports a counter when the
     * launching intent carries it.
     */
    public static final String ACTION_DOCTOR_SHORTCUT_APK = "com.tencent.belnonor.action.FROM_DOCTOR_SHORTCUT";
    private static final String TAG = "DoctorAnimationActivity";


    //翻牌后显示时间
    public static final int DEFAULT_FLIP_DELAY = 2000;
    /**
     * showFlipAnimation passes the literals 350 and 2000 to startFlip, which equal this constant
     * and DEFAULT_FLIP_DELAY.
     */
    public static final int DEFAULT_FLIP_DURATION = 350;

    //弹入动画
    public static final int DEFAULT_POPUP_DURATION = 700;

    //显示优惠券信息后自动关闭
    public static final int DEFAULT_CLOSE_DELAY = 5000;


    /**
     * Content root, painted 0xb3000000 (alpha 179 of 255, about 70% black) and clickable, so taps
     * that no child consumes go to onBackPressed.
     */
    View rootView;
    FlipLayout flipLayout;
    PelbeRenLogic doctorLogic;
    AnimationDrawable backAnimation;
    /**
     * Set true when the card flip ends, or when the pop-in ends with no back face to show; until
     * then back presses and outside taps are ignored. Nothing on the coupon path sets it.
     */
    boolean backPressAllowed;
    /**
     * When non-null, its first entry replaces the summary as front text once the intro ends.
     */
    List<SpannableString> frontTips;

    private DoraemonAnimationView lottieView;

    /**
     * Parsed in initCouponView but attached to couponView only in showCouponView.
     */
    private CompositionFactory couponComposition;

    /**
     * shouldShowCoupon overwrites this right after the pop-in animation is started.
     */
    private boolean showCoupon = true;
    /**
     * Assigned by shouldShowCoupon; the coupon touch listener acts only while couponView is
     * visible, which showCouponView sets after shouldShowCoupon accepted this data.
     */
    private PelbeRenAdHolder couponData;
    private DoraemonAnimationView couponView;
    /**
     * Shared by both bitmap fetchers and keyed by asset id alone, so an id used in both
     * compositions resolves to whichever bitmap was cached first.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Guards the single playAnimation call made from the intro bitmap fetcher.
     */
    private boolean introPlayStarted = false;

    @Override
    protected void initData() {

        // Both early exits finish before initViews2 runs, so doctorLogic stays null;
        // readJumpFromIntent checks for that.
        if (Build.VERSION.SDK_INT < 14) {
            finish();
            return;
        }
        // The same enter/exit pair is applied on every finish in this class, so opening and
        // closing use matching transitions.
        overridePendingTransition(R.anim.doctor_desktop_enter_anim, R.anim.doctor_desktop_exit_anim);

        AnimatorScaleHelper.enableAnimatorDurationScale();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        if (ACTION_DOCTOR_SHORTCUT_APK.equals(intent.getAction())) {
            SoftUseUploadController.reportCount(37977, false);
        }
        boolean isFromShorcut = false;
        // Reading extras can throw if the bundle cannot be unparcelled; the catch keeps the
        // default false.
        try {
            isFromShorcut = intent.getBooleanExtra("key_come_from_shortcut", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFromShorcut) {
            SoftUseUploadController.reportCount(31915, false);
        }
        SoftUseUploadController.reportCount(30536, false);
        FileStatsReporter.reportFileFlags();
        // Views are built only after every launch counter has been reported.
        initViews2();
        UsageReporter.reportUsage(DoctorAnimationActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoftUseUploadController.reportCount(30656, false);
        SoftUseUploadController.reportCount(31873, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ToastController.release();
    }


    /**
     * Inflates the layout, creates the logic object, and defers animation-view setup to a posted
     * runnable; the root view doubles as the outside-tap close target.
     */
    private void initViews2() {
        setContentView(R.layout.activity_doctor_desktop_animation);
        doctorLogic = new PelbeRenLogic(this);
        // Requested before any view needs the ad, so the data can be ready by the time
        // shouldShowCoupon asks for it.
        doctorLogic.refreshAd();

        flipLayout = findViewById(R.id.flip);
        // A hardware layer keeps the scale and flip animations on this view from redrawing its
        // children every frame.
        flipLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Runs on a later pass of the main loop, after setContentView has returned; the summary
        // becomes the card's initial front text.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                initLottieView();
                initCouponView();
                SpannableString summary = doctorLogic.getSummary();
                flipLayout.setFrontTips1(summary);
            }
        });

        rootView = findViewById(android.R.id.content);
        rootView.setBackgroundColor(0xb3000000);
        rootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Routed through onBackPressed so an outside tap obeys the same backPressAllowed gate as
        // the back key.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Wires the intro view. Loading dr.json makes the view request images from the fetcher, the
     * fetcher starts playback, and the end listener hands off to showFlipAnimation.
     */
    private void initLottieView() {
        lottieView = findViewById(R.id.activity_doctor_desktop_animation_lottie);
        // An empty listener still makes the view clickable, so taps on the animation are consumed
        // and never reach rootView's close handler.
        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i("TTTTT", "onAnimationStart lottie");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("TTTTT", "onAnimationEnd lottie");
                showFlipAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.i("TTTTT", "onAnimationCancel lottie");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Decodes each image once per asset id and caches it; a failed decode is not cached, so
        // the next request for that id decodes again.
        lottieView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                Bitmap bitmap;
                bitmap = bitmapCache.get(asset.getId());
                if (bitmap == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    // This fetcher decodes with inDensity 160, and the coupon fetcher uses 480.
                    options.inDensity = 160;
                    // In the activity period, images come from the 40434 subdirectory of the
                    // config storage dir instead of the APK assets; the composition below uses the
                    // same rule, so JSON and images always come from the same place.
                    if (DoctorUiUtil.isActivityPeriod()) {
                        String path = ConfigFileStorage.getStorageDir() + "40434" + File.separator + asset.getFileName();
                        bitmap = BitmapFactory.decodeFile(path, options);
                    } else {
                        InputStream imageStream = null;
                        try {
                            imageStream = getAssets().open(asset.getFileName());
                            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (imageStream != null) {
                                try {
                                    imageStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (bitmap != null) {
                        bitmapCache.put(asset.getId(), bitmap);
                    }
                    // Playback is started from the fetcher on the first cache miss, whether or not
                    // decoding succeeded. Later misses and cache hits never call it.
                    if (!introPlayStarted) {
                        // Set before playAnimation so that an image fetch triggered during
                        // playback cannot start it a second time.
                        introPlayStarted = true;
                        lottieView.playAnimation();
                    }
                }
                return bitmap;
            }
        });


        // A failure to open or parse the JSON is only logged; the view then has no composition,
        // and the flip card is never shown.
        if (DoctorUiUtil.isActivityPeriod()) {
            String path = ConfigFileStorage.getStorageDir() + "40434" + File.separator + "dr.json";
            InputStream InputStream = null;
            try {
                InputStream = new FileInputStream(path);
                CompositionFactory composition = CompositionFactory.Loader.fromInputStream(getResources(), InputStream);
                lottieView.setComposition(composition);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (InputStream != null) {
                    try {
                        InputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            InputStream InputStream = null;
            try {
                InputStream = getResources().getAssets().open("dr.json");
                if (InputStream != null) {
                    CompositionFactory composition = CompositionFactory.Loader.fromInputStream(getResources(), InputStream);
                    lottieView.setComposition(composition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (InputStream != null) {
                    try {
                        InputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wires the coupon view: touch handling for close and link layers, title text substitution,
     * image loading with a remote ad image, and pre-parsing coupon.json.
     */
    private void initCouponView() {
        couponView = findViewById(R.id.activity_doctor_desktop_animation_coupon);
        // Fires for every touch event, including the first down, so the first touch on the visible
        // coupon finishes the activity.
        couponView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view is gone until showCouponView, so touches before that do nothing.
                if (couponView.getVisibility() == View.VISIBLE) {
                    RectF closeRectF = couponView.getLayerBounds("active_close");
                    if (closeRectF != null && closeRectF.contains(event.getX(), event.getY())) {
                        finish();
                        overridePendingTransition(R.anim.doctor_desktop_enter_anim, R.anim.doctor_desktop_exit_anim);
                    } else {
                        RectF linkRectF = couponView.getLayerBounds("active_link");
                        if (linkRectF != null && linkRectF.contains(event.getX(), event.getY())) {
                            // Only a touch inside the active_link layer counts as an ad click; a
                            // touch anywhere else except the close layer still closes without a
                            // click.
                            couponData.adInfo.onAdClicked(couponData.displayModel);
                        }
                        finish();
                        overridePendingTransition(R.anim.doctor_desktop_enter_anim, R.anim.doctor_desktop_exit_anim);
                    }
                }
                // Returning false leaves the event to the view's own handling after this listener
                // has acted.
                return false;
            }
        });

        couponView.setAlignment(DoraemonAnimationView.Alignment.BOTTOM);
        // Only the trimmed key ad_title_text is replaced, with the ad title or an empty string
        // when the title is null; every other key is returned unchanged.
        couponView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String key) {
                String adtitle = "ad_title_text";
                if (adtitle.equals(key.trim())) {
                    return StringUtil.nullToEmpty(couponData.displayModel.title);
                }
                return key;
            }
        });
        // Local asset images are decoded and cached by id. The coupon_image_3 id is filled from
        // the remote ad image URL instead.
        couponView.setBitmapFetcher(new BitmapFetcher() {
            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {
                Bitmap bitmap;
                bitmap = bitmapCache.get(asset.getId());

                FileLog.logInfo(TAG, "bitmap:" + asset.getId() + ":" + asset.getFileName());

                String adImage = "coupon_image_3";
                if (bitmap == null) {
                    try {
                        // The id is compared ignoring case, but the cache is read and written
                        // under the exact lowercase key.
                        if (asset.getId().equalsIgnoreCase(adImage)) {
                            bitmap = bitmapCache.get(adImage);
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inScaled = true;
                            options.inDensity = 480;
                            InputStream imageStream = null;
                            try {
                                imageStream = couponView.getContext().getAssets().open(asset.getFileName());
                                bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            } finally {
                                if (imageStream != null) {
                                    try {
                                        imageStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (bitmap != null) {
                                bitmapCache.put(asset.getId(), bitmap);
                            }
                            return bitmap;
                        }

                        if (bitmap != null) {
                            return bitmap;
                        }

                        // the ad image is preloaded into the cache by the listener
                        Glide.with(AppContext.context).asBitmap().load(couponData.displayModel.imageUrl).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> dataSourceImageViewTarget, boolean b) {
                                // Returning false lets the failure reach the future, so get()
                                // throws and the outer catch logs it.
                                FileLog.logInfo(TAG, "预加载失败：" + couponData.displayModel.imageUrl);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                FileLog.logInfo(TAG, "预加载完成了：" + couponData.displayModel.imageUrl);
                                bitmapCache.put(adImage, resource);
                                return false;
                            }
                        }).submit().get();

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                return bitmap;
            }
        });

        // Only IOException is caught here; the parsed composition waits in couponComposition until
        // the coupon is shown.
        InputStream imageStream = null;
        try {
            imageStream = getResources().getAssets().open("coupon.json");
            if (imageStream != null) {
                couponComposition = CompositionFactory.Loader.fromInputStream(getResources(), imageStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty override replaces the base implementation, so this activity sets no status bar
     * colour of its own.
     */
    @Override
    protected void applyStatusBarColor() {

    }

    /**
     * Reports a counter and hides the entry point's red dot once the base class signals that UI
     * setup is done.
     */
    @Override
    protected void onUIInitFinished() {
        SoftUseUploadController.reportCount(32015, true);
        PelbeRenRedDotHandler.hideRedDot(this);
    }

    /**
     * Called when the intro ends. It pops the card in with a bounce, then shows either the coupon
     * or the card's back face, and arms an auto-close when there is no coupon.
     */
    private void showFlipAnimation() {

        if (frontTips != null) {
            flipLayout.setFrontTips1(frontTips.get(0));
        }
        flipLayout.setButtonVisibility(true);
        // hasBackImageUrl is read at click time, so it reflects the back face chosen when the
        // pop-in ended.
        flipLayout.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorLogic.jumpToBelnoNor(DoctorAnimationActivity.this);
                if (hasBackImageUrl) {
                    SoftUseUploadController.reportCount(33911, false);
                }
            }
        });
        flipLayout.setCallback(new FlipLayout.FlipListener() {
            @Override
            public void onFlipStart() {
            }

            @Override
            public void onFlipEnd() {
                backPressAllowed = true;
            }
        });
        // Both axes scale from 0 to 1 together, growing the card from its pivot.
        PropertyValuesHolder kx = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
        PropertyValuesHolder ky = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);

        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(flipLayout, kx, ky);
        anim.setInterpolator(new DoctorBounceInterpolator());
        // Equals DEFAULT_POPUP_DURATION.
        anim.setDuration(700);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i("TTTTT", "onAnimationStart flip");
                flipLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // showCoupon was set by shouldShowCoupon just after start(), before this end
                // callback runs.
                if (showCoupon) {
                    // Storing the show time here feeds the 24-hour limit in shouldShowCoupon.
                    SharedPrefsSettings.getInstance().putLong("LAST_TIME_SHOW_DSK_DOCTOR_COUPON", System.currentTimeMillis());
                    showCouponView();
                } else {
                    List<SpannableString> list = doctorLogic.getItems();
                    Log.i(TAG, "mPelbeRenLogic.getPelbeRenProblem: " + doctorLogic.getTaskId());
                    if (doctorLogic.getTaskId() == 111) {
                        reportCheckedFileType();
                    }
                    boolean adpushinit = SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true);
                    // At least two items are needed, giving the back text and the button text;
                    // otherwise no flip happens and exit is allowed at once.
                    if (list != null && list.size() >= 2 && adpushinit) {
                        flipLayout.setBackTips1(list.get(0));
                        flipLayout.setButtonText(list.get(1));
                        // With 4 or more items, item 3 is an image passed as a string. With
                        // exactly 3, item 2 is a file path for the back drawable, or the task-id
                        // drawable if it is empty. With 2, the task-id drawable is used.
                        if (list.size() > 2) {
                            if (list.size() > 3) {
                                flipLayout.getBackView().setImageView(list.get(3).toString());
                            } else {
                                SpannableString backHint = list.get(2);
                                if (TextUtils.isEmpty(backHint)) {
                                    setBackImage(doctorLogic.getTaskId());
                                } else {
                                    hasBackImageUrl = true;
                                    flipLayout.setDialogBackDrawable2(DoctorUiUtil.loadDrawableFromFile(backHint.toString()));
                                }
                            }
                        } else {
                            setBackImage(doctorLogic.getTaskId());
                        }
                        // 350 ms flip duration, with the 2000 ms value as the delay passed to the
                        // flip.
                        flipLayout.startFlip(350, 2000);
                    } else
                        backPressAllowed = true;
                }
            }
        });
        // The close button ends the activity immediately, regardless of backPressAllowed.
        flipLayout.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.doctor_desktop_enter_anim, R.anim.doctor_desktop_exit_anim);
            }
        });
        anim.start();

        // Without a coupon, the activity closes 5000 ms after the pop-in starts, whether or not
        // the flip has finished. With a coupon there is no timer, and couponView's touch listener
        // closes it.
        if (!shouldShowCoupon()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.doctor_desktop_enter_anim, R.anim.doctor_desktop_exit_anim);
                }
            }, DEFAULT_CLOSE_DELAY);
        }
    }

    /**
     * Loads couponData and decides the coupon path. The push switch must be on (default true), the
     * ad, its info and its display model must all be present, and more than 86,400,000 ms must
     * have passed since the last show. For example, a coupon shown 23 hours ago gives false; the
     * default of 0 passes on a first launch.
     */
    private boolean shouldShowCoupon() {
        long lastShowTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_SHOW_DSK_DOCTOR_COUPON", 0L);
        couponData = doctorLogic.getAdData();
        if (SharedPrefsSettings.getInstance().getBoolean("AD_PUSH_SWITCH", true) &&
                couponData != null && couponData.adInfo != null && couponData.displayModel != null &&
                System.currentTimeMillis() - lastShowTime > 24 * 60 * 60 * 1000) {
            showCoupon = true;
        } else {
            showCoupon = false;
        }
        return showCoupon;
    }

    /**
     * Reports the impression, then swaps the card and intro views out for the coupon view and
     * plays the composition parsed earlier; if parsing failed, couponComposition is null.
     */
    private void showCouponView() {
        couponData.adInfo.onAdShown(couponData.displayModel);

        flipLayout.setVisibility(View.GONE);
        lottieView.setVisibility(View.GONE);
        couponView.setVisibility(View.VISIBLE);
        couponView.setComposition(couponComposition);
        couponView.playAnimation();
    }

    /**
     * Set only when the back face came from a non-empty file path in item 2; it marks the button
     * click for an extra counter.
     */
    boolean hasBackImageUrl = false;

    /**
     * Maps task ids to back-face drawables: 103 permission, 104 risk, 105 to 107 and 109 contact,
     * 108 sms; any other id gets the surprise drawable.
     */
    public void setBackImage(int id) {
        switch (id) {
            case 103:
                flipLayout.setDialogBackDrawable(getResources().getDrawable(R.drawable.dr_anim_permission));
                break;
            case 104:
                flipLayout.setDialogBackDrawable(getResources().getDrawable(R.drawable.dr_anim_risk));
                break;
            case 105:
            case 106:
            case 107:
            case 109:
                flipLayout.setDialogBackDrawable(getResources().getDrawable(R.drawable.dr_anim_contact));
                break;
            case 108:
                flipLayout.setDialogBackDrawable(getResources().getDrawable(R.drawable.dr_anim_sms));
                break;
            default:
                flipLayout.setDialogBackDrawable(getResources().getDrawable(R.drawable.dr_anim_suprise));
        }
    }

    /**
     * Reached only for task 111. It reports one counter, then a second chosen by the type of the
     * first problem group; other types, or no groups, add nothing.
     */
    private void reportCheckedFileType() {
        SoftUseUploadController.reportCount(36629, false);
        if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectWechatProblems())) {
            FileGroup fileGroup = ProblemCollector.collectWechatProblems().get(0);
            switch (fileGroup.type) {
                case WECHAT_IMPORT_FILE:
                    SoftUseUploadController.reportCount(36633, false);
                    break;
                case RUBBISH_FILE:
                    SoftUseUploadController.reportCount(36631, false);
                    break;
            }
        }
    }

    /**
     * Drops the press until the flip or the no-back-face branch has set backPressAllowed.
     */
    @Override
    public void onBackPressed() {
        if (backPressAllowed) {
            super.onBackPressed();
        }
    }

    /**
     * Null when initData finished before initViews2.
     */
    void readJumpFromIntent() {
        if (doctorLogic != null)
            doctorLogic.dismiss();
    }

    /**
     * Dismisses the logic whenever the activity leaves the screen, not only when it finishes.
     */
    @Override
    protected void onStop() {
        super.onStop();
        readJumpFromIntent();
        if (backAnimation != null) {
            backAnimation.stop();
        }
    }

    /**
     * Runs the background work after the base teardown; the background command is sent only when
     * the network is up and the privacy dialog has been accepted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ObteRelUsageReporter.clearObteRel();
        ShortcutChecker.getInstance().checkShortcut();
        BusinessStreamUpdater.update();
        if (NetworkChecker.isNetworkAvailable(AppContext.context)
                && PrivacyDialogActivity.hasAllowed()) {
            BgCmdAccessor.sendCommandWithParam(4129, (Parcelable) null);
        }
    }
}

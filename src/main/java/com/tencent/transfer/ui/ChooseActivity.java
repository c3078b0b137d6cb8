/*
 * Runs the main choice screen, from which the user moves either to the pack flow or to the prepare
 * flow. On create it starts update, ad and upload checks and records the launch source. On each
 * resume it rebuilds the layout, top bar and red dot. A handler drives two step-by-step scroll
 * animations that move the layout's views a few pixels per message and, once a limit is reached,
 * log an event and start the next activity. A force-update intent opens its URL and closes the
 * screen instead.
 */
package com.tencent.transfer.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.NewPhoneCheckAccessor;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import com.tencent.transfer.services.dataprovider.media.dao.ApplicationManagerCache;
import com.tencent.transfer.tool.Constant;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.tool.SdCardHelper;
import com.tencent.transfer.tool.SMSPermissionForKitKat;
import com.tencent.transfer.tool.SdCardUtil;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.transfer.ui.bussiness.ImageAdLogic;
import com.tencent.transfer.ui.bussiness.ReadDataNumLogic;
import com.tencent.transfer.ui.bussiness.SoftUpdateLogic;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.transfer.ui.component.TopBar;
import exit.ExitHelper;
import com.tencent.belnonor.R;
import startup.StartupInitializer;
import com.tencent.transfer.sdk.access.IWifiNetworkLogic;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.wscl.common.util.UrlUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ChooseActivity extends BaseActivity {

    /**
     * Static nested class holding only a weak reference, so pending delayed messages do not keep a
     * destroyed activity alive; messages that arrive after it is collected are dropped.
     */
    private static final class MessageHandler extends Handler {
        private WeakReference<ChooseActivity> activityRef;

        MessageHandler(ChooseActivity activity) {
            this.activityRef = new WeakReference<ChooseActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            int left;
            int top;
            int right;
            int bottom;
            int imgLeft;
            int imgTop;
            int imgRight;
            int imgBottom;
            if (null == msg) {
                return;
            }
            ChooseActivity instance = activityRef.get();
            if (null == instance) {
                return;
            }
            // Message 1 scrolls the top part up out of view, message 2 grows the top part
            // downward, and message 3 only updates the red dot; each scroll frame posts the same
            // message again after scrollDelay ms until its end condition holds.
            switch (msg.what) {
                case 1:
                    // Clearing the queue first leaves exactly one frame pending after this one
                    // reposts, even if several triggers were queued; it also drops any pending
                    // message 3.
                    removeCallbacksAndMessages(null);
                    left = instance.topLayout.getLeft();
                    top = instance.topLayout.getTop();
                    right = instance.topLayout.getRight();
                    bottom = instance.topLayout.getBottom();

                    int left2 = instance.bottomLayout.getLeft();
                    int top2 = instance.bottomLayout.getTop();
                    int right2 = instance.bottomLayout.getRight();
                    int bottom2 = instance.bottomLayout.getBottom();
                    imgLeft = instance.bottomImage.getLeft();
                    imgTop = instance.bottomImage.getTop();
                    imgRight = instance.bottomImage.getRight();
                    imgBottom = instance.bottomImage.getBottom();
                    // Example with scrollOffset 0 and scrollStep 30: bottom 100 moves by 30, then
                    // 30, then 30, then the last 10, reaching 0; the next frame fails this test
                    // and opens the next screen.
                    if (bottom > instance.scrollOffset) {
                        instance.topBar.setVisibility(View.INVISIBLE);

                        int scroll1 = instance.scrollStep;
                        if ((bottom - instance.scrollOffset) < instance.scrollStep) {
                            scroll1 = bottom - instance.scrollOffset;
                        }

                        // The bottom image moves down at about 65% of the top layout's speed,
                        // truncated: a step of 30 gives 19.
                        int scroll2 = (int) (scroll1 * 0.65);

                        instance.scrollHandler.sendEmptyMessageDelayed(1, instance.scrollDelay);
                        // Positions are set directly with layout(), not through layout params, so
                        // they hold only until the views are laid out again, as happens when
                        // onResume inflates a new content view.
                        instance.topLayout.layout(left, top - scroll1, right, bottom - scroll1);
                        instance.bottomLayout.layout(left2, top2 - scroll1, right2, bottom2);
                        instance.bottomImage.layout(imgLeft, imgTop + scroll2, imgRight, imgBottom + scroll1);

                    } else {
                        // End of the upward scroll: opens the non-pack route and logs event 90039.
                        ChooseActivity.startNextActivity(instance, false);

                        SoftUseInfoUploadLogic.add(90039);
                    }
                    break;
                case 2:
                    removeCallbacksAndMessages(null);

                    int left1 = instance.topLayout.getLeft();
                    int top1 = instance.topLayout.getTop();
                    int right1 = instance.topLayout.getRight();
                    int bottom1 = instance.topLayout.getBottom();
                    imgLeft = instance.hintText.getLeft();
                    imgTop = instance.hintText.getTop();
                    imgRight = instance.hintText.getRight();
                    imgBottom = instance.hintText.getBottom();
                    int hoImgLeft = instance.hintImage.getLeft();
                    int hoImgTop = instance.hintImage.getTop();
                    int hoImgRight = instance.hintImage.getRight();
                    int hoImgBottom = instance.hintImage.getBottom();

                    int left3 = instance.bottomLayout.getLeft();
                    int top3 = instance.bottomLayout.getTop();
                    int right3 = instance.bottomLayout.getRight();
                    int bottom3 = instance.bottomLayout.getBottom();
                    // Example with scrollLimit 260 and scrollStep 40: bottom 200 grows by 40 to
                    // 240, then by the remaining 20 to 260, after which the next frame opens the
                    // pack screen.
                    if (bottom1 < instance.scrollLimit) {
                        instance.topBar.setVisibility(View.INVISIBLE);
                        // 每次滚动动画主体部分一直滚动
                        int scroll = instance.scrollStep;
                        if ((instance.scrollLimit - bottom1) < instance.scrollStep) {
                            scroll = instance.scrollLimit - bottom1;
                        }

                        instance.scrollHandler.sendEmptyMessageDelayed(2, instance.scrollDelay);
                        // The top layout and top image stretch downward while the hint text, hint
                        // image and bottom layout are shifted by the same amount, keeping their
                        // spacing.
                        instance.topLayout.layout(left1, top1, right1, bottom1 + scroll);
                        instance.topImage.layout(left1, top1, right1, bottom1 + scroll);
                        instance.hintText.layout(imgLeft, imgTop + scroll, imgRight, imgBottom
                                + scroll);
                        instance.hintImage.layout(hoImgLeft, hoImgTop + scroll, hoImgRight, hoImgBottom
                                + scroll);
                        instance.bottomLayout.layout(left3, top3 + scroll, right3, bottom3
                                + scroll);
                    } else {
                        // End of the downward scroll: opens the pack route and logs event 90038.
                        ChooseActivity.startNextActivity(instance, true);

                        SoftUseInfoUploadLogic.add(90038);
                    }
                    break;
                case 3:
                    // The red dot is only switched on here, never hidden.
                    if (ImageAdsCtrl.getSingleInstance().isShowRedDotOnMainUI()) {
                        instance.topBar.setRedDotVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static final String TAG = ChooseActivity.class.getSimpleName();
    /**
     * Static, so the launch source survives across instances of this activity; it is set in
     * onResume and cleared on back press.
     */
    private static boolean fromBelnonorSecure = false;

    @StringRes
    private int titleResId;

    private boolean fromWeSync;

    /**
     * Static and public, so the Wi-Fi state is saved at most once per process, however many times
     * this screen is created.
     */
    public static boolean wifiStateSaved = false;

    private TopBar topBar = null;

    private ImageView topImage = null;
    private ImageView bottomImage = null;

    RelativeLayout topLayout = null;
    RelativeLayout bottomLayout = null;

    private TextView hintText = null;
    private ImageView hintImage = null;

    /**
     * Pixels moved per animation frame; scrollStep and scrollLimit are package-visible while
     * scrollDelay and scrollOffset are private.
     */
    int scrollStep = 0;
    private int scrollDelay = 5;
    int scrollLimit = 0;
    private int scrollOffset = 0;

    private ReadDataNumLogic dataManager = null;

    private final View.OnClickListener clickListener = new LegacyCalendarAccessor(this);

    Handler scrollHandler = new MessageHandler(this);

    SdCardHelper sdCardHelper;

    /**
     * Shares the lazily created sdCardHelper with onResume, and starts it only while SdCardUtil
     * reports the card as enabled.
     */
    static void runSdCardHelper(ChooseActivity activity) {
        if (SdCardUtil.isEnabled(activity)) {
            if (null == activity.sdCardHelper) {
                activity.sdCardHelper = new SdCardHelper(activity);
            }
            activity.sdCardHelper.start();
        }
    }

    static void exitApp(ChooseActivity activity) {
        new ExitHelper().handleExit(activity);
    }

    @Override
    protected final void initViews() {
    }

    @Override
    protected final void initLogic() {
        SoftUpdateLogic checker = new SoftUpdateLogic(this);
        checker.softCheckUpdate(false);

        // The scroll handler is handed to ImageAdLogic together with its ad check.
        ImageAdLogic cacher = new ImageAdLogic(scrollHandler);
        cacher.checkWhetherHasAd();

        SoftUseInfoUploadLogic.upload(false);
        SoftUseInfoUploadLogic.uploadImportLog(false);

        // The default SMS setting is saved only on KitKat and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            new SMSPermissionForKitKat(this).saveDefaultSMS();
        }
    }

    @Override
    protected final void initData() {
        // Defaults are set before the intent is read, so a missing intent or a failure while
        // reading extras leaves the plain title and fromWeSync false.
        titleResId = R.string.choose_title;
        fromWeSync = false;
        Intent intent = getIntent();
        if (null != intent) {
            try {
                String source = intent.getStringExtra("jump_from_key");
                // An SDK launch is marked as processed; the WeSync product id switches the title
                // resource and enables the back button in onResume.
                if (!TextUtils.isEmpty(source) && source.equals("jump_from_sdk")) {
                        NewPhoneCheckAccessor.setSDKHasProcessed();
                }
                source = intent.getStringExtra("jump_product_id");
                if (!TextUtils.isEmpty(source) && source.equals("WeSync")) {
                    titleResId = R.string.choose_title_wesync;
                    fromWeSync = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dataManager = ReadDataNumLogic.getSingleInstance(getApplicationContext());
        dataManager.getMediaData();

        // The static flag is set before the save call, so even if saving fails later it is not
        // retried in this process.
        if (ChooseActivity.wifiStateSaved == false) {
            ChooseActivity.wifiStateSaved = true;
            IWifiNetworkLogic localDeviceMgr = LogicFactory.getInstance().getWifiNetworkLogic(getApplicationContext());
            localDeviceMgr.saveWifiState();
        }

        BackgroundServiceLogic backgroundAttacher = new BackgroundServiceLogic();
        backgroundAttacher.attachBackground(getApplicationContext(), null);

        StartupInitializer.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The content view is inflated again on every resume and all view fields are rebound,
        // which discards any positions an earlier scroll animation set.
        setContentView(R.layout.activity_choose);

        bottomImage = (ImageView) this.findViewById(R.id.choose_bottom_image);

        topImage = (ImageView) this.findViewById(R.id.choose_top_image);
        bottomImage.setOnClickListener(clickListener);
        topImage.setOnClickListener(clickListener);

        bottomLayout = (RelativeLayout) this.findViewById(R.id.choose_bottom_layout);
        topLayout = (RelativeLayout) this.findViewById(R.id.choose_top_layout);

        topLayout.setBackgroundColor(getResources().getColor(R.color.choose_top_background));

        hintText = (TextView) this.findViewById(R.id.choose_hint_text);
        hintImage = (ImageView) this.findViewById(R.id.choose_hint_image);

        Intent intent = getIntent();
        if (null != intent) {
            try {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    String source = bundle.getString("product_package");
                    // A launch naming "com.tencent.qqpimsecure" as product_package logs event
                    // 90040 the first time, tracked by a stored flag, and 90041 on every later
                    // launch.
                    if (null != source && "com.tencent.qqpimsecure".equals(source)) {
                        fromBelnonorSecure = true;
                        if (SharePrefUtil.getBoolean("key_is_first_jump_from_belnonor_secure", true)) {
                            // 首次跳转
                            SharePrefUtil.setBoolean("key_is_first_jump_from_belnonor_secure", false);
                            SoftUseInfoUploadLogic.add(90040);
                        } else {
                            // 再次跳转
                            SoftUseInfoUploadLogic.add(90041);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        topBar = (TopBar) this.findViewById(R.id.choose_top_bar);

        topBar.setLeftTitleTextId(titleResId, R.color.choose_title_color);
        // A back button is shown only when launched from that package or from WeSync; otherwise
        // the left button is hidden.
        if (fromBelnonorSecure || fromWeSync) {
            topBar.setLeftButton(true, new LeftClickListener(this),
                    R.drawable.choose_back);
        } else {
            topBar.setLeftButton(false, null);
        }

        topBar.setRightButton(true, clickListener, R.drawable.choose_right_button);
        topBar.setRightButtonText(R.string.moreTitle);
        File f = new File(Constant.SDCARD_SOFTWARE_DIR);

        // && binds tighter than ||, so the dot shows when the check flag is set and the software
        // folder holds at least one entry, or when the ad control asks for it, whatever the flag
        // says.
        if (SharePrefUtil.getBoolean("key_need_check_new_software", false) //
                && f.exists() //
                && f.isDirectory() //
                && null != f.list() //
                && f.list().length > 0 || ImageAdsCtrl.getSingleInstance().isShowRedDotOnMainUI()) {
            topBar.setRedDotVisibility(View.VISIBLE);
        } else if (SharePrefUtil.getBoolean("key_first_use", true)) {
            topBar.setRedDotVisibility(View.VISIBLE);
            SharePrefUtil.setBoolean("key_first_use", false);
        } else {
            topBar.setRedDotVisibility(View.INVISIBLE);
        }

        if (SdCardUtil.isEnabled(this)) {
            if (null == sdCardHelper) {
                sdCardHelper = new SdCardHelper(this);
            }
            // The dialog cannot be cancelled, so the user has to press its positive button.
            if (sdCardHelper.needShowDialog()) {
                int t = R.string.choose_dialog_message;
                int m = R.string.choose_dialog_button;
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                        this.getClass());
                builder.setTitleRes(R.string.choose_dialog_title).setMessageRes(t)
                        .setIconRes(R.drawable.choose_dialog_icon).setCancelable(false)
                        .setPositiveButtonRes(m, new CalendarAccessor(this));
                Dialog dialog = builder.create(8);
                // The dialog is not shown on a null result or while the activity is finishing.
                if (null != dialog && !isFinishing()) {
                    dialog.show();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // dataManager is a shared singleton, so its data is reset here when this screen is
        // destroyed.
        if (dataManager != null) {
            dataManager.resetData();
        }

        SoftUseInfoUploadLogic.uploadAfterAppExit(this);
        SoftUseInfoUploadLogic.uploadImportLog(false);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        handleForceUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before the check, because handleForceUpdate reads getIntent() and
        // would otherwise see the old intent.
        setIntent(intent);
        handleForceUpdate();
    }

    /**
     * Runs on every start and on each new intent; when the from_force_update flag is set the
     * screen always finishes, and a non-empty force_update_url is opened first.
     */
    private void handleForceUpdate() {
        Intent intent = getIntent();
        if (isForceUpdate(intent)) {
            String forceUpdateUrl = "";
            try {
                forceUpdateUrl = intent.getStringExtra("force_update_url");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (forceUpdateUrl != null && forceUpdateUrl.length() > 0) {

                UrlUtil.openUrl(forceUpdateUrl, this);
            }
            finish();
        }
    }

    /**
     * Returns false for a null intent or when reading the extra throws.
     */
    private static boolean isForceUpdate(Intent intent) {
        boolean rst = false;
        if (null != intent) {
            try {
                rst = intent.getBooleanExtra("from_force_update", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    @Override
    public void onBackPressed() {
        // The launch from that package clears its static flag and exits without clearing the
        // application cache or stopping the background service, which the other branch does first.
        if (fromBelnonorSecure) {
            fromBelnonorSecure = false;
            new ExitHelper().handleExit(this);
            finish();
        } else {
            ApplicationManagerCache.getInstance().clear();
            BackgroundServiceLogic backgroundAttacher = new BackgroundServiceLogic();
            backgroundAttacher.stopBackgroundService(this);
            new ExitHelper().handleExit(this);
            finish();
        }
    }

    /**
     * The pack route first resets five choose flags to false; the other route opens
     * BeforeResourcePackActivity when PathConfig.useResourcePack is set and PrepareActivity
     * otherwise.
     */
    static void startNextActivity(ChooseActivity activity, boolean toPack) {
        if (toPack) {
            SharePrefUtil.setBoolean("key_is_contact_choose", false);
            SharePrefUtil.setBoolean("key_is_sms_choose", false);
            SharePrefUtil.setBoolean("key_is_calllog_choose", false);
            SharePrefUtil.setBoolean("key_is_bookmark_choose", false);
            SharePrefUtil.setBoolean("key_is_calendar_choose", false);
            Intent intent = new Intent();
            intent.setClass(activity, PackActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent();
            if (PathConfig.useResourcePack) {
                intent.setClass(activity, BeforeResourcePackActivity.class);
            } else {
                intent.setClass(activity, PrepareActivity.class);
            }
            activity.startActivity(intent);
        }
    }

}

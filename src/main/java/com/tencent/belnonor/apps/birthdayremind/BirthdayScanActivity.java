/*
 * Runs a birthday-reminder scan screen. It plays a looping scan animation while birthday data is
 * synced, then shows constellation statistics for the birthdays that match local contacts and
 * moves on to the next screen. A login is required first; without one, the login flow runs and the
 * fetch starts from its callback. ScanHandler waits for three events in any order: the two-second
 * timer from startScanAnimation, the BirthdaySyncer callback and the ACTION_BIRTHDAY_SYNC local
 * broadcast. Once all three have arrived, dispatchResult runs on a background executor and picks
 * the success, failure or re-login path from resultCode, and cancelAnimations then stops the
 * animations and usually opens BirthdayConfirmActivity.
 */
package com.tencent.belnonor.apps.birthdayremind;

import common.display.StatusBarUtil2;

import app.ui.util.WeChatShare;

import login.LoginHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.store.BirthdayCardImage;
import app.store.BirthdayListLoader;

import constellation.ConstellationRes;
import constellation.ConstellationStats;

import app.birthday.sync.BirthdaySyncer;
import app.birthday.model.BirthdayData;

import account.AccountInfo2;

import app.AppContext;

import app.transfer.BackupItem;
import app.transfer.ContactDao;

import contact.vcard.ContactHelper;

import dao.DaoFactory;

import app.report2.SoftUseUploadController;

import executor.BackgroundExecutor;

import callback.ActivityCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 生日提醒扫描界面
 */
public class BirthdayScanActivity extends Activity {
    public static final String TAG = "BirthdayScanActivity";

    /**
     * What-codes handled by ScanHandler. The minimum-duration timer uses the bare literal 1, sent
     * from startScanAnimation. ON_RECOMMEND_LIST_GOT marks the BirthdaySyncer callback.
     */
    public static final int ON_RECOMMEND_LIST_GOT = 2;
    /**
     * Sent by BirthdayReceiver when the sync broadcast arrives.
     */
    public static final int ON_SYNC_BIRTHDAY_LIST_GOT = 3;

    /**
     * 广播内容
     */
    public static final String ACTION_BIRTHDAY_SYNC = "ACTION_BIRTHDAY_SYNC";
    /**
     * Boolean extra key read by BirthdayReceiver; a missing extra counts as false.
     */
    public static final String BIRTHDAY_SYNC_RESULT = "BIRTHDAY_SYNC_RESULT";

    /**
     * 扫描头像动画
     */
    private final static int portraitResIds[] = new int[]{
            R.drawable.birthday_scan_p1,
            R.drawable.birthday_scan_p2,
            R.drawable.birthday_scan_p3,
    };
    /**
     * True while finishScan's background task is dispatching the result. onBackPressed reads it on
     * the UI thread to refuse leaving at that point.
     */
    boolean processing;
    /**
     * Result of the last BirthdaySyncer run. dispatchResult sends -1 and 0 to the list-loading
     * path and -2 to re-login, and ignores any other value. A value of -2 also stops
     * cancelAnimations from opening the confirm screen.
     */
    int resultCode;

    LinearLayout portraitContainer;
    ScrollView scrollView;
    /**
     * These two views and their animators are replaced with new objects on every portrait cycle,
     * so they always refer to the views currently inside portraitContainer.
     */
    ImageView firstPortrait;
    ImageView secondPortrait;
    /**
     * Drives the portrait loop, because its end listener rebuilds the pair. onBackPressed also
     * checks whether it is running.
     */
    ObjectAnimator firstPortraitAnimator;
    ObjectAnimator secondPortraitAnimator;

    /**
     * 圆点扫描动画
     */
    ObjectAnimator spot1Animator;
    /**
     * Set before the spot animators are cancelled, so their end callbacks, which chain to the next
     * spot, stop the loop. animateSpots clears it.
     */
    boolean spotsCancelled;
    /**
     * 圆点轮廓旋转动画
     */
    ObjectAnimator circleAnimator;

    /**
     * Holds the activity only through a weak reference and collects the three scan events on the
     * main looper.
     */
    ScanHandler handler = new ScanHandler(this);
    BirthdayReceiver syncReceiver = new BirthdayReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_birthday_scan);

        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.activity_birthday_scan_topbar);
        topbar.setTitleText("生日提醒");
        topbar.setStyle(1);

        findViewById(R.id.activity_birthday_scan_btn1).
                setOnClickListener(buttonClickListener);
        findViewById(R.id.activity_birthday_scan_btn2).
                setOnClickListener(buttonClickListener);

        // Registered before fetchBirthdayInfo starts the sync service, so an ACTION_BIRTHDAY_SYNC
        // broadcast already has a receiver.
        registerSyncReceiver();
        if (AccountInfo2.getInstance().isLogined()) {
            // Posting to the decor view runs the fetch on a later pass of the UI message queue
            // rather than inside onCreate.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    fetchBirthdayInfo();
                }
            });
        } else {
            FileLog.logInfo(TAG, "to login in onCreate");

            // The callback receives the login activity. A null or finishing one ends the callback
            // with no fetch. Otherwise the login activity is closed with RESULT_OK and the fetch
            // starts on this activity's UI thread.
            LoginHelper.getInstance().login(this, 1, new ActivityCallback() {
                @Override
                public void run(Activity param) {
                    if (param == null || param.isFinishing()) {
                        return;
                    }
                    FileLog.logError(TAG, "Login ret activity:" + param.toString());
                    param.setResult(RESULT_OK);
                    param.finish();
                    BirthdayScanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchBirthdayInfo();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the same value passed to LoginHelper.login in onCreate. A cancelled
        // result closes this screen, because no fetch can run without an account.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void onBackPressed() {
        // Back is refused while the portrait loop runs or a result is being dispatched, so the
        // user cannot leave in the middle of a scan.
        if (firstPortraitAnimator.isRunning() || processing) {
            ToastUtil.showToastByResId(R.string.dialog_now_processing, Toast.LENGTH_SHORT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        FileLog.logError(TAG, "onDestroy");
        super.onDestroy();
        // Stops the chained animations so none restarts after destruction. The handler's pending
        // messages, including the two-second timer, are then dropped, so no new finishScan begins.
        cancelAnimations();
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(
                getApplicationContext()).unregisterReceiver(syncReceiver);
    }

    /**
     * Runs on the BackgroundExecutor thread from finishScan, not on the UI thread, so the handlers
     * it calls post their view updates with runOnUiThread.
     */
    void dispatchResult() {
        switch (resultCode) {
            case -1:
                handleGetFail();
                break;
            case 0:
                handleGetSuccess();
                break;
            case -2:
                handleAuthFail();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the scan animation, which also queues the 2-second timer, then the sync service and
     * BirthdaySyncer, whose callback posts ON_RECOMMEND_LIST_GOT. ScanHandler also needs the
     * ACTION_BIRTHDAY_SYNC broadcast. Calling this again after re-login rebuilds every animator
     * and queues a new timer.
     */
    private void fetchBirthdayInfo() {
        FileLog.logInfo(TAG, "getBirthdayInfoFromServer");
        startScanAnimation();

        SyncBirthdayIntentService.start(getApplicationContext());
        BirthdaySyncer syncer = new BirthdaySyncer();
        syncer.syncBirthdays(new BirthdaySyncer.SyncCallback() {
            @Override
            public void onSyncResult(int ret_) {
                BirthdayScanActivity.this.handler.sendEmptyMessage(ON_RECOMMEND_LIST_GOT);
                // Read later by dispatchResult and cancelAnimations once all three scan events
                // have arrived.
                BirthdayScanActivity.this.resultCode = ret_;
            }
        });
    }

    private void registerSyncReceiver() {
        FileLog.logError(TAG, "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BIRTHDAY_SYNC);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(syncReceiver, filter);
    }

    /**
     * Called on the background thread when resultCode is -2. If the callback gets a null activity,
     * this screen closes. Otherwise the login activity is closed and the whole scan restarts on
     * the UI thread.
     */
    private void handleAuthFail() {
        FileLog.logInfo(TAG, "onAuthFail");
        LoginHelper.getInstance().login(this, new ActivityCallback() {
            @Override
            public void run(Activity param) {
                if (null == param) {
                    finish();
                    return;
                }
                param.finish();
                BirthdayScanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchBirthdayInfo();
                    }
                });
            }
        });
    }

    /**
     * Failure takes the same path as success: whatever BirthdayListLoader has stored is loaded and
     * shown.
     */
    private void handleGetFail() {
        FileLog.logInfo(TAG, "onGetFail");
        handleGetSuccess();
    }

    /**
     * Runs on the background thread. It loads the stored birthdays, keeps those that match local
     * contacts, saves their localUniqueId values through saveScannedIds, and posts the
     * constellation statistics to the views. If the list is empty before or after filtering, it
     * opens BirthdayDisplayActivity and finishes. isFinishing() is then true, so cancelAnimations
     * does not open the confirm screen.
     */
    private void handleGetSuccess() {
        FileLog.logInfo(TAG, "onGetSuccess");
        ArrayList<BirthdayData> loadDatas = new BirthdayListLoader(getApplicationContext()).loadAll();
        if (loadDatas == null || loadDatas.isEmpty()) {
            FileLog.logError(TAG, "onGetSuccess empty");
            startActivity(new Intent(BirthdayScanActivity.this, BirthdayDisplayActivity.class));
            finish();
            return;
        }
        filterByContacts(loadDatas);
        if (loadDatas.isEmpty()) {
            FileLog.logError(TAG, "onGetSuccess filter empty");
            startActivity(new Intent(BirthdayScanActivity.this, BirthdayDisplayActivity.class));
            finish();
            return;
        }
        ArrayList<String> ids = new ArrayList<String>(loadDatas.size());
        for (BirthdayData item : loadDatas) {
            ids.add(item.localUniqueId);
        }
        SoftUseUploadController.reportCount(32774, false);
        new BirthdayListLoader(getApplicationContext()).saveScannedIds(ids);

        final ConstellationStats writer = new ConstellationStats(loadDatas);
        final String constellation = writer.getTopConstellation();
        final float[] percents = writer.getPercents();
        final String names[] = writer.getNames();
        final int indices[] = writer.getImageIndices();
        // Number of birthdays kept after filtering; for example, 40 loaded and 25 matched shows
        // 25.
        final int finalCount = ids.size();

        // Needs at least three entries in percents, names and indices from ConstellationStats, and each
        // index must be valid for ConstellationRes.IMAGES.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The top percentage fills both the headline and the first-place label. Each float
                // is shown as-is with a % suffix, so 12.5 becomes "12.5%".
                TextView percentTv = (TextView) findViewById(R.id.activity_birthday_scan_percent);
                percentTv.setText(percents[0] + "%");
                TextView constellationTv = (TextView) findViewById(R.id.activity_birthday_scan_constellation);
                constellationTv.setText(constellation);

                findViewById(R.id.activity_birthday_scan_tips).setVisibility(View.VISIBLE);
                TextView numTv = (TextView) findViewById(R.id.activity_birthday_scan_num);
                numTv.setText(Integer.toString(finalCount));
                findViewById(R.id.activity_birthday_scan_statistic).setVisibility(View.VISIBLE);

                ((ImageView) findViewById(R.id.activity_birthday_scan_champion_image)).
                        setImageResource(ConstellationRes.IMAGES[indices[0]]);
                ((ImageView) findViewById(R.id.activity_birthday_scan_second_place_image)).
                        setImageResource(ConstellationRes.IMAGES[indices[1]]);
                ((ImageView) findViewById(R.id.activity_birthday_scan_third_place_image)).
                        setImageResource(ConstellationRes.IMAGES[indices[2]]);

                ((TextView) findViewById(R.id.activity_birthday_scan_champion_constellation)).
                        setText(names[0]);
                ((TextView) findViewById(R.id.activity_birthday_scan_second_place_constellation)).
                        setText(names[1]);
                ((TextView) findViewById(R.id.activity_birthday_scan_third_place_constellation)).
                        setText(names[2]);

                ((TextView) findViewById(R.id.activity_birthday_scan_champion_percent)).
                        setText(percents[0] + "%");
                ((TextView) findViewById(R.id.activity_birthday_scan_second_place_percent)).
                        setText(percents[1] + "%");
                ((TextView) findViewById(R.id.activity_birthday_scan_third_place_percent)).
                        setText(percents[2] + "%");
            }
        });
    }

    /**
     * Keeps only birthdays whose phones include a number found among local contacts, and changes
     * items in place. Every item is removed when there are no contact ids, no contacts can be
     * read, or no contact has a phone number. Matching uses item.phones.contains on
     * ContactHelper's normalized numbers, with no further normalizing of item.phones.
     */
    private void filterByContacts(ArrayList<BirthdayData> items) {
        ContactDao cDao = DaoFactory.createDao(1);
        List<Integer> cIds = cDao.getAllEntityId(null, false);
        if (cIds == null || cIds.isEmpty()) {
            items.clear();
            return;
        }

        // queryBatch exists only on SYSContactDao, so the DAO from createDao(1) must be of that
        // type or this cast throws ClassCastException.
        List<BackupItem> contacts = ((SYSContactDao) cDao).queryBatch(cIds,
                BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
        if (contacts == null || contacts.isEmpty()) {
            items.clear();
            return;
        }
        // Once the numbers are collected, the id list and contact objects are no longer needed, so
        // they are emptied here.
        cIds.clear();
        ArrayList<String> numbers = new ArrayList<String>(contacts.size());
        for (BackupItem bItem : contacts) {
            numbers.addAll(ContactHelper.getNormalizedPhoneNumbers(bItem));
        }
        contacts.clear();
        if (numbers.isEmpty()) {
            items.clear();
            return;
        }

        // Drop items none of whose phones belongs to a local contact
        ArrayList<String> tmp = new ArrayList<String>(numbers.size());
        Iterator<BirthdayData> iterator = items.iterator();
        while (iterator.hasNext()) {
            BirthdayData item = iterator.next();
            // Items with no phones are kept: the loop skips them before any comparison.
            if (null == item.phones || item.phones.isEmpty()) {
                continue;
            }
            // tmp becomes the contact numbers that also appear in item.phones. If retainAll
            // removed something and nothing is left, there is no overlap. If it removed nothing,
            // every contact number is among the item's phones. For example, with contacts [A, B],
            // phones [C] leave [] and the item is dropped, while phones [B, C] leave [B] and it
            // stays.
            tmp.addAll(numbers);
            boolean changed = tmp.retainAll(item.phones);

            if (changed && tmp.isEmpty()) {
                iterator.remove();
            }
            // Emptied so the next item again starts from the full number list.
            tmp.clear();
        }
    }

    /**
     * btn1 goes straight to BirthdayConfirmActivity. btn2 rewrites the statistics card into a
     * share layout, renders it to a bitmap and shares it through WeChat.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_birthday_scan_btn1: {
                    SoftUseUploadController.reportCount(32776, false);
                    BirthdayScanActivity.this.startActivity(
                            new Intent(BirthdayScanActivity.this, BirthdayConfirmActivity.class));
                    BirthdayScanActivity.this.finish();
                    break;
                }
                case R.id.activity_birthday_scan_btn2: {
                    SoftUseUploadController.reportCount(32775, false);
                    if (WeChatShare.isWXAppInstalled()) {
                        View shareView = findViewById(R.id.activity_birthday_scan_share);

                        findViewById(R.id.activity_birthday_scan_tips00).setVisibility(View.GONE);
                        TextView percent = (TextView) BirthdayScanActivity.this.findViewById(R.id.activity_birthday_scan_percent);
                        // The percentage text is saved before its view is hidden and then placed
                        // in the num view, so the shared card shows the percentage where the count
                        // was.
                        CharSequence text = percent.getText();
                        percent.setVisibility(View.GONE);
                        findViewById(R.id.activity_birthday_scan_tips01).setVisibility(View.GONE);
                        findViewById(R.id.activity_birthday_scan_tips02).setVisibility(View.GONE);

                        TextView constellation = (TextView) BirthdayScanActivity.this.findViewById(R.id.activity_birthday_scan_constellation);
                        constellation.setTextSize(32);
                        ((TextView) findViewById(R.id.activity_birthday_scan_tips10)).setText("我身边的好友");

                        TextView num = (TextView) BirthdayScanActivity.this.findViewById(R.id.activity_birthday_scan_num);
                        num.setText(text);
                        num.setTextColor(0xfff5b09e);
                        ((TextView) findViewById(R.id.activity_birthday_scan_tips11)).setText("是");

                        // The card gets a white background, then is measured and laid out again at
                        // its current on-screen size with EXACTLY specs, so the drawing cache
                        // captures the text changes just made.
                        shareView.setBackgroundColor(Color.WHITE);
                        shareView.setDrawingCacheEnabled(true);
                        shareView.measure(View.MeasureSpec.makeMeasureSpec(shareView.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(shareView.getHeight(), View.MeasureSpec.EXACTLY));
                        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
                        shareView.buildDrawingCache();
                        BirthdayCardImage jpg = new BirthdayCardImage();
                        jpg.saveJpeg(shareView.getDrawingCache());
                        // The image is written by one BirthdayCardImage and its path is taken from
                        // a second instance, so both instances must report the same JPEG path.
                        WeChatShare.shareLocalImage(new BirthdayCardImage().getJpegPath());
                    } else {
                        Toast.makeText(AppContext.context, R.string.pack_contacts_wechat_not_installed, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Turns the ACTION_BIRTHDAY_SYNC broadcast into an ON_SYNC_BIRTHDAY_LIST_GOT message on the
     * activity's handler. The event is therefore counted on the same looper as the other two.
     */
    public class BirthdayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(ACTION_BIRTHDAY_SYNC)) {
                boolean isSuccess = intent.getBooleanExtra(BIRTHDAY_SYNC_RESULT, false);
                // arg1 is 1 on success and 0 on failure or when the extra is missing.
                int ret = isSuccess ? 1 : 0;
                Message msg = handler.obtainMessage();
                msg.what = ON_SYNC_BIRTHDAY_LIST_GOT;
                msg.arg1 = ret;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Each case sets its own flag and calls finishScan only when the other two flags are already
     * set, so the last of the three events, in any order, finishes the scan. A repeated message of
     * one kind only sets the same flag again. Once the weakly held activity has been collected,
     * messages are ignored.
     */
    private static class ScanHandler extends Handler {
        private final WeakReference<BirthdayScanActivity> activityRef;
        boolean timerDone;
        boolean recommendReady;
        boolean syncDone;

        public ScanHandler(BirthdayScanActivity activity) {
            this.activityRef = new WeakReference<BirthdayScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BirthdayScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            FileLog.logError(TAG, "handleMessage " + msg.what);
            // The flags are cleared in finishScan, so a restarted scan waits for all three events
            // again.
            switch (msg.what) {
                case 1:
                    timerDone = true;
                    if (recommendReady && syncDone) {
                        finishScan(activity);
                    }
                    break;
                case ON_RECOMMEND_LIST_GOT:
                    recommendReady = true;
                    if (timerDone && syncDone) {
                        finishScan(activity);
                    }
                    break;
                case ON_SYNC_BIRTHDAY_LIST_GOT:
                    syncDone = true;
                    if (timerDone && recommendReady) {
                        finishScan(activity);
                    }
                    break;
            }
        }

        /**
         * Result work runs on BackgroundExecutor. cancelAnimations is posted to the UI thread only
         * after dispatchResult returns, so any stats update posted by handleGetSuccess runs before
         * it. processing goes false right after that post, which can be before cancelAnimations
         * has run.
         */
        void finishScan(final BirthdayScanActivity activity) {
            timerDone = false;
            recommendReady = false;
            syncDone = false;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    activity.processing = true;
                    activity.dispatchResult();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.cancelAnimations();
                        }
                    });
                    activity.processing = false;
                }
            });
        }
    }

    /**
     * Builds every animator before any starts. The portrait pair starts inside animatePortrait,
     * and the circle and first spot start in startAnimators. The delayed message 1 sets the
     * minimum scan length: even if both sync results return at once, finishScan waits for 2000 ms.
     */
    void startScanAnimation() {
        FileLog.logError(TAG, "startScanAnimation");
        initCircleAnimator();
        animateSpots();
        animatePortrait();
        startAnimators();
        handler.sendEmptyMessageDelayed(1, 2000L);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void startAnimators() {
        circleAnimator.start();
        spot1Animator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void cancelAnimations() {
        FileLog.logInfo(TAG, "cancelAnimations");
        spotsCancelled = true;
        if (spot1Animator != null) {
            spot1Animator.cancel();
        }
        if (circleAnimator != null) {
            circleAnimator.cancel();
        }
        if (firstPortraitAnimator != null) {
            firstPortraitAnimator.cancel();
            firstPortraitAnimator.removeAllListeners();
        }
        // A successful or failed load reaches the confirm screen from here. A finishing activity,
        // for example after handleGetSuccess opened BirthdayDisplayActivity, or a -2 result that
        // is waiting for re-login, skips this step.
        if (!isFinishing() && resultCode != -2) {
            SoftUseUploadController.reportCount(32776, false);
            startActivity(new Intent(BirthdayScanActivity.this, BirthdayConfirmActivity.class));
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animatePortrait() {
        FileLog.logInfo(TAG, "animatePortrait");

        portraitContainer = (LinearLayout) findViewById(R.id.activity_scan_linearLayout);
        portraitContainer.setClickable(false);
        // Both touch listeners consume every event, so during the scan the user can neither scroll
        // nor tap the portrait strip.
        portraitContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scrollView = (ScrollView) findViewById(R.id.activity_scan_scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        firstPortrait = (ImageView) findViewById(R.id.activity_scan_img1);
        secondPortrait = (ImageView) findViewById(R.id.activity_scan_img2);
        // The height comes from the current layout. Scrolling to containerHeight - portraitHeight
        // shows the bottom portrait: a 600 px container with 200 px portraits scrolls to 400.
        final int portraitHeight = firstPortrait.getHeight();
        scrollView.scrollTo(0, portraitContainer.getHeight() - portraitHeight);

        // One PropertyValuesHolder is shared by every portrait animator, including those made in
        // later cycles, so each one moves its view from 0 down by the height read here.
        final PropertyValuesHolder translation =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, portraitHeight);
        firstPortrait.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        secondPortrait.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        firstPortraitAnimator = ObjectAnimator.ofPropertyValuesHolder(firstPortrait, translation);
        secondPortraitAnimator = ObjectAnimator.ofPropertyValuesHolder(secondPortrait, translation);
        firstPortraitAnimator.setStartDelay(500L);
        firstPortraitAnimator.setDuration(500L);

        final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            // Cycle counter starting at 1. Each rebuild gives the first view
            // portraitResIds[(i+1)%3] and the second view portraitResIds[i%3]: i=1 gives p3 then
            // p2, i=2 gives p1 then p3, and i=3 gives p2 then p1. The first image of one cycle
            // becomes the second image of the next.
            int portraitIndex = 1;

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                FileLog.logDebug(TAG, "onAnimationEnd " + portraitIndex);
                super.onAnimationEnd(animation);
                // The old views are removed and new ones built, which also drops their
                // translation. The new views reuse the layout ids, so findViewById still finds
                // them.
                portraitContainer.removeAllViews();
                firstPortraitAnimator.removeAllListeners();

                firstPortrait = new ImageView(getApplicationContext());
                firstPortrait.setId(R.id.activity_scan_img1);
                firstPortrait.setImageResource(portraitResIds[(portraitIndex + 1) % portraitResIds.length]);
                portraitContainer.addView(firstPortrait);

                secondPortrait = new ImageView(getApplicationContext());
                secondPortrait.setId(R.id.activity_scan_img2);
                secondPortrait.setImageResource(portraitResIds[portraitIndex % portraitResIds.length]);
                portraitContainer.addView(secondPortrait);
                portraitIndex++;

                firstPortraitAnimator = ObjectAnimator.ofPropertyValuesHolder(firstPortrait, translation);
                secondPortraitAnimator = ObjectAnimator.ofPropertyValuesHolder(secondPortrait, translation);
                firstPortraitAnimator.setStartDelay(500L);
                firstPortraitAnimator.setDuration(500L);
                secondPortraitAnimator.setDuration(500L);
                secondPortraitAnimator.setStartDelay(500L);
                // Only the first animator carries the listener, so there is one rebuild per cycle.
                // Both animators have the same delay and duration and so end together.
                firstPortraitAnimator.addListener(this);
                firstPortraitAnimator.start();
                secondPortraitAnimator.start();
            }
        };

        // Cleared first so this listener is attached exactly once.
        firstPortraitAnimator.removeAllListeners();
        firstPortraitAnimator.addListener(listener);
        secondPortraitAnimator.setDuration(500L);
        secondPortraitAnimator.setStartDelay(500L);
        firstPortraitAnimator.start();
        secondPortraitAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateSpots() {
        spotsCancelled = false;
        final ImageView spot1 = (ImageView) findViewById(R.id.activity_scan_spot1);
        final ImageView spot2 = (ImageView) findViewById(R.id.activity_scan_spot2);
        final ImageView spot3 = (ImageView) findViewById(R.id.activity_scan_spot3);

        // Five keyframes split each pulse into four equal steps by fraction: grow to 1.5, peak at
        // 1.7, shrink to 0, then hold at 0 for the last quarter. The decelerate interpolator bends
        // the timing of that curve.
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.5f, 1.7f, 0.0f, 0.0f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.5f, 1.7f, 0.0f, 0.0f);

        spot1Animator = ObjectAnimator.ofPropertyValuesHolder(spot1, scaleX, scaleY);
        final ObjectAnimator spot2Animator =
                ObjectAnimator.ofPropertyValuesHolder(spot2, scaleX, scaleY);
        final ObjectAnimator spot3Animator =
                ObjectAnimator.ofPropertyValuesHolder(spot3, scaleX, scaleY);

        spot1Animator.setDuration(500);
        spot1Animator.setInterpolator(new DecelerateInterpolator(1));
        spot1Animator.setStartDelay(300);
        // Each spot becomes visible when its pulse starts. Nothing hides it again, but since its
        // scale is 0 at the start and end of each pulse, it cannot be seen between pulses.
        spot1Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                spot1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!spotsCancelled) {
                    spot2Animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                spot2Animator.cancel();
                spot3Animator.cancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        spot2Animator.setDuration(500);
        spot2Animator.setInterpolator(new DecelerateInterpolator(1));
        spot2Animator.setStartDelay(300);
        spot2Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                spot2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!spotsCancelled) {
                    spot3Animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        spot3Animator.setDuration(500);
        spot3Animator.setInterpolator(new DecelerateInterpolator(1));
        spot3Animator.setStartDelay(300);
        spot3Animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                spot3.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!spotsCancelled) {
                    spot1Animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initCircleAnimator() {
        final ImageView circle = (ImageView) findViewById(R.id.activity_scan_circle);
        final PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 359.0f);
        circleAnimator = ObjectAnimator.ofPropertyValuesHolder(circle, rotation);
        circleAnimator.setDuration(3000);
        circleAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        circleAnimator.setRepeatMode(ValueAnimator.RESTART);
    }
}

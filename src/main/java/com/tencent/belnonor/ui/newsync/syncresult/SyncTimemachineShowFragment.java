/*
 * Shows a sync-result screen that plays one of several animation assets summarising the user's
 * time-machine records, then sends message 6 to its SyncHandler. newInstance2 stores the handler
 * and the record list, and the first three records become text overrides keyed by animation layer
 * text. onCreateView registers with EventBus and calls setUpAnimation, which picks the asset from
 * the record count, VIP level and a per-account last-shown time, then wires touch, text and bitmap
 * hooks before playing. Message 6 goes out after the animation ends, for every asset but the
 * guidance one, after a tap on either guidance layer, or from a sticky CallbackHolder event. The
 * list must be set before onCreateView, since asset choice and text read it there.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import model.CallbackHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uilib.doraemon.BitmapFetcher;
import uilib.doraemon.CompositionFactory;
import uilib.doraemon.DoraemonAnimationView;
import uilib.doraemon.ImageAsset;
import uilib.doraemon.TextDelegate;

import app.report2.SoftUseUploadController;

import com.tencent.belnonor.ui.newsync.SyncBaseFragment.SyncHandler;

import account.AccountInfo2;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;
import prefs.SharedPrefsSettings;
import app.service.ServiceRegistry;
import app.activity.ActivityCallback;

public class SyncTimemachineShowFragment extends Fragment {

    private static final String LOG_TAG = "SyncTimemachineShowFragment";
    private LayoutInflater inflater;
    private Activity activity;
    // 这个可以换表现的效果值得是哪个动画
    private String animationFile;
    /**
     * False only when the VIP guidance asset was chosen; when true, each animation end posts
     * message 6 after one second.
     */
    private boolean replayAnimation;

    private DoraemonAnimationView animationView;

    /**
     * Stays null if the chosen asset cannot be opened; whatever value it holds is passed to the
     * view regardless.
     */
    private CompositionFactory composition;

    /**
     * Holds the entries passed to updateVersionInfos; its size drives asset selection, and the
     * text delegate falls back to it for keys not yet in textOverrides.
     */
    private List<TimeMachineVersionInfo> versionInfos = new ArrayList<TimeMachineVersionInfo>();
    /**
     * Decoded animation images keyed by ImageAsset id, filled lazily by the bitmap fetcher so each
     * image is decoded once per fragment.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Bound to the Looper of the thread that constructs the fragment; it holds the fragment
     * weakly, so queued or delayed messages do not keep it alive.
     */
    private final Handler handler = new TimeMachineHandler(this);

    // 通信组件
    private SyncHandler callback = null;

    /**
     * Maps layer text keys such as ad_number_text_1 to the string to draw, filled by
     * updateVersionInfos and lazily by the text delegate. The key for the second record's number
     * carries a trailing space, and every writer and reader uses that exact spelling.
     */
    private HashMap<String, String> textOverrides = new HashMap<>();

    /**
     * Asset file names opened from the app assets; the chosen one is loaded as the animation
     * composition.
     */
    private String timemachine3File = "timemachine3.json";
    private String timemachine2File = "timemachine2.json";
    private String timemachine1File = "timemachine1.json";
    private String timemachineMoreThanFile = "timemachinemorethan.json";
    private String timeVipGuidanceFile = "timevipguidance.json";

    /**
     * Set to true by markLoaded, by message 6 in the inner handler and through onEvent.
     */
    boolean dataLoaded = false;

    /**
     * Set by a tap on the upgrade layer and consumed by the next onResume.
     */
    private boolean pendingUpdate;



    /**
     * Passes the record list straight to updateVersionInfos, so the overrides exist before the
     * view is created. The arguments bundle is empty, so the handler and list live only in fields
     * and are not restored if the system recreates the fragment.
     */
    public static SyncTimemachineShowFragment newInstance2(SyncHandler handler, List<TimeMachineVersionInfo> infos) {
        FileLog.logInfo(LOG_TAG, "SyncResultFragment newInstance()");
        SyncTimemachineShowFragment fragment = new SyncTimemachineShowFragment();
        fragment.setCallback(handler);
        fragment.updateVersionInfos(infos);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the held list; a null or empty input leaves it empty and writes no overrides.
     * textOverrides is not cleared, so keys written by an earlier call remain until overwritten.
     * Entry 0 always gets the fixed date text, and entries 1 and 2 get their timestamps formatted
     * as month, day and time; a list of two sets the _1 and _2 keys and leaves _3 untouched.
     */
    public void updateVersionInfos(List<TimeMachineVersionInfo> versionInfos) {

        this.versionInfos.clear();

        if (versionInfos != null && versionInfos.size() > 0) {

            TimeMachineVersionInfo info1 = versionInfos.get(0);

            textOverrides.put("ad_number_text_1", String.valueOf(info1.getContactCount()));
            textOverrides.put("ad_contact_text_1", formatContactLabel(String.valueOf(info1.getContactCount())));
            textOverrides.put("ad_phone_text_1", info1.getModel());
            textOverrides.put("ad_date_text_1",   "刚刚 最新记录");

            if (versionInfos.size() > 1) {
                TimeMachineVersionInfo info2 = versionInfos.get(1);
                FileLog.logInfo(LOG_TAG, "ad_number_text_2  : " + String.valueOf(info2.getContactCount()));
                textOverrides.put("ad_number_text_2 ", String.valueOf(info2.getContactCount()));
                textOverrides.put("ad_contact_text_2", formatContactLabel(String.valueOf(info2.getContactCount())));
                textOverrides.put("ad_phone_text_2", info2.getModel());
                // getTimestamp is treated as seconds; the 1000L literal makes the multiplication
                // long, so it cannot overflow int range.
                String date = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(info2.getTimestamp() * 1000L));
                textOverrides.put("ad_date_text_2",  date);


                if (versionInfos.size() > 2) {

                    TimeMachineVersionInfo info3 = versionInfos.get(2);

                    textOverrides.put("ad_number_text_3", String.valueOf(info3.getContactCount()));
                    textOverrides.put("ad_contact_text_3", formatContactLabel(String.valueOf(info3.getContactCount())));
                    textOverrides.put("ad_phone_text_3", info3.getModel());
                    String date3 = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(info3.getTimestamp() * 1000L));
                    textOverrides.put("ad_date_text_3",  date3);

                }

            }

            // All entries are kept, not just the first three, because the count decides which
            // asset plays.
            this.versionInfos.addAll(versionInfos);
        }

    }

    /**
     * 根据记录条数和会员状态选择要播放的动画文件
     */
    private String resolveAnimationFile() {



        // Reports every call, and separately calls with ten or more records, to the usage counter.
        SoftUseUploadController.reportCount(36399, false);
        if (versionInfos.size() >= 10) {
            // 超过10次
            SoftUseUploadController.reportCount(36400, false);
        }
        // The last time the VIP guidance was chosen is stored per account. The default of 0 means
        // never shown, so the elapsed time far exceeds the 30-day window and a first qualifying
        // normal user always gets the guidance.
        String key = "SYNC_TIMEMACHINE_HAD_SHOW_VIP" + AccountInfo2.getInstance().getAccount();
        long time = SharedPrefsSettings.getInstance().getLong(key, 0);
        StorageInfo minfo = StorageManager2.getInstance().getStorageInfo();



        // 非普通用户
        if (minfo != null && minfo.vipLevel != StorageInfo.VipLevel.NORMAL) {

            // 上报上报包年 包月（非！普通）用户下表现多少次选择哪个表现效果。
            SoftUseUploadController.reportStringParams(36401, false, String.valueOf(1), String.valueOf(versionInfos.size()), String.valueOf(System.currentTimeMillis() - time > APPROACH_DELAY));

            // Non-normal VIP levels never get the guidance asset.
            return selectFileForVipState(minfo);

        } else {

            // 上报普通用户下的表现多少次选择哪个表现效果
            SoftUseUploadController.reportStringParams(36401, false, String.valueOf(0), String.valueOf(versionInfos.size()), String.valueOf(System.currentTimeMillis() - time > APPROACH_DELAY));

            FileLog.logInfo(LOG_TAG, "是否大于30天:" + (System.currentTimeMillis() - time > APPROACH_DELAY) + "  mTimemachineList.size()：" + versionInfos.size() );

            // 普通用户：条件（时光机记录>=10 条并且距离上次引导超过30天）
            if (versionInfos.size() >= 10 && System.currentTimeMillis() - time > APPROACH_DELAY) {

                // Saves the current time before returning, so this account is not given the
                // guidance again for 30 days. Example: a normal user with 12 records last shown 31
                // days ago gets the guidance; one shown 10 days ago falls through and, with 12
                // records, gets the more-than asset.
                SharedPrefsSettings.getInstance().putLong(key, System.currentTimeMillis());

                SoftUseUploadController.reportCount(36395, false);

                return timeVipGuidanceFile;

            } else {

                return selectFileForVipState(minfo);
            }

        }





    }

    /**
     * Maps the record count to an asset: 1 gives timemachine1 and 2 gives timemachine2. A count of
     * 10 or more gives timemachine3 for non-normal VIPs and the more-than asset otherwise. Every
     * other count, including 0 and 3 to 9, gives timemachine3. A null StorageInfo counts as a
     * normal user.
     */
    private String selectFileForVipState(StorageInfo minfo) {

        if (versionInfos.size() == 1) {
            return timemachine1File;

        } else if (versionInfos.size() == 2) {

            return timemachine2File;
        } else if (versionInfos.size() >= 10) {


            if (minfo != null && minfo.vipLevel != StorageInfo.VipLevel.NORMAL) {

                return timemachine3File;

            } else {

                return timemachineMoreThanFile;

            }

        } else {

            return timemachine3File;

        }
    }



    /**
     * 相当于格式化界面上表现的欧联系人部分
     */
    private String formatContactLabel(String count) {
        // Emits three spaces per character of the count string, then the contact label; the
        // characters themselves are not used. Example: "128" yields nine spaces followed by 联系人.
        int length = count.length();
        StringBuilder ans = new StringBuilder();
        for (int i = 0; i < length; i++) {
            count.charAt(i);
            ans.append("   ");
        }
        ans.append("联系人");
        return ans.toString();
    }

    /**
     * 对于Fragment来说，暴露给外部的setter方法
     *
     * @param handler
     */
    public void setCallback(SyncHandler handler) {
        // A null handler is ignored, so an earlier callback stays in place.
        if (handler != null) {
            this.callback = handler;
        }
    }

    public void markLoaded() {
        this.dataLoaded = true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept for the inner handler's finishing check, and its inflater is the
        // one onCreateView uses instead of the inflater passed in.
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.inflater.inflate(R.layout.layout_sync_timemachine_and_recycle_tm_lottie, container, false);
        // EventBus rejects registering the same subscriber twice, hence the check; registering
        // also delivers any sticky CallbackHolder already posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        animationView = view.findViewById(R.id.animation_coupon);
        // Runs after animationView is found, since setUpAnimation configures that view.
        setUpAnimation();
        return view;
    }

    private void setUpAnimation() {

        animationFile = resolveAnimationFile();
        // Only the guidance asset waits for user taps; every other asset advances automatically
        // once it ends.
        if (animationFile.equals(timeVipGuidanceFile)) {

            replayAnimation = false;

        } else {
            replayAnimation = true;
        }

        animationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Records the time of every touch event on the view, wherever it lands.
                SharedPrefsSettings.getInstance().putLong("S_P_T_M_P_L_C_T", System.currentTimeMillis());
                // A null bounds result counts as a miss, and the don't-upgrade layer is checked
                // only when the upgrade layer missed.
                RectF updateRect = animationView.getLayerBounds("timevipupdate");
                if (updateRect != null && updateRect.contains(motionEvent.getX(), motionEvent.getY())) {
                    SoftUseUploadController.reportCount(36396, false);
                    // Leaving the screen through this event and coming back triggers onResume,
                    // which then sends message 6. The flag is reset there, so later onResume calls
                    // do not send it again.
                    pendingUpdate = true;
                    // Hands the upgrade flow to the ActivityCallback service; message 6 follows
                    // only when this fragment next resumes.
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.SYNC_TIMEMACHINE);
                } else {
                    RectF notUpdateRect = animationView.getLayerBounds("timevipdontupdate");
                    if (notUpdateRect != null && notUpdateRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        // 非VIP用户表现效果，点击不升级的时候
                        SoftUseUploadController.reportCount(36397, false);
                        // Advances at once through the inner handler rather than the callback, so
                        // the activity and added checks still apply.
                        handler.sendEmptyMessage(6);
                    }
                }

                // Returning false leaves the event unconsumed.
                return false;
            }
        });

        // Resolves each text the animation asks for: two fixed texts are blanked, known keys come
        // from textOverrides, missing record keys are built from versionInfos and cached, and
        // anything else is drawn unchanged.
        animationView.setTextDelegate(new TextDelegate() {
            @Override
            public String getText(String input) {

                if (input.equals("可随时在时光机恢复") || input.equals("已为你新增一条时光机记录")) {
                    return "";
                }

                String overrideText = textOverrides.get(input);
                FileLog.logInfo(LOG_TAG, "input:" + input + " :" + overrideText);
                if (overrideText != null) {
                    return overrideText;

                } else {
                    // Fallback for keys absent from textOverrides; each branch needs the record at
                    // its index and otherwise drops through to return the text unchanged.
                    if (input.equals("ad_number_text_1")) {

                        if (versionInfos.size() > 0) {

                            String changeTo = String.valueOf(versionInfos.get(0).getContactCount());
                            textOverrides.put("ad_number_text_1", changeTo);
                            return changeTo;
                        }

                    } else if (input.equals("ad_contact_text_1")) {

                        if (versionInfos.size() > 0) {

                            String changeTo = formatContactLabel(String.valueOf(versionInfos.get(0).getContactCount()));
                            textOverrides.put("ad_contact_text_1", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_phone_text_1")) {

                        if (versionInfos.size() > 0) {

                            String changeTo = versionInfos.get(0).getModel();
                            textOverrides.put("ad_phone_text_1", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_date_text_1")) {
                        // The first record's date text needs no record, so it is set even with an
                        // empty list.
                        textOverrides.put("ad_date_text_1", "刚刚 最新记录");
                        return "刚刚 最新记录";

                    } else if (input.equals("ad_number_text_2 ")) {

                        if (versionInfos.size() > 1) {

                            FileLog.logInfo(LOG_TAG, "imTimemachineList.size() > 1:");

                            String changeTo = String.valueOf(versionInfos.get(1).getContactCount());
                            textOverrides.put("ad_number_text_2 ", changeTo);
                            FileLog.logInfo(LOG_TAG, "ad_number_text_2 :" + changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_contact_text_2")) {

                        if (versionInfos.size() > 1) {

                            String changeTo = formatContactLabel(String.valueOf(versionInfos.get(1).getContactCount()));
                            textOverrides.put("ad_contact_text_2", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_phone_text_2")) {

                        if (versionInfos.size() > 1) {

                            String changeTo = versionInfos.get(1).getModel();
                            textOverrides.put("ad_phone_text_2", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_date_text_2")) {

                        if (versionInfos.size() > 1) {

                            String changeTo = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(versionInfos.get(1).getTimestamp() * 1000L));
                            textOverrides.put("ad_date_text_2", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_number_text_3")) {

                        if (versionInfos.size() > 2) {

                            String changeTo = String.valueOf(versionInfos.get(2).getContactCount());
                            textOverrides.put("ad_number_text_3", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_contact_text_3")) {

                        if (versionInfos.size() > 2) {

                            String changeTo = formatContactLabel(String.valueOf(versionInfos.get(2).getContactCount()));
                            textOverrides.put("ad_contact_text_3", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_phone_text_3")) {

                        if (versionInfos.size() > 2) {

                            String changeTo = versionInfos.get(2).getModel();
                            textOverrides.put("ad_phone_text_3", changeTo);
                            return changeTo;
                        }
                    } else if (input.equals("ad_date_text_3")) {
                        if (versionInfos.size() > 2) {

                            String changeTo = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(versionInfos.get(2).getTimestamp() * 1000L));
                            textOverrides.put("ad_date_text_3", changeTo);
                            return changeTo;
                        }
                    }

                    FileLog.logInfo(LOG_TAG, "input:" + input + " return input");

                    // Reached for texts that are not record keys and for record keys whose entry
                    // does not exist.
                    return input;

                }



            }

        });

        animationView.setBitmapFetcher(new BitmapFetcher() {

            @Override
            public Bitmap fetchBitmap(ImageAsset asset) {

                // Cache lookup by asset id; a miss decodes the file from the app assets.
                Bitmap bmp = bitmapCache.get(asset.getId());

                if (bmp == null) {

                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = true;
                        options.inDensity = 480;
                        InputStream inputStream = null ;
                        try {
                            inputStream = animationView.getContext().getAssets().open(asset.getFileName());
                            bmp = BitmapFactory.decodeStream(inputStream, null, options);
                        } catch (Throwable e){
                            e.printStackTrace();
                        } finally {
                            if (inputStream!= null){
                                try {
                                    inputStream.close();
                                } catch (IOException e){
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Only successful decodes are cached, so a failed image is retried on the
                        // next fetch and null is returned meanwhile.
                        if (bmp != null) {
                            bitmapCache.put(asset.getId(), bmp);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                return bmp;

            }
        });

        try {
            // An IOException while opening or parsing is logged and composition keeps its previous
            // value.
            InputStream inputStream = getResources().getAssets().open(animationFile);
            if (inputStream != null) {
                composition = CompositionFactory.Loader.fromInputStream(getResources(), inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        animationView.setComposition(composition);

        animationView.playAnimation();

        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                if (replayAnimation) {
                    // Posts message 6 one second after each non-guidance animation ends.
                    handler.sendEmptyMessageDelayed(6, 1000L);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Thirty days in milliseconds: 1000 × 60 × 60 × 24 × 30 = 2,592,000,000, which exceeds int
     * range, hence the long literals.
     */
    private final static long APPROACH_DELAY = 1000L * 60L * 60L * 24L * 30L;

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only the first.
        SoftUseUploadController.reportCount(34725, false);

        if (pendingUpdate) {
            pendingUpdate = false;
            handler.sendEmptyMessage(6);
        }

    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Removes every sticky event on the default bus, not only CallbackHolder, so a later
        // instance does not receive a stale one when it registers.
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }

    /**
     * Sticky and main-thread: a CallbackHolder posted before registration is still delivered, on
     * the UI thread. It forwards message 6 straight to the callback, skipping the inner handler's
     * activity and added checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder holder) {

        SoftUseUploadController.reportCount(36398, false);

        markLoaded();
        if (this.callback != null) {
            this.callback.sendEmptyMessage(6);
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the weak reference below is its
     * only link.
     */
    private static final class TimeMachineHandler extends Handler {
        private WeakReference<SyncTimemachineShowFragment> fragmentRef = null;

        TimeMachineHandler(SyncTimemachineShowFragment fragment) {
            fragmentRef = new WeakReference<SyncTimemachineShowFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SyncTimemachineShowFragment fragment = fragmentRef.get();
            // Fragment已经被释放了
            if (fragment == null) {
                return;
            }

            // Fragment还存活，进行正常的任务处理
            if (fragment.activity == null || fragment.activity.isFinishing() || !fragment.isAdded()) {
                return;
            }

            // Only message 6 is handled; any other what value is ignored.
            if (msg.what == 6) {
                fragment.dataLoaded = true;

                if (fragment.callback != null) {

                    fragment.callback.sendEmptyMessage(6);

                }

            }
        }
    }

}

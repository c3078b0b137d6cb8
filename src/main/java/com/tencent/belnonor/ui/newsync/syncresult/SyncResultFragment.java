/*
 * Shows the result screen at the end of a sync of contacts and the software box. handleMessage2
 * copies result codes and counts from a SyncMessage bundle into fields, and onCreateView later
 * builds the scroll page, header, footer and a tick or error icon from them, so the view only
 * reflects results stored before it is created. A handler on the main looper turns small integer
 * codes into actions: the notification guide, signals to the parent handler, a scroll refresh, a
 * header app-count update and the exit animation. Global layout listeners record icon and button
 * geometry that the exit animation later reads to move the icon onto the header image, fade the
 * cover and slide the retry button.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.NotificationGuide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.AppContext;
import app.autorun.SentinelCodeChecker;
import app.gamecard.SyncResultCache;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessage;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessageListener;
import com.tencent.belnonor.ui.newsync.syncprocess.view.ErrorView;
import com.tencent.belnonor.ui.newsync.syncprocess.view.TickView;
import com.tencent.belnonor.ui.synccontact.SyncContactRecommender;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Acts both as the result page and as a SyncMessageListener, so the sync flow can push its final
 * SyncMessage here and read back getSyncState and the need-sync flag.
 */
public class SyncResultFragment extends Fragment implements SyncMessageListener {

    /**
     * Gets empty messages 3, 4 or 5 when the result flow hands control back; it stays null until
     * setParentHandler receives a non-null value, and every send checks for null first.
     */
    private SyncBaseFragment.SyncHandler parentHandler = null;

    /**
     * Created in the constructor with this fragment, so it is never null;
     * retryInitAppRecoverConfig rewrites the text of its mAppRecoverEntry.
     */
    public SyncResultCache configCache;

    /**
     * Private and only ever set to true here, so doctorDetectLoginReturnNeedSync2 reports true.
     */
    private boolean needSync = true;

    /**
     * 通讯录同步结果
     * */
    private int contactResultCode;

    /**
     * 通讯录错误码
     * */
    private int contactErrorCode;

    /**
     * 软件箱同步结果
     */
    int softResultCode;
    /**
     * Read from SOFT_ERROR_CODE (-1 when absent) and passed to the footer only when the contact
     * sync succeeds but the software box fails.
     */
    private int softErrorCode;
    /**
     * 软件箱同步数
     */
    private int softCloudNumber;
    /**
     * 通讯录云端通讯录数。
     * */
    private int contactServerNumber;

    /**
     * 通讯录本地删除条数
     * */
    private int contactLocalDel;

    /**
     * 是否需要重新同步
     * */
    private int resyncFlag;

    /**
     * 是否是小米备份
     */
    private boolean isMiuiBackup;

    /**
     * 是否是小米备份或是恢复
     */
    private int miuiBackupOrRestore;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message, including the status callback in handleMessage2.
     */
    Handler handler = new SyncResultHandler(this, Looper.getMainLooper());

    /**
     * Found in onCreateView; the footer gets it and the exit animation slides it in or hides it.
     */
    private Button retryButton;

    public View footerView;
    public SyncResultFooter footer;

    /**
     * Set by the retry button's layout listener each layout pass; together with buttonTranslationY
     * they give the starting offset of footerAnimator.
     */
    private int buttonHeight = 0;
    private float buttonTranslationY = 0;

    /**
     * Reset to false in onCreateView and set to true once the result flow is handed back or
     * markResultReady is called; onStop removes the footer's first tip only when it is true.
     */
    boolean resultShown = false;

    /**
     * Must be set before onCreateView, because initCoverView reads it once to make the cover and
     * the icon VISIBLE or GONE.
     */
    private boolean coverVisible;

    public void setCoverVisible(boolean isCoverVisible) {
        coverVisible = isCoverVisible;
    }

    /**
     * Delegates to the cache; safe to call at any time since configCache is assigned in the
     * constructor.
     */
    public void reloadConfig() {
        configCache.reload();
    }

    /**
     * Static and holding only a weak reference, so messages still queued do not keep the fragment
     * alive; a message that arrives after the fragment has been collected is dropped.
     */
    private static final class SyncResultHandler extends Handler {
        private WeakReference<SyncResultFragment> fragmentRef;

        SyncResultHandler(SyncResultFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<SyncResultFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || fragmentRef == null) {
                return;
            }
            final SyncResultFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Codes: 0 shows the notification guide, 1 forwards 5 and 2 forwards 4 to the parent
            // (both marking the result shown), 5 refreshes scrolling, 6 passes arg1 to the header
            // as the app count, 100 plays the exit animation; any other code is ignored.
            switch (msg.what) {
                case 0:
                    // Dismissed, skipped, denied and allowed each mark the result shown and send 3
                    // to the parent, so the flow continues whatever the user picks; requested and
                    // shown only report a count, which differs by whether action is
                    // "NOTIFICATION".
                    NotificationGuide.show2(fragment.activity, NotificationGuide.GuideType.SYNC_RESULT, new NotificationGuide.GuideListener() {

                        @Override
                        public void onRequested(String action) {
                            if (action.equals("NOTIFICATION")) {
                                SoftUseUploadController.reportCount(37311, false);
                            } else {
                                SoftUseUploadController.reportCount(37323, false);
                            }
                        }

                        @Override
                        public void onDismissed(String action) {
                            if (action.equals("NOTIFICATION")) {
                                SoftUseUploadController.reportCount(37312, false);
                            } else {
                                SoftUseUploadController.reportCount(37324, false);
                            }
                            fragment.resultShown = true;
                            if (fragment.parentHandler != null) {
                                fragment.parentHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onSkipped() {
                            fragment.resultShown = true;
                            if (fragment.parentHandler != null) {
                                fragment.parentHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onDenied2(String action) {
                            fragment.resultShown = true;
                            if (fragment.parentHandler != null) {
                                fragment.parentHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onAllowed2(String action) {
                            if (action.equals("NOTIFICATION")) {
                                SoftUseUploadController.reportCount(37313, false);
                            } else {
                                SoftUseUploadController.reportCount(37325, false);
                            }
                            fragment.resultShown = true;
                            if (fragment.parentHandler != null) {
                                fragment.parentHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onShown(String action) {
                            if (action.equals("NOTIFICATION")) {
                                SoftUseUploadController.reportCount(37310, false);
                            } else {
                                SoftUseUploadController.reportCount(37322, false);
                            }
                        }
                    });
                    break;
                case 1:
                    fragment.resultShown = true;
                    if (fragment.parentHandler != null) {
                        fragment.parentHandler.sendEmptyMessage(5);
                    }
                    break;
                case 2:
                    fragment.resultShown = true;
                    if (fragment.parentHandler != null) {
                        fragment.parentHandler.sendEmptyMessage(4);
                    }
                    break;
                case 5:
                    fragment.refreshScroll();
                    break;
                case 100:
                    fragment.playExitAnimation();
                    break;
                case 6:
                    //更新appCount数量
                    if (fragment.header != null) {
                        fragment.header.setAppNumber(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attaches the parent handler and an empty arguments bundle; no result data travels in the
     * arguments.
     */
    public static SyncResultFragment newInstance(SyncBaseFragment.SyncHandler parentHandler) {
        FileLog.logInfo("SyncResultFragment", "SyncResultFragment newInstance()");
        SyncResultFragment fragment = new SyncResultFragment();
        fragment.setParentHandler(parentHandler);
        android.os.Bundle arguments = new android.os.Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean syncSuccess = true;

    /**
     * A null argument is ignored, so a handler set earlier cannot be cleared through this method.
     */
    public void setParentHandler(SyncBaseFragment.SyncHandler parentHandler) {
        if(parentHandler != null) {
            this.parentHandler = parentHandler;
        }
    }


    /**
     * The footer view is inflated once with the application context, independent of any activity,
     * and is reused each time onCreateView runs; that is why detachFooter exists.
     */
    public SyncResultFragment() {
        super();
        FileLog.logInfo("SyncResultFragment", "SyncResultFragment");
        needSync = true;
        footerView = LayoutInflater.from(AppContext.context).inflate(R.layout.sync_result_fragment_footer, null, false);
        footer = new SyncResultFooter();
        configCache = new SyncResultCache(this);
    }

    private RelativeLayout rootLayout;
    private SyncResultHeader header;

    private View coverView;
    private View rootView;
    private Activity activity;
    private View resultView;

    private SyncResultScrollPage scrollPage;

    /**
     * Order matters: the footer view is detached before initFooter adds it to the new scroll page,
     * the scroll page is built before the header and footer that attach into it, and the title
     * depends on syncSuccess, which stays true until handleMessage2 computes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLog.logInfo("SyncResultFragment", "onCreateView");
        activity = getActivity();
        FileLog.logInfo("SyncResultFragment", "mActivity == " + (activity == null ? "null" : " not null"));
        resultShown = false;

        detachFooter();
        String title = syncSuccess ? activity.getResources().getString(R.string.synccontact_result_succ) : activity.getResources().getString(R.string.synccontact_result_unsucc);
        scrollPage = new SyncResultScrollPage(activity,handler,title);
        rootView = scrollPage.createView(inflater);
        scrollPage.setHeaderBackground(syncSuccess);
        initHeader(inflater, rootView, syncSuccess);
        initFooter(inflater, rootView);
        initCoverView(syncSuccess);
        handleSyncResultForUI();
        retryInitAppRecoverConfig();
        return rootView;
    }

    /**
     * A view can have only one parent, and adding one that still has a parent throws
     * IllegalStateException, so the reused footer view is removed from the previous page's
     * container first; any exception here is printed and swallowed.
     */
    private void detachFooter() {
        try {
            if (footerView != null) {
                ViewGroup parent = (ViewGroup) footerView.getParent();
                if (parent != null) {
                    parent.removeView(footerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage2(SyncMessage message) {
        if (message == null) {
            return false;
        }
        Bundle res = message.getResultRecords();
        if (res == null) {
            return false;
        }
        footer.clearItems();
        try {
            // 通讯录同步结果
            contactResultCode = res.getInt("CONTACT_RESULT_CODE", -1);
            // 通讯录同步错误码
            contactErrorCode = res.getInt("CONTACT_ERROR_CODE", -1);
            FileLog.logInfo("SyncResultFragment", "mSyncContactResultCode / mSyncContactErrorCode = " + contactResultCode + "/" + contactErrorCode);
            // 通讯录云端条数
            contactServerNumber = res.getInt("CONTACT_SERVER_NUMBER", -1);
            // 软件箱同步结果
            softResultCode = res.getInt("SOFT_RESULT_CODE", -1);
            // 软件箱同步错误码
            softErrorCode = res.getInt("SOFT_ERROR_CODE", -1);
            // 软件箱结果条数
            softCloudNumber = res.getInt("SOFT_CLOUD_NUMBER", -1);
            // 本地删除联系人条数
            contactLocalDel = res.getInt("CONTACT_LOCAL_DEL", -1);
            FileLog.logInfo("SyncResultFragment", "mLocalDelNum :  " + contactLocalDel);
            // 是否需要重新同步一次
            resyncFlag = res.getInt("RESYNC", -1);
            isMiuiBackup = res.getBoolean("IS_MIUI_BACKUP", false);
            // Bundle.getInt without a default returns 0 when the key is absent, so a missing value
            // sends neither report below.
            miuiBackupOrRestore = res.getInt("IS_MIUI_BACKUP_OR_RESTORE");
            if (miuiBackupOrRestore == 1) {
                SoftUseUploadController.reportCount(35295, false);
            } else if (miuiBackupOrRestore == 2) {
                SoftUseUploadController.reportCount(35297, false);
            }
            // Reports a count when the checker flags the contact error code.
            if (SentinelCodeChecker.isSentinelCode(contactErrorCode)) {
                SoftUseUploadController.reportCount(31242, false);
            }
            // Must run before the header is built in onCreateView, since initHeader passes
            // contactCount and softCount.
            updateCounts();

            // 更新UI的数据
            syncSuccess = isSyncSuccess();
            if (syncSuccess) {
                // 本次同步成功的通讯录条数保存到sp
                int localNumber = res.getInt("CONTACT_LOCAL_NUMBER", 0);
                SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", localNumber);
            }
            PelbeRenProblemHandler.updateProblem(109, false, 0);
            // A negative soft count, including the -1 of a missing key, triggers an asynchronous
            // status check; the callback updates softCloudNumber and a clamped softCount, then
            // sends message 6 so the header shows the new number on the main thread.
            if (softCloudNumber < 0) {
                ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
                    @Override
                    public void onStatus(final int result) {
                        softCloudNumber = result;
                        softCount = Math.max(softCloudNumber, 0);
                        FileLog.logInfo("SyncResultFragment", "result " + result);
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = 6;
                            message.arg1 = result;
                            handler.sendMessage(message);
                        }
                    }
                });
            }
            return true;
        } catch (Exception pe) {
            FileLog.logError("SyncResultFragment", "syncdev: pushSyncMessage crash = " + pe.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Exit animation is posted to the handler rather than played directly. It reads iconX,
        // iconY, viewWidth, buttonHeight and buttonTranslationY, which only global layout
        // listeners fill in and which stay 0 until layout has run, so it is sent from the first
        // global layout pass.
        final View layoutView = view;
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the exit animation is
                // requested once per created view.
                layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                handler.sendEmptyMessage(100);
            }
        });
    }


    /**
     * Finds the cover and root layout, applies an optional gradient, adds the tick or error icon
     * and registers a listener that keeps the icon's position fields up to date.
     */
    private void initCoverView(boolean syncSuccess) {
        FileLog.logInfo("SyncResultFragment", "_initView");
        coverView = rootView.findViewById(R.id.sync_result_fragment_cover_blue);
        // The preference gradient replaces the layout's cover background only when the flag is set
        // and both stored colours are non-zero; it runs from top-left to bottom-right.
        if (SharedPrefsSettings.getInstance().getBoolean("S_M_S_C_E", false)
                && SharedPrefsSettings.getInstance().getInt("S_M_S_C_S_C", 0) != 0
                && SharedPrefsSettings.getInstance().getInt("S_M_S_C_E_C", 0) != 0) {
            int colors[] = {SharedPrefsSettings.getInstance().getInt("S_M_S_C_S_C", 0), SharedPrefsSettings.getInstance().getInt("S_M_S_C_E_C", 0)};
            coverView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors));
        }
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.sync_result_fragment_rlayout);

        // A TickView marks success and an ErrorView failure, matching the syncSuccess passed in
        // from onCreateView.
        if (syncSuccess) {
            resultView = new TickView(activity);
        } else {
            resultView = new ErrorView(activity);
        }
        rootLayout.removeView(resultView);
        rootLayout.addView(resultView);

        // This listener stays registered, so each layout pass centres the icon horizontally and
        // refreshes viewWidth, iconX and iconY. Example: a 1080 px screen and a 300 px icon give x
        // = (1080 - 300) / 2 = 390.
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    int screenWidth = ScreenUtil.getScreenWidth();
                    viewWidth = resultView.getMeasuredWidth();
                    float x = (screenWidth - viewWidth) / 2.0F;
                    resultView.setX(x);
                    resultView.setY(x);
                    int[] location = new int[2];
                    resultView.getLocationOnScreen(location);
                    iconX = (float) location[0];
                    iconY = (float) location[1];
                }
            }
        });

        // Hidden views are GONE rather than INVISIBLE, so they also take no layout space.
        if (coverVisible) {
            coverView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }

    }

    /**
     * Called through handler message 5.
     */
    public void refreshScroll() {
        scrollPage.refreshScrollTouch();
    }

    /**
     * The header gets the counts and backup mode as they stand when the view is created; a
     * software count found later reaches it through message 6. It also listens to the scroll
     * page's fades.
     */
    private void initHeader(LayoutInflater inflater, View rootView, boolean syncSuccess) {
        FileLog.logInfo("SyncResultFragment", "initHeader");
        View headView = inflater.inflate(R.layout.sync_result_fragment_header, null, false);
        scrollPage.setHeadView(headView);
        header = new SyncResultHeader(headView, syncSuccess, activity, contactCount, softCount, miuiBackupOrRestore);
        scrollPage.setFadeListener(header);
    }


    /**
     * Wires the retry button's geometry listener, lets the footer fill its UI from the stored
     * result fields, makes the footer the scroll page's height provider and puts the footer view
     * into the scroll content filling its parent, anchored top-centre.
     */
    private void initFooter(LayoutInflater inflater, final View rootView) {

        FileLog.logInfo("SyncResultFragment", "initFooter");
        retryButton = (Button) rootView.findViewById(R.id.sync_result_fragment_ok_retry_btn);
        retryButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buttonHeight = retryButton.getHeight();
                buttonTranslationY = retryButton.getTranslationY();
            }
        });
        FrameLayout.LayoutParams params = null;

        footer.initUI(this, activity, handler, retryButton, contactErrorCode, softResultCode, softCloudNumber, syncSuccess, contactLocalDel);
        scrollPage.setHeightProvider(footer);
        // 设置footer布局的参数
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        scrollPage.setScrollContent(footerView,params);

        footerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


            }
        });
    }


    /**
     * Three cases: no entry does nothing; a non-empty text is used as a format with one integer
     * when softCloudNumber is positive (a text of "%d apps" and a count of 12 give "12 apps") and
     * otherwise replaced by a fixed string; an empty text gets another fixed string.
     */
    private void retryInitAppRecoverConfig() {
        FileLog.logInfo("SyncResultFragment", "retryInitAppRecoverConfig");
        if (configCache.mAppRecoverEntry == null) {
            return;
        }
        if (!TextUtils.isEmpty(configCache.mAppRecoverEntry.styledText)) {
            FileLog.logInfo("SyncResultFragment", "mConfigCache.mAppRecoverEntry.entryName = " + configCache.mAppRecoverEntry.styledText);
            if (softCloudNumber > 0) {
                // 安装包个数大于0，展示带个数的文案
                configCache.mAppRecoverEntry.styledText = new SpannableString(String.format(Locale.getDefault(), configCache.mAppRecoverEntry.styledText.toString(), softCloudNumber));
            } else {
                configCache.mAppRecoverEntry.styledText = new SpannableString(AppContext.context.getString(R.string.doctor_listview_soft_restore_full_mark));
            }
        } else {
            configCache.mAppRecoverEntry.styledText = new SpannableString(AppContext.context.getResources().getString(R.string.sync_recommend_jump_to_obterel_new_more));
        }
    }

    /**
     * Lets callers mark the result shown outside the handler path, so onStop will remove the
     * footer's first tip.
     */
    public void markResultReady() {
        resultShown = true;
    }

    /**
     * Restores the activity reference if the view was never created in this attach, reports a view
     * count and refreshes the footer list on each resume.
     */
    @Override
    public void onResume() {
        FileLog.logInfo("SyncResultFragment", "onResume");
        super.onResume();
        FileLog.logInfo("SyncResultFragment", "mActivity == ? " + (activity == null ? "null" : "notNull"));
        if (activity == null && getActivity() != null) {
            activity = getActivity();
        }
        SoftUseUploadController.reportCount(33863, false);
        if (footer != null) {
            footer.refreshList();
        }
    }

    @Override
    public void onPause() {
        FileLog.logInfo("SyncResultFragment", "onPause");
        super.onPause();
    }

    /**
     * Before the result has been shown the first tip is left in place, so it can still be seen
     * when the user comes back.
     */
    @Override
    public void onStop() {
        FileLog.logInfo("SyncResultFragment", "onStop");
        super.onStop();
        if (resultShown) {
            if (footer != null) {
                footer.removeFirstTip();
            }
        }
    }

    /**
     * Detaches the recommender listener, stops header animators, notifies the footer, releases the
     * scroll page and then drops the fragment's own animators.
     */
    @Override
    public void onDestroy() {
        FileLog.logInfo("SyncResultFragment", "onDestroy");
        super.onDestroy();
        SyncContactRecommender.getInstance().setListener(null);
        if (header != null) {
            header.cancelAnimators();
        }
        if (footer != null) {
            footer.onFooterShown();
        }
        if (scrollPage != null) {
            scrollPage.release();
        }
        destroyAnimations();
    }

    /**
     * Each animator is cancelled, ended and stripped of listeners, then the field is nulled so a
     * later build starts fresh; on API levels below Honeycomb only the field is cleared.
     */
    private void destroyAnimations() {
        FileLog.logInfo("SyncResultFragment", "_onDestoryAnimation");
        if (coverAlphaAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                coverAlphaAnimator.cancel();
                coverAlphaAnimator.end();
                coverAlphaAnimator.removeAllListeners();
            }
            coverAlphaAnimator = null;
        }

        if (iconAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                iconAnimator.cancel();
                iconAnimator.end();
                iconAnimator.removeAllListeners();
            }
            iconAnimator = null;
        }
    }

    @Override
    public boolean doctorDetectLoginReturnNeedSync2() {
        return this.needSync;
    }

    /**
     * Reports the fixed state 3 for this result page.
     */
    @Override
    public int getSyncState() {
        return 3;
    }


    /**
     * Counts shown by the header; updateCounts clamps them so they are never negative.
     */
    private int contactCount = 0;
    private int softCount = 0;

    /**
     * A missing or zero server count falls back to the local contact count. Example:
     * CONTACT_SERVER_NUMBER absent gives -1, clamped to 0, so the count comes from local
     * statistics; a soft count of -1 becomes 0.
     */
    void updateCounts() {
        contactCount = Math.max(contactServerNumber, 0);
        if (contactCount == 0) {
            // 没有拉去到同步后的联系人条数，则利用当前本地联系人条数
            contactCount = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
        }
        softCount = Math.max(softCloudNumber, 0);
    }

    /**
     * Only soft code 99991 changes the branch: with contact code 0 it means contact-ok,
     * soft-failed and anything else means full success; with a non-zero contact code it means
     * contact failure and anything else means both failed.
     */
    private void handleSyncResultForUI() {
        FileLog.logInfo("SyncResultFragment", "handleSyncResultForUI");
        if (contactResultCode == 0) {
            if (softResultCode == 99993) {
                handleContactAndSoftSuccess();
            } else if (softResultCode == 99991) {
                handleContactOkSoftFail();
            } else {
                handleContactAndSoftSuccess();
            }
        } else {
            if (softResultCode == 99993) {
                handleBothFailed();
            } else if (softResultCode == 99991) {
                handleContactFailure();
            } else {
                handleBothFailed();
            }
        }
    }

    /**
     * Agrees with the branch table above: success needs contact code 0 and a soft code other than
     * 99991.
     */
    private boolean isSyncSuccess() {
        return (contactResultCode == 0) && (softResultCode != 99991);
    }

    /**
     * Stores the time of this sync and resets the change counter; the sync scene is set except on
     * a MIUI device that is not doing a MIUI backup; a local deletion count above 0 swaps the
     * local tip for a deletion tip.
     */
    private void handleContactAndSoftSuccess() {
        FileLog.logInfo("SyncResultFragment", "contactSuccAndSoftSucc");
        Log.e("testtime", "非初始化备份，备份时间已更新");
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_CONTACT_SYNC_OPERATION_MOMENT", System.currentTimeMillis());
        // 非初始化备份，备份时间已更新
        SharedPrefsSettings.getInstance().putInt("CONTACT_CHANGE_NUM", 0);
        // 增量数目也要清0
        if (!MiuiJumpUtil.isMiuiVersion() || isMiuiBackup) {
            SyvaTraManager.getInstance().setScene(SyvaTraScene.SYNC_CONTACT_SUCCESS);
        }
        // 通讯录同步成功，软件箱同步成功
        if (contactLocalDel > 0) {
            footer.removeLocalTip();
            footer.addDeleteContactTips(contactLocalDel);
        }
        if (scrollPage != null) {
            scrollPage.updateUIForSuccess();
        }

    }

    //通讯录成功，软件箱失败
    private void handleContactOkSoftFail() {
        SoftUseUploadController.reportCount(31155, false);
        footer.showObterelFailure(isMiuiBackup, softErrorCode);
    }


    /**
     * Reports a failure count unless the contact code is 9 with an error other than 25001. The
     * footer shows the failure only off MIUI or in a MIUI backup, and never for code 9 with error
     * 25001. Example: 9/25001 is reported but shows nothing; 9/100 shows the failure without a
     * report.
     */
    private void handleContactFailure() {

        if (contactResultCode == 9) {
            if (contactErrorCode == 25001) {
                SoftUseUploadController.reportCount(31155, false);
            }
        } else {
            SoftUseUploadController.reportCount(31155, false);
        }
        if (!MiuiJumpUtil.isMiuiVersion() || isMiuiBackup) {
            if (contactResultCode == 9 && contactErrorCode == 25001) {
                return;
            }
            footer.showContactFailure(contactErrorCode);
        }
    }

    /**
     * Contact code 9 never touches the footer and reports only for error 25001; any other code
     * hands the error, result code and resync flag to the footer.
     */
    private void handleBothFailed() {

        if (contactResultCode == 9) {
            if (contactErrorCode == 25001) {
                SoftUseUploadController.reportCount(31155, false);
            }
        } else {
            footer.onSyncFailed(contactErrorCode, contactResultCode, resyncFlag);
        }
    }

    /**
     * Screen position of the result icon, kept current by the icon's layout listener and used as
     * the start of its translation.
     */
    private float iconX = 0;
    private float iconY = 0;


    private ObjectAnimator coverAlphaAnimator;
    private ObjectAnimator iconAnimator;
    private ObjectAnimator footerAnimator;
    /**
     * Measured width of the result icon; the exit animation scales the icon by the header image
     * width divided by it.
     */
    private int viewWidth;

    /**
     * Does nothing below Honeycomb. Needs header and scrollPage from onCreateView; the seven
     * animators start together and the icon is removed from the root layout when the set ends.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void playExitAnimation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        buildAnimators();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(coverAlphaAnimator, iconAnimator, footerAnimator, header.getAlphaAnimator(), header.getTranslateAnimator(), scrollPage.getFatherAnimator(), scrollPage.getChildAnimator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.removeView(resultView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Creates the cover, icon and footer animators from the geometry recorded by layout listeners,
     * so it gives correct targets only after layout has run.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void buildAnimators() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        // The cover fades to half opacity in 200 ms and becomes INVISIBLE when it ends.
        coverAlphaAnimator = ObjectAnimator.ofFloat(coverView, "alpha", 1.0f, 0.5f);
        coverAlphaAnimator.setDuration(200);
        coverAlphaAnimator.setRepeatCount(0);
        coverAlphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        float fromX = iconX;
        float fromY = iconY;
        // Example: a 300 px icon and a 100 px header image give offset 150 - 50 = 100, so the
        // target is 100 px left of and above the header image, and the icon scales by 100 / 300,
        // about 0.33.
        int halfViewWidth = viewWidth / 2;
        float headerImageX = header.getHeaderImageX();
        float headerImageY = header.getHeaderImageY();
        int halfImageWidth = header.getHeaderImageWidth() / 2;
        // 图标中心与头部图片中心的宽度差
        int offset = halfViewWidth - halfImageWidth;
        float toX = headerImageX - Math.abs(offset);
        float toY = headerImageY - Math.abs(offset);

        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", fromY, toY);
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, (float)header.getHeaderImageWidth()/viewWidth);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f,(float)header.getHeaderImageWidth()/viewWidth);
        PropertyValuesHolder holderAnimiate = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);

        // Moves, shrinks and fades the icon together in 200 ms, speeding up towards the end.
        iconAnimator = ObjectAnimator.ofPropertyValuesHolder(resultView, holderX, holderY, holderScaleX, holderScaleY, holderAnimiate);
        iconAnimator.setInterpolator(new AccelerateInterpolator());

        iconAnimator.setRepeatCount(0);
        iconAnimator.setDuration(200);

        iconAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The header image appears only when the icon has finished moving onto it.
                header.getHeaderImage().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Slides the retry button from one button height below its recorded translation back to 0
        // over 400 ms. Example: a 120 px button at translation 0 moves from 120 to 0.
        footerAnimator = ObjectAnimator.ofFloat(retryButton, "translationY", buttonTranslationY + buttonHeight, 0);
        footerAnimator.setDuration(400);
        footerAnimator.setInterpolator(new AccelerateInterpolator());
        footerAnimator.setRepeatCount(0);

        footerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The button is hidden on success and shown on failure as the slide starts, so a
                // successful sync never shows it.
                if (syncSuccess) {
                    retryButton.setVisibility(View.GONE);
                } else {
                    retryButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }

    /**
     * Delegates to the scroll page, which exists only after onCreateView.
     */
    void scrollToTop() {
        scrollPage.scrollToTop();
    }
}

/*
 * Builds and keeps the list of result entries under a sync result screen, and handles its ok/retry
 * button. initUI stores the fragment, handler and result codes, and pushes success, header number
 * and result code into the fragment's configCache. initListView later creates the adapter on the
 * main thread from the cached items after filtering them. Problem, delete and tip entries are
 * inserted at position 0 of that adapter, and refreshList rebuilds the items on a background
 * thread before swapping them back in on the main thread. Button clicks only post a delayed
 * message to the shared handler, chosen by the success flag.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import app.AppContext;
import app.device.ConfigFacade;
import app.report2.SoftUseUploadController;
import app.sync2.ResultCard;
import app.ui.util.MiuiJumpUtil;
import app.autorun.SentinelCodeChecker;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import common.display.ScreenUtil;
import prefs.SharedPrefsSettings;
import app.gamecard.model.ProblemItem;
import app.gamecard.model.SyncResultEntry;

import executor.BackgroundExecutor;
import network.NetworkChecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SyncResultFooter implements View.OnClickListener {
    private static final String TAG = "SyncResultFragmentFooter";

    /**
     * Shared with the owning screen; sendRefreshMessage posts message 1 to it, and a button click
     * posts 1 or 2.
     */
    private Handler handler;

    /**
     * 存一下错误码
     */
    private int errorCode;
    /**
     * Set through initUI; onRetryClicked reports an extra count only when it equals 99991.
     */
    private int failCode;
    private int headerNumber;

    private Button retryButton;

    private SyncResultFragment fragment;

    /**
     * Null until initListView's main-thread task has run, so the methods here check it before use.
     */
    private SyncResultEntryAdapter adapter;

    /**
     * Only overwritten by a non-null activity in initUI, so a later call with null keeps the
     * earlier one; handed to the adapter when it is created.
     */
    private Activity activity;

    private ListView listView = null;

    /**
     * Picks the button text and which handler message a click posts; it is true until initUI sets
     * it.
     */
    private boolean success = true;

    SyncResultFooter() {

    }

    /**
     * Must run before the click, retry and failure methods, because they dereference the fragment
     * and handler set here. The error argument becomes errorCode, which later decides between the
     * permission flow and the help page and selects the help URL.
     */
    void initUI(@NonNull SyncResultFragment f, Activity activity, Handler handler, Button btn, int error,
            int failCode,
            int code, boolean success, int number) {
        FileLog.logInfo(TAG, "initUI : activity = " + (activity == null ? "null" : " not null"));
        this.fragment = f;
        this.handler = handler;
        this.success = success;
        this.fragment.configCache.setSuccess(this.success);
        this.fragment.configCache.setHeaderNumber(number);
        // With a null activity the previous one stays in place; if the list was already built, the
        // adapter is pointed at the new activity too.
        if (null != activity) {
            this.activity = activity;
            if (null != adapter) {
                adapter.setActivity(activity);
            }
        }

        this.retryButton = btn;
        this.retryButton.setOnClickListener(this);

        // On failure the button gets the resync label; in both branches it starts hidden.
        int resId = success ? R.string.str_finish : R.string.synccontact_resync;
        if (success) {
            retryButton.setVisibility(View.GONE);
        } else {
            retryButton.setVisibility(View.GONE);
            retryButton.setText(resId);
        }

        applyResultState(error, failCode, code, number);
    }

    void clearItems() {
        if (null != adapter) {
            adapter.clear();
        }
    }

    /**
     * All work is deferred to the main thread, so adapter and listView stay null until that task
     * runs, and the adapter receives whatever activity initUI stored before. Any exception inside
     * is caught and printed rather than rethrown.
     */
    public void initListView(final SyncResultFragment fragment, @NonNull final View contentView) {
        FileLog.logInfo(TAG, "_initListView");
        final View view = contentView;
        MainThread2.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                try {
                    FileLog.logInfo(TAG, "_initListView");
                    listView = (ListView) view.findViewById(R.id.sync_result_fragment_listView);
                    adapter = new SyncResultEntryAdapter(activity,
                            SyncResultFooter.this, listView);

                    List<SyncResultEntry> items = fragment.configCache.getListItems();
                    StringBuilder sb = new StringBuilder("size : ");
                    FileLog.logInfo(TAG, (items == null) ? "null" : sb.append(items.size()).toString());
                    // Filtering fills a new list, so configCache's own list is not modified.
                    items = filterItems(items);
                    adapter.appendItems(items);
                    listView.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps every entry except those whose card has a PACKAGENAME parameter starting with
     * com.tencent.transfer while that package is installed. Null entries, cards without params and
     * blank names pass through unchanged, and a null or empty source gives an empty list. Example:
     * entries with PACKAGENAME com.tencent.transfer.x and com.other, with com.tencent.transfer
     * installed, leave only the com.other entry.
     */
    private List<SyncResultEntry> filterItems(List<SyncResultEntry> source) {
        List<SyncResultEntry> items = new ArrayList<SyncResultEntry>();
        if (!CollectionUtils.isCollectionEmpty(source)) {
            for (SyncResultEntry item : source) {
                if (null == item) {
                    items.add(item);
                    continue;
                }
                ResultCard card = item.card;
                if (null == card || null == card.params) {
                    items.add(item);
                    continue;
                }
                String params = card.params.get("PACKAGENAME");
                if (StringUtil.isBlank(params) || !params.startsWith("com.tencent.transfer")) {
                    items.add(item);
                    continue;
                }
                // entries pointing to the transfer app are only shown while it is not installed
                if (!isPackageInstalled(AppContext.context, "com.tencent.transfer")) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * Returns true when the package manager returns info for the name; a NameNotFoundException
     * means not installed and gives false.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        boolean installed = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packagename, 0);
            if (null != info) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    /**
     * Stores the codes that onRetryClicked and openWebHelp read later, and pushes the result code
     * into configCache.
     */
    private void applyResultState(int error, int failCode, int code, int number) {
        this.errorCode = error;
        this.failCode = failCode;
        this.headerNumber = number;
        fragment.configCache.setResultCode(code);
    }

    /**
     * Sums each row's natural height by building it through the adapter with no recycled view and
     * measuring it unconstrained; dividers and list padding are not added. Returns 0 before the
     * adapter exists. Example: rows measuring 120, 120 and 200 px give 440.
     */
    int measureListHeight() {
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * Falls back to 55 design-width units converted to pixels when the button reports no height
     * yet, as before its first layout.
     */
    int getButtonHeight() {
        int height = retryButton.getHeight();
        if (height <= 0) {
            height = ScreenUtil.designWidthToPx(55.0F);
        }
        return height;
    }

    /**
     * Works on a copy of the adapter's items on a background thread. Null entries are dropped,
     * entries whose filter is enabled are removed, entries without a filter stay, and the rest
     * have shouldFilter called on them. The copy then replaces the adapter's items on the main
     * thread. Nothing happens when the adapter is missing or empty.
     */
    void refreshList() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (adapter == null || adapter.getCount() <= 0) {
                    return;
                }

                // Copying lets the iterator remove entries without changing the list returned by
                // the adapter.
                final List<SyncResultEntry> newItems = new ArrayList<SyncResultEntry>(adapter.getItems());
                Iterator<SyncResultEntry> it = newItems.iterator();
                while (it.hasNext()) {
                    SyncResultEntry item = it.next();
                    if (item == null) {
                        it.remove();
                        continue;
                    }
                    if (item.filter == null) {
                        continue;
                    }
                    if (item.filter.isEnabled()) {
                        it.remove();
                    } else {
                        item.filter.shouldFilter(item);
                    }
                }
                MainThread2.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        adapter.replaceItems(newItems);
                        // Setting the adapter again makes the list rebuild its rows from the
                        // replaced items.
                        listView.setAdapter(adapter);
                    }
                });
            }
        });
    }

    /**
     * Posts the same message a click posts after a successful sync.
     */
    public void sendRefreshMessage() {
        handler.sendEmptyMessage(1);
    }

    /**
     * Adds a problem row with the error code in its text at the top of the list and lets the
     * fragment adjust its scroll. Unless the failCode argument (not the field) is 9, it also
     * stores the current time in shared preferences and reports a failure count, plus a second
     * count when unsyncedCount is above 0. The fragment must be attached, since resources are read
     * through getActivity.
     */
    void onSyncFailed(final int errCode, int failCode, final int unsyncedCount) {
        Resources res = fragment.getActivity().getResources();
        String errMsg = res.getString(R.string.sync_result_failure, String.valueOf(errCode));
        addProblemItem(errCode, errMsg);
        FileLog.logInfo(TAG, "setProblemView errMsg = " + errMsg);
        fragment.refreshScroll();
        if (failCode != 9) {
            SharedPrefsSettings.getInstance()
                    .putLong("LAST_TIME_SYNC_CT_AIL_F_A_FE_BD", System.currentTimeMillis());
            SoftUseUploadController.reportCount(31229, false);
            if (unsyncedCount > 0) {
                SoftUseUploadController.reportCount(31290, false);
            }
        }
    }

    /**
     * Builds a disabled card whose sub text carries the deleted count and whose more text is the
     * restore label.
     */
    private ResultCard createDeleteTip(int count) {
        ResultCard card = new ResultCard();
        card.jumpType = 0;
        card.imageUrl = "recyclebin_timemachine";
        card.selected = false;
        card.moreText = AppContext.context.getString(R.string.soft_restore_restore);
        card.styledText = new SpannableString(AppContext.context
                .getString(R.string.sync_result_delete_num_title));
        card.subText = AppContext.context
                .getString(R.string.sync_result_delete_num_tips, count);
        card.iconRes = R.drawable.exception_contact;
        card.enabled = false;
        card.type = 0;
        return card;
    }

    /**
     * The tip is put first and the count is reported only when the adapter exists; before
     * initListView has run, the tip is dropped.
     */
    void addDeleteContactTips(int count) {
        FileLog.logInfo(TAG, "addDeteleContactTipsView : " + Integer.toString(count));

        ResultCard card = createDeleteTip(count);
        if (null == card) {
            return;
        }

        if (null != adapter) {
            adapter.insertItem(0, new SyncResultEntry(card));
            SoftUseUploadController.reportCount(34325, false);
        }
    }

    /**
     * Same problem row as onSyncFailed, but without the preference write and the failure counts.
     */
    void showContactFailure(int errCode) {
        Resources res = fragment.getActivity().getResources();
        String errMsg = res.getString(R.string.sync_result_failure, String.valueOf(errCode));
        addProblemItem(errCode, errMsg);

        FileLog.logInfo(TAG, "setProblemView errMsg = " + errMsg);
        fragment.refreshScroll();
    }

    /**
     * On MIUI the row is skipped unless useH5 is true; otherwise a problem row with the
     * syncsoftbox_result_fail text is put at the top.
     */
    void showObterelFailure(boolean useH5, int errCode) {
        if (MiuiJumpUtil.isMiuiVersion() && !useH5) {
            return;
        }
        Resources res = fragment.getActivity().getResources();
        String errMsg = res.getString(R.string.syncsoftbox_result_fail, String.valueOf(errCode));
        addProblemItem(errCode, errMsg);
        FileLog.logInfo(TAG, "setProblemView errMsg = " + errMsg);
        fragment.refreshScroll();
    }

    /**
     * Inserting at index 0 puts the newest problem first. Error codes that SentinelCodeChecker
     * accepts also report a count with permission info. Does nothing when the adapter is missing.
     */
    private void addProblemItem(int errCode, String errMsg) {
        if (null != adapter) {
            adapter.insertItem(0, new SyncResultEntry(new ProblemItem(errMsg)));
            if (SentinelCodeChecker.isSentinelCode(errCode)) {
                SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 18), false);
            }
        }
    }

    /**
     * Removes the first row only when its view type is 2, then sets the adapter again so the list
     * redraws; any other first row and an empty list are left alone.
     */
    void removeFirstTip() {
        if (null != adapter && adapter.getCount() > 0) {
            if (adapter.getItemViewType(0) == 2) {
                adapter.removeItem(0);
                if (null != listView) {
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Only the ok/retry button is handled: it posts message 1 after success or 2 after failure,
     * delayed by 80 ms, and does no work itself.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sync_result_fragment_ok_retry_btn) {
            int what = success ? 1 : 2;
            handler.sendEmptyMessageDelayed(what, 80);
        }
    }

    /**
     * With no network it only shows a toast. Otherwise a sentinel error code starts the permission
     * handling flow, and any other code opens the web help page. The retry count at the end is
     * reported in every case, after the extra count for failCode 99991.
     */
    void onRetryClicked() {
        if (failCode == 99991) {
            SoftUseUploadController.reportCount(31156, false);
        }
        FragmentActivity fragmentActivity = fragment.getActivity();
        if (!NetworkChecker.isNetworkAvailable(fragmentActivity)) {
            Toast.makeText(fragmentActivity, R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
        } else {
            // 判断权限问题 -> 处理 | 否则打开帮助页
            if (this.isPermissionError(errorCode)) {
                FileLog.logInfo(TAG, "权限路径");
                // Both callbacks are empty, so nothing here reacts when the permission flow
                // reports back.
                PermissionEntrance.handle33003Error(fragmentActivity, new CheckSolutionCallback() {
                    @Override
                    public void onAccessibilityCallback() {
                    }

                    @Override
                    public void onGuideCallback() {
                    }
                }, 1, 1);

            } else {
                this.openWebHelp();
            }
        }
        SoftUseUploadController.reportCount(31230, false);
    }

    /**
     * An error counts as a permission problem exactly when SentinelCodeChecker recognises the
     * code.
     */
    private boolean isPermissionError(int contactErrorCode) {
        FileLog.logInfo(TAG, "contactErrorCode = " + contactErrorCode);
        return SentinelCodeChecker.isSentinelCode(contactErrorCode);
    }

    /**
     * Returns early when the fragment is detached. The URL is ConfigFacade's prefix for errorCode
     * plus model and manufacturer, e.g. prefix P, model M and manufacturer F give
     * P&Model=M&Manufaturer=F. A failure to start the activity is swallowed.
     */
    private void openWebHelp() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        Intent it = new Intent(activity, BelnoNorWebViewActivity.class);
        Bundle args = new Bundle();
        args.putString("title", activity.getString(R.string.str_warmtip_title));
        args.putBoolean("jsenabled", true);

        String url = ConfigFacade.getSyncUrlPrefix(errorCode);
        url = url + "&Model=" + PlatformInfo.getModel() + "&Manufaturer=" + PlatformInfo.getManufacturer();

        args.putString("url", url);
        args.putBoolean("show_more", false);
        it.putExtras(args);
        // CLEAR_TOP brings back an existing instance of the web view activity by finishing the
        // activities above it, instead of stacking another one.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(it);
        } catch (Exception e) {
        }
    }

    void onFooterShown() {
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Removes only the first entry whose type is 2 or 3 and returns at once, so the loop never
     * continues over the list after it changes. Unlike removeFirstTip, it does not set the adapter
     * again on the list.
     */
    public void removeLocalTip() {
        FileLog.logInfo(TAG, "localItemAdjust");
        if (adapter == null) {
            return;
        }
        List<SyncResultEntry> list = adapter.getItems();
        if (list == null || list.size() == 0) {
            return;
        }

        FileLog.logInfo(TAG, "SIZE : " + list.size());
        for (SyncResultEntry entry : list) {
            if (entry.type == 2
                    || entry.type == 3) {
                FileLog.logInfo(TAG, "REMOVE");
                adapter.removeItem(list.indexOf(entry));
                return;
            }
        }
    }
}

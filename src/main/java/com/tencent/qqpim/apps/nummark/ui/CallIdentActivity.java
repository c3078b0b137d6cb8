/*
 * Shows the device's recent calls with a mark label for each number, loading the call log 20
 * entries at a time. initData builds the list and top bar and starts the first load behind a
 * loading dialog. Later pages come from the pull-up listener. loadCallLogs reads one page on a
 * background thread, appends its entries to callItems and passes their numbers to
 * NumberQueryManager. queryListener then merges the results into numberResultMap, relabels every
 * entry and posts a list refresh to the UI thread. The more button opens a popup with an
 * interception entry and a float window toggle, while the static jumpToMe and getJumpClass pick
 * the guide, the permission page or this screen.
 */
package com.tencent.qqpim.apps.nummark.ui;

import app.ui.util.StatusBarUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.filesearch.BackupManager;
import app.pridano.SoftwareUtils;
import app.AppContext;
import app.transfer.BackupItem;
import common.display.StatusBarUtil2;
import contact.vcard.DateUtil;
import app.report2.SoftUseUploadController;
import app.calllog.CallLogHelper;
import prefs.SharedPrefsSettings;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.newsv2.ui.cardnews.CardNewsRecycleView;
import com.tencent.belnonor.apps.newsv2.ui.components.HeaderFooterAdapter;
import com.tencent.qqpim.apps.nummark.NumberMarkInfo;
import com.tencent.qqpim.apps.nummark.NumberQueryListener;
import com.tencent.qqpim.apps.nummark.NumberQueryManager;
import com.tencent.qqpim.apps.nummark.NumberUtil;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.synccontact.AppInstallBaseActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import add.LoadingDialogs;
import executor.BackgroundExecutor;

/**
 * Incoming call identification screen
 */
public class CallIdentActivity extends PimBaseActivity {
    private CardNewsRecycleView recyclerView;
    private View moreButton;
    /**
     * Dims the screen while the popup is open. The popup's dismiss listener hides it again.
     */
    private View maskView;
    /**
     * Made visible by jumpToBackUriIfNeeded whenever callItems is empty after a refresh.
     */
    private View emptyView;
    private PopupWindow popupWindow;
    private NumberQueryManager queryManager = NumberQueryManager.getInstance();
    private CallIdentListAdapter adapter = new CallIdentListAdapter();

    /**
     * Grows by one page per load and is never cleared here, so every refresh hands the adapter the
     * whole accumulated list.
     */
    private List<CallIdentInfo> callItems = new ArrayList<>();
    /**
     * Query results keyed by number, kept across pages, so relabelling all of callItems still
     * finds the results of earlier queries. A later result for the same number replaces the
     * earlier one.
     */
    private Map<String, NumberMarkInfo> numberResultMap = new HashMap<>();
    private final int pageSize = 20;
    /**
     * Start index of the next page, moved on by pageSize per load: 0 for the first page, then 20,
     * then 40.
     */
    private int loadOffset = 0;
    private Dialog loadingDialog;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_call_ident);

        SoftUseUploadController.reportCount(37727, false);
        SharedPrefsSettings.getInstance().putBoolean("H_U_C_I", true);
        recyclerView = findViewById(R.id.call_ident_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The list adapter is wrapped for header and footer support. The inner adapter is still
        // the one that jumpToBackUriIfNeeded fills and notifies.
        HeaderFooterAdapter h = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(h);

        recyclerView.initViews();
        // Later pages load without the loading dialog. queryListener ends the pull-up state
        // through onPullUpLoadFinished.
        recyclerView.setPullUpLoadListener(new CardNewsRecycleView.PullUpLoadListener() {
            @Override
            public void onPullUpLoad() {
                FileLog.logInfo(CallIdentActivity.this.toString(), "onPullUpLoading");
                loadCallLogs(false);
            }
        });

        moreButton = findViewById(R.id.call_ident_more);

        maskView = findViewById(R.id.v_call_ident_mask);

        emptyView = findViewById(R.id.ll_call_ident_empty);

        AndroidLTopbar topbar = findViewById(R.id.call_ident_topbar);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        topbar.setTitleText(R.string.call_identification, getResources().getColor(R.color.gray_four));
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_black);

        // Only this first load shows the blocking loading dialog.
        loadCallLogs(true);
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarMode(this, true);
    }

    /**
     * Both manual-query targets, in the list and in the empty state, open the manual lookup
     * screen. The more button opens the popup.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.call_ident_to_manual:
            case R.id.call_ident_to_manual_empty:
                CallIdentManualActivity.jumpToMe(this);
                break;
            case R.id.call_ident_more:
                readJumpFromIntent();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new popup on each tap and shows it below the more button, with maskView visible
     * until dismissal. Because the popup is rebuilt every time, the float window label matches the
     * stored setting at the moment it opens.
     */
    private void readJumpFromIntent() {
        maskView.setVisibility(View.VISIBLE);

        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_call_ident_popup_window, null, false);
        contentView.findViewById(R.id.tv_enable_interception).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(37740, false);
                // If the checked package is installed, a confirmation dialog leads to it.
                // Otherwise the install page opens.
                if (SoftwareUtils.isPackageInstalled(CallIdentActivity.this, "com.tencent.qqpimsecure")) {
                    // An exception while showing the dialog is only printed, so the popup below is
                    // still dismissed.
                    try {
                        showInterceptDialog(R.string.str_file_exit_wait_title, R.string.str_manager_dialog_message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jumpToInstallSecure();
                }

                popupWindow.dismiss();
            }
        });

        TextView floatWindowSwitch = contentView.findViewById(R.id.tv_float_window_switch);
        // The setting defaults to true when unset, so the label offers to turn the float window
        // off until the user has turned it off.
        boolean floatWindowOn = SharedPrefsSettings.getInstance().getBoolean("S_C_I_F_W", true);
        if (floatWindowOn) {
            floatWindowSwitch.setText(R.string.call_ident_disable_float_window);
        } else {
            floatWindowSwitch.setText(R.string.call_ident_enable_float_window);
        }
        floatWindowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the value read when this popup was built: it reports a count, stores the
                // opposite value, shows a confirming toast and closes the popup.
                if (floatWindowOn) {
                    SoftUseUploadController.reportCount(37741, false);
                    SharedPrefsSettings.getInstance().putBoolean("S_C_I_F_W", false);
                    Toast.makeText(AppContext.context, "成功关闭来电悬浮窗", Toast.LENGTH_SHORT).show();
                } else {
                    SoftUseUploadController.reportCount(37742, false);
                    SharedPrefsSettings.getInstance().putBoolean("S_C_I_F_W", true);
                    Toast.makeText(AppContext.context, "成功开启来电悬浮窗", Toast.LENGTH_SHORT).show();
                }
                popupWindow.dismiss();
            }
        });
        // The last argument makes the popup focusable. Every way of dismissing it runs the
        // listener that hides maskView.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });
        popupWindow.showAsDropDown(moreButton);
    }

    /**
     * message is the main text and message2 the secondary text, both string resources. Confirm
     * dismisses the dialog and calls NumberUtil.jumpQQSecure, and cancel only dismisses it. The
     * dialog is not cancelable, so one of the two buttons must be used.
     */
    private void showInterceptDialog(int message, int message2) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BackupManager.class);
        builder.setSecondaryMessageRes(message2).setMessageRes(message).setPositiveButtonRes(R.string.str_confirm_transmit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        NumberUtil.jumpQQSecure(CallIdentActivity.this);
                    }
                }).setNegativeButtonRes(R.string.str_cancel_transmit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create(2).show();
    }

    /**
     * Pushes the whole callItems list into the adapter and toggles the empty view. It touches
     * views, so queryListener posts it to the UI thread.
     */
    private void jumpToBackUriIfNeeded() {
        adapter.setItems(callItems);
        adapter.notifyDataSetChanged();

        if (NumberUtil.sizeOf(callItems) == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Routing entry point. Until CallIdentGuideActivity has opened once and set H_S_C_I_G, the
     * guide is started. After that, this screen opens when NumberUtil.hasPermission is true, and
     * the permission page opens otherwise.
     */
    public static void jumpToMe(Context context) {
        boolean shownGuide = SharedPrefsSettings.getInstance().getBoolean("H_S_C_I_G", false);
        if (!shownGuide) {
            Intent guideIntent = new Intent(context, CallIdentGuideActivity.class);
            context.startActivity(guideIntent);
            return;
        }

        if (NumberUtil.hasPermission()) {
            context.startActivity(new Intent(context, CallIdentActivity.class));
        } else {
            context.startActivity(new Intent(context, CallIdentPermissionPage.class));
        }
    }

    /**
     * Makes the same decision as jumpToMe but returns the class instead of starting it. Change the
     * two together to keep routing consistent.
     */
    public static Class getJumpClass() {
        boolean shownGuide = SharedPrefsSettings.getInstance().getBoolean("H_S_C_I_G", false);
        if (!shownGuide) {
            return CallIdentGuideActivity.class;
        }

        if (NumberUtil.hasPermission()) {
            return CallIdentActivity.class;
        } else {
            return CallIdentPermissionPage.class;
        }
    }

    /**
     * showDialog is true only for the first load. The query work and any early empty result both
     * run on the background executor.
     */
    private void loadCallLogs(boolean showDialog) {
        if (showDialog) {
            loadingDialog = LoadingDialogs.showLoadingDialog(this, "加载中", false, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        FileLog.logInfo(NumberQueryManager.TAG, "loadCallLogData...");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Passes loadOffset and loadOffset + pageSize, for example 20 and 40 when the
                // second page loads.
                BackupItem items[] = CallLogHelper.queryCallLogs(loadOffset, loadOffset + pageSize);

                // The offset moves on before the page is processed, so the next pull-up asks for
                // the following range even when this page came back short.
                loadOffset += pageSize;

                List<String> numbers = new ArrayList<>();

                FileLog.logInfo(NumberQueryManager.TAG, "loadCallLogData...done size=" + NumberUtil.sizeOf(items));
                if (items != null && items.length > 0) {
                    for (BackupItem i : items) {
                        String number = CallLogHelper.getVCardTelephone(i);
                        // Only entries that carry a number are listed; the name may be missing
                        // (a caller not in the contacts). They are also the only ones queried.
                        if (number != null) {
                            CallIdentInfo info = new CallIdentInfo();
                            info.realName = CallLogHelper.getVCardName(i);
                            info.number = number;
                            // The start time string from the entry is parsed into callTime by
                            // DateUtil.parseTimestamp.
                            info.callTime = DateUtil.parseTimestamp(CallLogHelper.getVCardStartTime(i));
                            callItems.add(info);

                            numbers.add(number);
                        }
                    }

                    // launch a query
                    queryManager.queryNumbers(numbers, queryListener);
                } else {
                    // With no rows, the listener runs directly with code 0 and no results. This
                    // still refreshes the list, shows the empty view, dismisses the dialog and
                    // ends the pull-up state.
                    queryListener.onResult(0, null);
                }
            }
        });
    }

    /**
     * Relabels every entry, not just the new page. It uses the result's name, then the default
     * text for its category, then the "not marked" string. For example, a result with an empty
     * name whose category has no default text ends up labelled "not marked".
     */
    private NumberQueryListener queryListener = new NumberQueryListener() {
        @Override
        public void onResult(int code, List<NumberMarkInfo> infos) {
            FileLog.logInfo(NumberQueryManager.TAG, "numQueryRetListener onResult " + code + " size=" + NumberUtil.sizeOf(infos));

            if (infos != null) {
                for (NumberMarkInfo i : infos) {
                    numberResultMap.put(i.number, i);
                    FileLog.logInfo(NumberQueryManager.TAG, i.toString());
                }
            }

            for (CallIdentInfo i : callItems) {
                // A number with no result yet keeps its current markInfo, which is null for a
                // fresh entry, and gets the "not marked" label.
                NumberMarkInfo presentInfo = numberResultMap.get(i.number);
                String realMarkName = "";
                if (presentInfo != null) {
                    i.markInfo = presentInfo;
                    realMarkName = presentInfo.name;
                    if (TextUtils.isEmpty(realMarkName)) {
                        realMarkName = NumberUtil.defaultMarkText(presentInfo.category);
                    }
                }

                if (TextUtils.isEmpty(realMarkName)) {
                    realMarkName = getString(R.string.call_ident_not_marked);
                }

                i.markName = realMarkName;
            }

            // View work moves to the main thread here. The dialog exists only after the first
            // load, hence the null and showing checks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jumpToBackUriIfNeeded();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    recyclerView.onPullUpLoadFinished(true);
                }
            });
        }
    };

    /**
     * Opens the install screen with fixed texts, images, a download link, the package name, the
     * CALL_IDENT entry scene and one feature item. The meaning of each argument's position is set
     * by AppInstallBaseActivity.jumpToMe.
     */
    private void jumpToInstallSecure() {
        ArrayList<InstallItemInfo> list = new ArrayList<>();
        list.add(new InstallItemInfo(
                "https://cdn.example/Android/pic/call_block.png",
                "一键开启自动拦截", "远离骚扰电话"));
        AppInstallBaseActivity.jumpToMe(this, "来电防护助理", "一键开启自动拦截，远离骚扰电话",
                "http://static.example/public/Android/lead1.png",
                "http://download.example/s?aid=index&p=1&c=102822&vt=1&pf=0",
                "com.tencent.qqpimsecure",
                "立即下载使用",
                ObterelEntryScene.CALL_IDENT,
                "7.7.0", "来电防护助理-骚扰拦截",
                "http://static.example/public/Android/pic/logo.png",
                "5000195"
                , "", list);
    }
}

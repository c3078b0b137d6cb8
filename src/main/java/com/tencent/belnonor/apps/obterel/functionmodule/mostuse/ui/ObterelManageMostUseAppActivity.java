/*
 * Shows the user's most-used apps in a ListView split into a liked section and an unliked section,
 * each headed by a marker row, and lets the user move an app between sections by tapping it or, in
 * edit mode, select apps and delete them. Loading starts in onUIInitFinished, which asks
 * MostUseManager to scan once the account is logged in and the network is up. Results come back
 * through ResultCallback, whose handlers hop onto the UI thread before merging rows into the
 * shared items list behind the adapter. Taps edit items in place and set dataChanged, and
 * handleExit passes both to the presenter when the screen closes. When login is needed,
 * requestLogin and onActivityResult pair on request code 40 to reload the list.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui;

import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;

import login.LoginHelper;

import account.AccountApiProvider;
import account.AccountInfoApi;

import network.NetworkChecker;

import callback.ActivityCallback;

import app.AppContext;

import app.obterel.mostuse.MostUseManager;

import common.display.ScreenUtil;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui.ObterelManageMostUseItem.LikeState;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ObterelManageMostUseAppActivity extends PimBaseActivity {

    private AndroidLTopbar topbar;
    private boolean editMode;

    private Dialog loadingDialog;

    /**
     * Chooses the top bar title in initTopbar; read from the launching intent's extras under
     * JUMP_FROM and left at JUMP_FROM_DEFAULT when extras are absent or reading them throws.
     */
    private int jumpFrom = JUMP_FROM_DEFAULT;
    public static final int JUMP_FROM_DEFAULT = 0;
    //从三联tab主界面直接点击进来
    public static final int JUMP_FROM_THREE_TAB_MAIN_UI = 1;

    public static final String JUMP_FROM = "jump_from";
    @Override
    protected void initData() {
        // The presenter is built first because resultCallback, a field initializer, already exists
        // by now and the later handlers all go through presenter.
        presenter = new MostUseManager(resultCallback, this);

        setContentView(R.layout.obterel_manage_most_use_layout);
        // A failure while reading the intent extras is only logged, so the screen still opens with
        // the default title.
        try{
            Intent mIntent=this.getIntent();
            Bundle mBundle=mIntent.getExtras();
            if(mBundle!=null){
                jumpFrom=mBundle.getInt(JUMP_FROM,JUMP_FROM_DEFAULT);
            }
        }catch (Exception e) {
            FileLog.logError("ObterelManageMostUseAppActivity", e.toString());
        }
        initTopbar();
        errorView = findViewById(R.id.obterel_del_cant_get_data);
        emptyView = findViewById(R.id.obterel_del_no_app_tv);
        listView = (ListView)findViewById(R.id.obterel_manage_most_listview);
        View footView = LayoutInflater.from(this).inflate(R.layout.obterel_null_footview, null, false);
        // The footer is added before setAdapter, which older ListView versions require; it also
        // means row positions at or past items.size() belong to the footer, which toggleItem
        // ignores.
        listView.addFooterView(footView);
        adapter = new MostUseAdapter(this, items);
        listView.setAdapter(adapter);

        deleteLayout = findViewById(R.id.obterel_manage_most_del_layout);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleItem(position);
            }

        });
        
        findViewById(R.id.obterel_manage_most_use_del_btn).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        deleteSelected();
                    }
                });
    }

    /**
     * Gathers the rows flagged selected and sends them to the presenter; the outcome arrives later
     * through onItemsAdded, onSubmitFailed or onSubmitError. Marker rows never enter the batch
     * because toggleItem only flips selected on NORMAL rows. With nothing selected it does
     * nothing; without network it shows the settings dialog and submits nothing.
     */
    private void deleteSelected() {
        List<ObterelManageMostUseItem> selectedItems = new ArrayList<ObterelManageMostUseItem>();
        for (ObterelManageMostUseItem item : items) {
            if (item.selected) {
                selectedItems.add(item);
            }
        }
        if (selectedItems.size() > 0) {

            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                // The loading dialog stays up until one of the submit callbacks calls
                // dismissLoading.
                showLoadingDialog(getString(R.string.dialog_please_wait));
                presenter.submitMostUse(selectedItems);
            } else {
                showNetErrorDialog();
            }
        }
    }



    private MostUseManager presenter;

    private MostUseAdapter adapter;

    private ListView listView;

    private View deleteLayout;
    private View emptyView;
    private View errorView;

    /**
     * Flat backing list for the adapter: an optional LIKE marker at index 0 followed by liked app
     * rows, then an optional NOT_LIKE marker followed by unliked app rows. App rows carry state
     * NORMAL; the merge, delete and toggle code all rely on this order to find the markers.
     */
    private List<ObterelManageMostUseItem> items = new ArrayList<ObterelManageMostUseItem>();

    private MostUseManager.ResultCallback resultCallback = new MostUseManager.ResultCallback() {

        @Override
        public void onAppsScanned(List<ObterelManageMostUseItem> mostUseApps, boolean scanDone) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mostUseApps != null && mostUseApps.size() > 0) {
                        List<ObterelManageMostUseItem> markedDataItems = new ArrayList<ObterelManageMostUseItem>();
                        List<ObterelManageMostUseItem> normalDataItems = new ArrayList<ObterelManageMostUseItem>();

                        // recollect to marked list and normal list
                        for (ObterelManageMostUseItem item : mostUseApps) {
                            // Every incoming app becomes a NORMAL data row; only rows created here
                            // as markers carry LIKE or NOT_LIKE.
                            item.state = LikeState.NORMAL;
                            if (item.liked) {
                                markedDataItems.add(item);
                            } else {
                                normalDataItems.add(item);
                            }
                        }

                        if (markedDataItems.size() > 0) {
                            if (items.size() > 0) {
                                if (items.get(0).state == LikeState.LIKE) {
                                    int index = 0;
                                    // index ends at the position of the first NOT_LIKE marker, or
                                    // at items.size() when there is none.
                                    for (int i = 0; i < items.size(); i++, index++) {
                                        if (items.get(i).state == LikeState.NOT_LIKE) {
                                            break;
                                        }
                                    }
                                    if (index == items.size()) {
                                        items.addAll(markedDataItems);
                                    } else {
                                        items.addAll(index - 1, markedDataItems);
                                    }
                                } else {
                                    ObterelManageMostUseItem marker = new ObterelManageMostUseItem();
                                    marker.state = LikeState.LIKE;
                                    items.add(0, marker);
                                    items.addAll(1, markedDataItems);
                                }
                            } else {
                                ObterelManageMostUseItem marker = new ObterelManageMostUseItem();
                                marker.state = LikeState.LIKE;
                                
                                items.add(0, marker);
                                items.addAll(markedDataItems);
                            }
                        }

                        if (normalDataItems.size() > 0) {
                            if (items.size() > 0) {
                                // A NOT_LIKE marker at the front means there is no liked section,
                                // so the unliked apps go straight to the end.
                                if (items.get(0).state == LikeState.NOT_LIKE) {
                                    items.addAll(normalDataItems);
                                } else {
                                    
                                    int index = 0;
                                    for (int i = 0; i < items.size(); i++, index++) {
                                        if (items.get(i).state == LikeState.NOT_LIKE) {
                                            break;
                                        }
                                    }
                                    // Liked rows exist but no unliked section yet, so a NOT_LIKE
                                    // marker is appended before the unliked apps.
                                    if (index == items.size()) {
                                        ObterelManageMostUseItem marker = new ObterelManageMostUseItem();
                                        marker.state = LikeState.NOT_LIKE;
                                        items.add(marker);
                                        items.addAll(normalDataItems);
                                    } else {
                                        items.addAll(normalDataItems);
                                    }
                                }
                            } else {
                                ObterelManageMostUseItem marker = new ObterelManageMostUseItem();
                                marker.state = LikeState.NOT_LIKE;
                                items.add(marker);
                                items.addAll(normalDataItems);
                            }
                        }

                        adapter.notifyDataSetChanged();

                    } else {
                        if (!scanDone) {
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The manage button is enabled only when scanDone is false; this method never
                    // disables it.
                    if (!scanDone) {
                        setEditButton(true);
                    }
                    dismissLoading();
                }

            });

        }

        @Override
        public void onScanError() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

            });

        }

        @Override
        public void onScanDone() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    requestLogin();
                }

            });

        }

        @Override
        public void onItemsAdded(final List<ObterelManageMostUseItem> addedItems) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SoftUseUploadController.reportCount(31528, false);
                    ToastUtil.showToastByResId(R.string.soft_del_success, Toast.LENGTH_SHORT);
                    items.removeAll(addedItems);

                    boolean markedState = false;
                    int markerIndex = -1;
                    for (int i = 0; i < items.size(); i++) {
                        ObterelManageMostUseItem item = items.get(i);
                        if (item.state == LikeState.NORMAL && item.liked) {
                            // marked state exists
                            markedState = true;
                        }
                        if (item.state == LikeState.LIKE) {
                            markerIndex = i;
                        }
                    }
                    // The size check stops a marker from being removed once the list is already
                    // empty.
                    boolean deleteMarker = !markedState && items.size() > 0 && markerIndex != -1;
                    if (deleteMarker) {
                        items.remove(markerIndex);
                    }

                    boolean normalState = false;
                    int marker2Index = -1;
                    for (int i = 0; i < items.size(); i++) {
                        ObterelManageMostUseItem item = items.get(i);
                        if (item.state == LikeState.NORMAL && !item.liked) {
                            // normal state exists
                            normalState = true;
                        }
                        if (item.state == LikeState.NOT_LIKE) {
                            marker2Index = i;
                        }
                    }
                    // Recomputed after the first marker removal, so marker2Index refers to the
                    // list as it is now.
                    boolean deleteMarker2 = !normalState && items.size() > 0 && marker2Index != -1;
                    if (deleteMarker2) {
                        items.remove(marker2Index);
                    }

                    // With nothing left to select, the delete bar is hidden.
                    if (items.size() == 0) {
                        deleteLayout.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();
                    dismissLoading();
                }

            });

        }

        @Override
        public void onSubmitFailed() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtil.showToastByResId(R.string.soft_del_fail, Toast.LENGTH_SHORT);
                    dismissLoading();
                }

            });
        }

        @Override
        public void onSubmitError() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Treated as an expired login key: the user is told so and sent through login,
                    // which reloads the list on success.
                    ToastUtil.showToastByResId(R.string.soft_loginkey_expired, Toast.LENGTH_LONG);
                    dismissLoading();
                    requestLogin();
                }

            });

        }

    };

    /**
     * Rebinds one row in place instead of redrawing the whole list. Rows outside the visible range
     * are skipped, since ListView binds them when they scroll in. The child index is position
     * minus the first visible position: for example position 12 with first visible 9 is child 3. A
     * child without a holder tag falls back to a full notifyDataSetChanged.
     */
    private void refreshItemView(MostUseAdapter adapter, ListView listView, int position, ObterelManageMostUseItem data) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        if (position >= start && position <= end) {
            View itemView = listView.getChildAt(position - start);
            MostUseAdapter.MostUseItemHolder holder = (MostUseAdapter.MostUseItemHolder)itemView.getTag();
            if (holder != null) {
                adapter.bindItem(holder, data);
            } else {
                FileLog.logInfo("ObterelManageMostUseAppActivity", "notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handles a row tap. Footer and marker rows are ignored. In edit mode the tap toggles
     * selection and shows the delete bar while any app row is selected. Otherwise it moves the app
     * to the other section; on the first use ever it only saves the position and asks for
     * confirmation, and the dialog's OK calls this method again with the stored flag now set.
     */
    private void toggleItem(final int position) {
        if (position >= items.size()) {
            // out of bound
            return;
        }
        final ObterelManageMostUseItem sd = items.get(position);
        if (sd == null) {
            return;
        }
        if (sd.state != LikeState.NORMAL) {
            return;
        }

        if (editMode) {
            sd.selected = !sd.selected;

            refreshItemView(adapter, listView, position, sd);

            boolean selected = false;
            for (ObterelManageMostUseItem item : items) {
                if (item.state == LikeState.NORMAL && item.selected) {
                    selected = true;
                }
            }
            if (selected) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }
        } else {
            if (!SharedPrefsSettings.getInstance().getBoolean("HAVE_USE_MOST_USE_SOFT_BEFORE", false)) {
                // The flag is written before the dialog shows, so a cancelled dialog still counts
                // as the first use and later taps move apps without asking.
                SharedPrefsSettings.getInstance().putBoolean("HAVE_USE_MOST_USE_SOFT_BEFORE", true);
                pendingPosition = position;
                // dialog confirm
                if (sd.liked) {
                    SoftUseUploadController.reportCount(31521, false);
                    showConfirmDialog(getString(R.string.obterel_manage_most_use_not_like_title),
                            getString(R.string.obterel_manage_most_use_first_time_not_use),
                            getString(R.string.obterel_manage_most_use_not_use_ok),
                            getString(R.string.obterel_manage_most_use_cancel), true);
                } else {
                    SoftUseUploadController.reportCount(31523, false);
                    showConfirmDialog(getString(R.string.obterel_manage_most_use_like_title),
                            getString(R.string.obterel_manage_most_use_first_time_use),
                            getString(R.string.obterel_manage_most_use_ok),
                            getString(R.string.obterel_manage_most_use_cancel), false);
                }

                return;
            }
            dataChanged = true;

            deleteLayout.setVisibility(View.GONE);
            // The row is taken out first, so the marker searches below run on the list without it.
            items.remove(position);
            if (sd.liked) {
                //标记为不常用cdr上报
                SoftUseUploadController.reportCount(31526, false);
                sd.liked = false;
                // Example: tapping A in [LIKE, A, NOT_LIKE, B] removes it to get [LIKE, NOT_LIKE,
                // B]; the marker is found at 1, so A goes to 2, giving [LIKE, NOT_LIKE, A, B].
                int normalMarkerIndex = 0;

                int i = 0;
                for (; i < items.size(); i++, normalMarkerIndex++) {
                    if (items.get(i).state == LikeState.NOT_LIKE) {
                        break;
                    }
                }
                if (i == items.size()) {
                    ObterelManageMostUseItem marker = new ObterelManageMostUseItem();
                    marker.state = LikeState.NOT_LIKE;
                    items.add(marker);
                    items.add(sd);
                } else {
                    items.add(normalMarkerIndex + 1, sd);
                }

                // If index 1 is no longer a liked app row, the liked section is empty and index 0
                // holds its LIKE marker, which is removed; the example above ends as [NOT_LIKE, A,
                // B].
                if (items.get(1).state == LikeState.NORMAL && items.get(1).liked) {
                    // has marked items
                    FileLog.logInfo("ObterelManageMostUseAppActivity", "mMarkedDataItems");
                } else {
                    items.remove(0);
                }
                Toast.makeText(AppContext.context, getString(R.string.obterel_manage_one_become_useless, sd.packageName), Toast.LENGTH_SHORT).show();
            } else {
                //标记为常用cdr上报
                SoftUseUploadController.reportCount(31525, false);
                sd.liked = true;

                // Newly liked apps always go to the top of the liked section, right after the LIKE
                // marker, which is created when missing.
                if (items.get(0).state == LikeState.LIKE) {
                    items.add(1, sd);
                } else {
                    ObterelManageMostUseItem marker = new ObterelManageMostUseItem();
                    marker.state = LikeState.LIKE;
                    items.add(0, marker);
                    items.add(1, sd);
                }

                // A NOT_LIKE marker in the last slot heads an empty section and is dropped.
                // Example: tapping B in [NOT_LIKE, B] gives [NOT_LIKE], then [LIKE, B, NOT_LIKE],
                // then [LIKE, B].
                if (items.get(items.size() - 1).state == LikeState.NOT_LIKE) {
                    items.remove(items.size() - 1);
                }
                Toast.makeText(AppContext.context, getString(R.string.obterel_manage_one_become_useful, sd.packageName), Toast.LENGTH_SHORT)
                        .show();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * List index of the row tapped on first use, stored for the confirm dialog's OK handler to
     * replay the move.
     */
    private int pendingPosition;

    /**
     * Set once any app has moved between sections and passed to presenter.finish on exit.
     */
    private boolean dataChanged;

    private void initTopbar() {
        topbar = (AndroidLTopbar)findViewById(R.id.obterel_manage_most_topbar);
        if (jumpFrom==JUMP_FROM_THREE_TAB_MAIN_UI) {
            topbar.setTitleText(R.string.obterel_manage_collect);
        } else {
            topbar.setTitleText(R.string.obterel_manage_most_use);
        }
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleExit();
                    }

                });
        topbar.setRightButtonText(R.string.obterel_manage_most_use_manage);

        setEditButton(false);
    }

    /**
     * Linear interpolation rounded toward zero: fraction 0.5 from 0 to 150 gives 75.
     */
    private static int interpolate(float fraction, Integer startValue, Integer endValue) {
        int startInt = (startValue).intValue();

        return (int)(startInt + fraction * (endValue.intValue() - startInt));
    }

    /**
     * Slides the list left by offset_max over 300 ms by animating its margins from (0,
     * -offset_max) to (-offset_max, 0); the animation runs on the top bar only to drive
     * applyTransformation. When it ends it clears every selection so none carry over into the next
     * edit session.
     */
    private void hideEditPanel() {
        final int offset_max = ScreenUtil.dpToPx(50.0F);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, android.view.animation.Transformation t) {
                int offset = interpolate(interpolatedTime, 0, offset_max);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
                // Left and right margins always sum to -offset_max, so the list keeps the same
                // width while it shifts.
                params.setMargins(-offset, 0, -offset_max + offset, 0);
                listView.requestLayout();
            };

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };

        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boolean changed = false;
                for (ObterelManageMostUseItem msd : items) {
                    if (msd.selected) {
                        changed = true;
                        msd.selected = false;
                    }
                }
                if (changed) {
                    adapter.notifyDataSetChanged();
                }
            }

        });

        View topBar = findViewById(R.id.obterel_manage_most_topbar);
        topBar.startAnimation(anim);
    }

    /**
     * The reverse of hideEditPanel: margins go from (-offset_max, 0) to (0, -offset_max), sliding
     * the list right by offset_max. Selections are left untouched here.
     */
    private void showEditPanel() {
        final int offset_max = ScreenUtil.dpToPx(50.0F);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, android.view.animation.Transformation t) {
                int offset = interpolate(interpolatedTime, 0, offset_max);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
                params.setMargins(-offset_max + offset, 0, -offset, 0);
                listView.requestLayout();
            };

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };

        anim.setDuration(300);

        View topBar = findViewById(R.id.obterel_manage_most_topbar);
        topBar.startAnimation(anim);
    }

    /**
     * Installs the manage button listener, which flips editMode, swaps the button text and starts
     * the matching slide; leaving edit mode also hides the delete bar.
     */
    private void setEditButton(boolean enable) {
        topbar.setRightEdgeButton(enable, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            topbar.setRightButtonText(R.string.obterel_manage_most_use_manage);
                            editMode = false;
                            deleteLayout.setVisibility(View.GONE);

                            hideEditPanel();
                        } else {
                            SoftUseUploadController.reportCount(31527, false);
                            topbar.setRightButtonText(R.string.obterel_manage_most_use_cancel);
                            editMode = true;
                            showEditPanel();
                        }
                    }
                });
    }

    @Override
    protected void onUIInitFinished() {
        loadMostUseList();

    }

    /**
     * Registers UI task 40 and starts login with the same code; after a successful login the
     * callback returns RESULT_OK and finishes the host activity, which reaches onActivityResult
     * here with request code 40.
     */
    private void requestLogin() {
        UiTaskManager.setTask(40);
        LoginHelper.getInstance().login(this, 40, new ActivityCallback() {

            @Override
            public void run(Activity hostActivity) {
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from requestLogin is handled; the list is cleared before
        // reloading so that scanned rows are not merged into stale ones.
        if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
            UiTaskManager.removeTask();
            AccountInfoApi account = AccountApiProvider.getAccount();
            if (account != null && account.isLogined()) {
                items.clear();
                adapter.notifyDataSetChanged();
                loadMostUseList();
            }
        }
    }

    /**
     * Scanning needs both a logged-in account and network; without login the error view is shown
     * and login is requested, and without network the settings dialog is shown.
     */
    private void loadMostUseList() {
        if (AccountApiProvider.getAccount().isLogined()) {
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                showLoadingDialog(getString(R.string.dialog_please_wait));
                presenter.scan();
            } else {
                showNetErrorDialog();
            }

        } else {
            errorView.setVisibility(View.VISIBLE);
            requestLogin();
        }
    }

    protected void showNetErrorDialog() {
        // 显示错误提示框
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(ObterelManageMostUseAppActivity.this);
                    }
                });
        builder.create(1).show();
    }

    /**
     * The liked argument only selects which count is reported after the confirmed move; the move
     * itself is toggleItem replaying pendingPosition.
     */
    private void showConfirmDialog(String msg, String sub, String ok, String cancel, final boolean liked) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setSecondaryMessage(sub).setMessage(msg).setPositiveButton(ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleItem(pendingPosition);
                if (liked) {
                    //标记为不常用cdr上报
                    SoftUseUploadController.reportCount(31522, false);
                } else {
                    //标记为常用cdr上报
                    SoftUseUploadController.reportCount(31524, false);
                }
            }

        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.create(2).show();
    }

    @Override
    public void onBackPressed() {
        handleExit();

    }

    /**
     * Shared by the back key and the top bar's back button: the first press leaves edit mode, and
     * only a press outside edit mode hands the edited list to the presenter and closes the screen.
     */
    private void handleExit() {
        if (editMode) {
            // exit edit
            editMode = false;
            deleteLayout.setVisibility(View.GONE);
            topbar.setRightButtonText(R.string.obterel_manage_most_use_manage);
            hideEditPanel();
        } else {
            presenter.finish(dataChanged, items);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps late presenter callbacks from touching this screen's views
        // after it is gone.
        presenter.unregister();
        super.onDestroy();
        DialogManager.dismissAll(getClass());
    }

    /**
     * Skips showing while the activity is finishing or a loading dialog is already up, so
     * overlapping requests share one dialog.
     */
    private void showLoadingDialog(String msg) {
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ObterelManageMostUseAppActivity.this, getClass());
        builder.setSecondaryMessage(msg).setCancelable(false);
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the field lets the next showLoadingDialog build a new dialog.
            loadingDialog = null;
        }
    }
}

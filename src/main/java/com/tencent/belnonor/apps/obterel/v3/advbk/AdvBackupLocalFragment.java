/*
 * Shows the local apps that still need backing up, split into a matched and an unmatched list by a
 * loader run off the main thread, and keeps each row in step with transfer events received over
 * EventBus. onCreateView inflates the views and registers with the bus. onActivityCreated then
 * builds the adapter, starts a spinning loading icon, loads the apps in the background and applies
 * the result on the main thread, keeping copies in matchedApps and unmatchedApps. The SelectedItem
 * handler later reads those copies to choose which count to report.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;
import com.tencent.wscl.wslib.platform.FileLog;

import model.ItemHolder;
import model.SelectedItem;

import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;
import app.util4.MainThread2;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvBackupLocalFragment extends Fragment {

    private BackupAppLoader appLoader;
    private View emptyView;
    private ImageView loadingView;
    private AdvBackupAdapter2 adapter;
    private RecyclerView recyclerView;
    /**
     * Copies of the last loaded lists, replaced on each load rather than merged. A package is
     * looked up with contains on a LocalAppInfo that carries only a package name, so the lookup
     * depends on LocalAppInfo.equals.
     */
    private List<LocalAppInfo> matchedApps = new ArrayList<>();
    private List<LocalAppInfo> unmatchedApps = new ArrayList<>();
    /**
     * Packages already counted when their upload first reached IN_PROGRESS at zero progress, so
     * each package is reported at most once per fragment instance.
     */
    private Set<String> reportedPackages = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_obterel_v3_advbk_local, container, false);

        emptyView = rootView.findViewById(R.id.rl_empty);
        loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_obterel_advbk_local_list);
        // With no item animator, frequent row updates from transfer progress are applied without
        // change animations.
        recyclerView.setItemAnimator(null);
        // The guard is needed because EventBus throws on a second registration, and the view can
        // be created again while this instance is still registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the subscription spans the fragment's
        // whole life rather than only its view's.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires each time the page becomes visible, so switching tabs back and forth reports
        // again.
        if (isVisibleToUser) {
            //页面展示上报
            SoftUseUploadController.reportCount(37878, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AdvBackupAdapter2(new AdvBackupAdapter2.ActionListener() {
            @Override
            public void onAppActionClick(LocalAppInfo app, FileTransferBtn btn) {
                // A tap on a row's action button is handed to the shared helper singleton with the
                // button's context.
                AdvancedBackupHelper.getInstance().handleAppClick(app, btn.getContext());
            }
        }, getActivity());
        recyclerView.setAdapter(adapter);

        appLoader = new BackupAppLoader();
        // The spinner is shown before the load starts and is stopped only in the result callback
        // below.
        startLoadingAnimation();

        // The loader runs on a background executor and its callback may arrive on that thread, so
        // the result is posted to the main thread before any list or view is touched.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appLoader.loadUnbackedApps(new AdvancedBackupHelper.ClassifyCallback() {
                    @Override
                    public void onResult(final List<LocalAppInfo> matched, final List<LocalAppInfo> unmatched) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                //处理结果
                                matchedApps.clear();
                                if (null != matched) {
                                    matchedApps.addAll(matched);
                                }

                                unmatchedApps.clear();
                                if (null != unmatched) {
                                    unmatchedApps.addAll(unmatched);
                                }

                                // The adapter receives the raw lists, which may be null, not the
                                // copies kept above.
                                adapter.updateApps(matched, unmatched);
                                adapter.notifyDataSetChanged();

                                // The empty view appears only when both lists are null or empty;
                                // for example, no matched apps and three unmatched apps keeps it
                                // hidden.
                                if (CollectionUtils.isCollectionEmpty(matched) && CollectionUtils.isCollectionEmpty(unmatched)) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                                stopLoadingAnimation();
                            }
                        });
                    }
                });
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemHolder callback) {
        FileLog.logInfo(this.toString(), "onEvent "+callback.item.fileInfo.name+" "+callback.item.state+" "+ callback.item.progress);
        // 若是应用，msg存储的是packageName
        if (callback.item.fileInfo.fileType == 2 && callback.item.state != TransferState.FAILED) {
            adapter.updateRowState(callback.item);
            // Counts the start of an upload: state IN_PROGRESS with progress exactly 0.0f, the
            // first time that package is seen.
            if(callback.item.state == TransferState.IN_PROGRESS && callback.item.progress==0.0f &&
                    !reportedPackages.contains(callback.item.fileInfo.packageName)
            ) {
                SoftUseUploadController.reportCount(37892, false);
                reportedPackages.add(callback.item.fileInfo.packageName);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem selectedItem) {
        // For fileType 2 items, a non-folder item refreshes its row. A folder item reports one
        // count, then a second count chosen by whether its package is in the matched or the
        // unmatched list; a package in neither list reports only the first.
        if (selectedItem.item.fileInfo.fileType == 2) {
            if (!selectedItem.isFolder) {
                adapter.updateRowState(selectedItem.item);
            }
            if (selectedItem.isFolder) {
                SoftUseUploadController.reportCount(37894, false);
                //应用匹配信息统计
                String pkgName = selectedItem.item.fileInfo.packageName;
                LocalAppInfo info = new LocalAppInfo();
                info.setPackageName(pkgName);
                if (matchedApps.contains(info)) {//匹配成功
                    SoftUseUploadController.reportCount(37881, false);
                } else if (unmatchedApps.contains(info)) {//匹配失败
                    SoftUseUploadController.reportCount(37884, false);
                }
            } else if(selectedItem.item.state == TransferState.FAILED){
                //应用匹配信息统计
                String pkgName = selectedItem.item.fileInfo.packageName;
                LocalAppInfo info = new LocalAppInfo();
                info.setPackageName(pkgName);
                if (matchedApps.contains(info)) {//匹配成功
                    SoftUseUploadController.reportCount(37882, false);
                } else if (unmatchedApps.contains(info)) {//匹配失败
                    SoftUseUploadController.reportCount(37885, false);
                }
            }
        }
    }

    private void startLoadingAnimation() {
        loadingView.setVisibility(View.VISIBLE);
        // Rotates about the view's centre from 0 to 360 degrees, one turn per 1200 ms, repeating
        // without end; the linear interpolator keeps the speed even across turns.
        RotateAnimation animation =new RotateAnimation(0f,360f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(1200);// 设置动画持续时间
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());//不停顿
        loadingView.startAnimation(animation);
    }

    private void stopLoadingAnimation() {
        // The infinite animation is cleared before hiding so it does not keep running.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }
}

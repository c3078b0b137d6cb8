/*
 * Shows a topic's recommended apps as a vertical list under a ListHeaderHolder header. newInstance
 * puts the topic into the fragment arguments and the callback into a field, and onCreate finishes
 * the host activity if either is missing. onCreateView builds the list, shows a non-cancelable
 * loading dialog, asks the callback to load data, and registers a download listener with
 * DownloadCenter. onDestroyView removes that listener. postDownloadUpdate hands status changes to
 * a background task.
 */
package com.tencent.belnonor.apps.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.view.ListHeaderHolder;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.wscl.wslib.platform.StringUtil;

import com.tencent.belnonor.ui.dialog.DialogManager;
import recommend.adapter.ListRecommendAdapter;
import recommend.callback.RecommendCallback;
import executor.BackgroundExecutor;

/**
 * List 形式显示 的 topic 的 fragment
 */
public class FriendAppRecommendListFragment extends Fragment {
    /**
     * Argument key, built as "FriendAppRecommendListFragment_argument_topic".
     */
    public static final String ARGUMENT_TOPIC = FriendAppRecommendListFragment.class.getSimpleName() + "_argument_topic";

    /**
     * Set in onAttach and checked for non-null and not finishing before UI work.
     */
    Activity activity;

    FlatTopicInfo topicInfo;
    ListRecommendAdapter adapter;
    private RecommendCallback callback;

    private Dialog loadingDialog;

    /**
     * Updates with a package name that StringUtil.isEmpty reports as empty are dropped. Others run
     * as a ListDownloadUpdateTask on the shared background executor.
     */
    static void postDownloadUpdate(FriendAppRecommendListFragment fragment, String packageName,
            DownloadStatus status, int progress) {
        if (!StringUtil.isEmpty(packageName)) {
            BackgroundExecutor.getInstance().execute(new ListDownloadUpdateTask(fragment, packageName, status, progress));
        }
    }

    /**
     * Dismisses the loading dialog through showLoadingDialog(false), for callers that hold only
     * the fragment.
     */
    static void hideLoading(FriendAppRecommendListFragment fragment, boolean show) {
        fragment.showLoadingDialog(false);
    }

    public static Fragment newInstance(FlatTopicInfo topic, RecommendCallback callback) {
        if (topic == null || callback == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        FriendAppRecommendListFragment fragment = new FriendAppRecommendListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_TOPIC, topic);
        fragment.setArguments(bundle);
        if (callback == null) {
            throw new IllegalArgumentException("params can not be null!");
        } else {
            // The callback is kept only in this field, not in the arguments. An instance made any
            // other way has a null callback in onCreate and closes the activity.
            fragment.callback = callback;
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 参数错误,出现参数错误的情况下，直接结束activity
         */
        Bundle bundle = getArguments();
        // Requires a live activity, a callback, and a topic in the arguments.
        if ((activity != null && !activity.isFinishing()) &&
                callback != null &&
                (bundle != null && bundle.getParcelable(ARGUMENT_TOPIC) != null)) {
            topicInfo = (FlatTopicInfo) bundle.getParcelable(ARGUMENT_TOPIC);
        } else {
            // On failure it hides the dialog, unregisters the listener, drops the topic, and
            // finishes the activity if it is still running.
            showLoadingDialog(false);
            DownloadCenter.getInstance().removeListener(downloadListener);
            if (topicInfo != null) {
                topicInfo = null;
            }
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the activity is finishing or the callback is missing.
        if ((activity != null && !activity.isFinishing()) && callback != null) {
            View v = inflater.inflate(R.layout.layout_apprcmd_listfragment, container, false);
            listView = (ListView) v.findViewById(R.id.rcmd_listview);
            // The header view is initialized before it is added, and it is added before
            // setAdapter.
            ListHeaderHolder listHeaderHolder = ListHeaderHolder.create(activity.getLayoutInflater(), listView);
            listHeaderHolder.initView();
            listView.addHeaderView(listHeaderHolder.itemView);
            adapter = new ListRecommendAdapter(activity, callback);
            listView.setAdapter(adapter);

            // The dialog goes up before loadData, so it covers the load. The load listener holds
            // this fragment.
            showLoadingDialog(true);
            callback.loadData(new ListDataLoadListener(this), 0);
            // Paired with removeListener in onDestroyView, so each created view registers the
            // listener once.
            DownloadCenter.getInstance().addListener(downloadListener);
            return v;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        DownloadCenter.getInstance().removeListener(downloadListener);
        super.onDestroyView();
    }

    /**
     * A single observer instance is used for both addListener and removeListener.
     */
    private DownloadCallback downloadListener = new ListDownloadObserver(this);

    final void showLoadingDialog(boolean show) {
        // This guard checks only the activity, not whether the fragment is still added.
        if (!(activity != null && !activity.isFinishing())) {
            return;
        }
        // Created on the first call and reused, so show and dismiss act on one dialog.
        if (loadingDialog == null) {
            DialogManager.DialogBuilder adder = new DialogManager.DialogBuilder(activity, activity.getClass());
            adder.setSecondaryMessageRes(R.string.loading).setCancelable(false);
            loadingDialog = adder.create(3);
        }
        // The dialog is toggled only when its visible state differs from the request.
        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}

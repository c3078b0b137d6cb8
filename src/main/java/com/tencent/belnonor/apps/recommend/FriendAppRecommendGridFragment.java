/*
 * Shows a topic's recommended apps in a two-column grid. newInstance puts the topic into the
 * fragment arguments and the callback into a field, and onCreate checks both, finishing the host
 * activity if either is missing. onCreateView builds the grid, shows a non-cancelable loading
 * dialog, asks the callback to load data, and registers a download listener with DownloadCenter.
 * onDestroyView removes that listener again. Download status changes reach a background task
 * through postDownloadUpdate.
 */
package com.tencent.belnonor.apps.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.view.SpaceHolder;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.GridViewWithHeaderAndFooter;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import com.tencent.belnonor.ui.dialog.DialogManager;
import recommend.adapter.GridRecommendAdapter;
import recommend.callback.RecommendCallback;
import executor.BackgroundExecutor;

/**
 * Grid 形式显示的topic 的 feagment
 */
public class FriendAppRecommendGridFragment extends Fragment {
    /**
     * Argument key, built as "FriendAppRecommendGridFragment_argument_topic".
     */
    public static final String ARGUMENT_TOPIC = FriendAppRecommendGridFragment.class.getSimpleName() + "_argument_topic";

    /**
     * Set in onAttach. Later steps check that it is non-null and not finishing before they touch
     * the UI.
     */
    Activity activity;

    FlatTopicInfo topicInfo;
    GridRecommendAdapter adapter;
    private RecommendCallback callback;

    private Dialog loadingDialog;

    /**
     * Drops updates whose package name StringUtil.isEmpty reports as empty. Other updates are
     * queued as a GridDownloadUpdateTask on the shared background executor, so the caller does not
     * wait.
     */
    static void postDownloadUpdate(FriendAppRecommendGridFragment fragment, String packageName,
            DownloadStatus status, int progress) {
        if (!StringUtil.isEmpty(packageName)) {
            BackgroundExecutor.getInstance().execute(new GridDownloadUpdateTask(fragment, packageName, status, progress));
        }
    }

    /**
     * Dismisses the loading dialog through showLoadingDialog(false), for callers that hold only
     * the fragment.
     */
    static void hideLoading(FriendAppRecommendGridFragment fragment, boolean show) {
        fragment.showLoadingDialog(false);
    }

    public static Fragment newInstance(FlatTopicInfo topic, RecommendCallback callback) {
        // Rejects a null topic or callback before anything is built.
        if (topic == null || callback == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        FriendAppRecommendGridFragment fragment = new FriendAppRecommendGridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_TOPIC, topic);
        fragment.setArguments(bundle);
        if (callback == null) {
            throw new IllegalArgumentException("params can not be null!");
        } else {
            // The callback lives only in this field, not in the arguments bundle. An instance made
            // without newInstance therefore reaches onCreate with a null callback and takes the
            // finish path.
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
        Bundle bundle = getArguments();
        // All three must hold: a live activity, a callback, and a topic in the arguments.
        if ((activity != null && !activity.isFinishing()) &&
                callback != null &&
                (bundle != null && bundle.getParcelable(ARGUMENT_TOPIC) != null)) {
            topicInfo = (FlatTopicInfo) bundle.getParcelable(ARGUMENT_TOPIC);
        } else {
            // On failure it hides the dialog, unregisters the listener, drops the topic, and
            // closes the host page if it is still running.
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

    private GridViewWithHeaderAndFooter gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the activity is finishing or the callback is missing.
        if ((activity != null && !activity.isFinishing()) && callback != null) {
            View v = inflater.inflate(R.layout.layout_apprcmd_fragment, container, false);
            gridView = (GridViewWithHeaderAndFooter) v.findViewById(R.id.rcmd_gridview);
            gridView.setNumColumns(2);
            gridView.setVisibility(View.VISIBLE);

            // Full-width spacers, 10 dp high, go above and below the items.
            SpaceHolder topHolder = SpaceHolder.create(activity.getLayoutInflater(), gridView);
            topHolder.setSize(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(10));
            gridView.addHeaderView(topHolder.itemView);
            SpaceHolder bottomHolder = SpaceHolder.create(activity.getLayoutInflater(), gridView);
            bottomHolder.setSize(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(10));
            gridView.addFooterView(bottomHolder.itemView);

            adapter = new GridRecommendAdapter(activity, callback);
            gridView.setAdapter(adapter);
            gridView.setOnScrollListener(new GridScrollListener(this));

            // The dialog is shown before loadData starts, so it covers the load. The load listener
            // holds a reference to this fragment.
            showLoadingDialog(true);
            callback.loadData(new GridDataLoadListener(this), 0);
            // Registered once for each created view. onDestroyView removes the same listener
            // object, so adds and removes stay paired when the view is recreated.
            DownloadCenter.getInstance().addListener(downloadListener);
            return v;
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        DownloadCenter.getInstance().removeListener(downloadListener);
        // The dialog is dismissed before super.onDestroyView, so it does not stay on screen after
        // the view is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * A single observer object exists for the fragment's lifetime, so addListener and
     * removeListener receive the same instance.
     */
    private DownloadCallback downloadListener = new GridDownloadObserver(this);

    final void showLoadingDialog(boolean show) {
        // Does nothing once the activity is finishing or the fragment is no longer added.
        if (!(activity != null && !activity.isFinishing()) || !isAdded()) {
            return;
        }
        // Built lazily on the first call and reused afterwards.
        if (loadingDialog == null) {
            DialogManager.DialogBuilder adder = new DialogManager.DialogBuilder(activity, activity.getClass());
            adder.setSecondaryMessageRes(R.string.loading).setCancelable(false);
            loadingDialog = adder.create(3);
        }
        // show and dismiss are called only when the visible state would change, so repeated calls
        // have no effect.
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

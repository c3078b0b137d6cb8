/*
 * Shows a topic's apps as a vertical list and refreshes them in the background, with padding above
 * the first row and below the last. newInstance stores the topic in the arguments and the
 * navigator on the field. onCreateView builds the RecyclerView, adapter and spacing decoration,
 * and onActivityCreated shows any apps already in the topic before starting LoadTopicTask. Its
 * result reaches onTopicLoaded, which fills the adapter or, when the list is still empty, has the
 * navigator add a no-data or no-network screen. The task is cancelled when the view is destroyed.
 */
package com.tencent.belnonor.apps.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recommend.adapter.AppListRecyclerAdapter;
import recommend.callback.AppActionListener;
import common.display.ScreenUtil;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.recommend.object.TopicSlot;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.ui.dialog.DialogManager;

public class AppRecommendListFragment extends Fragment {
    public static final String topicArgument = AppRecommendListFragment.class.getSimpleName() + "_argument_topic";

    private TopicInfo topic;

    /**
     * Set only by newInstance and absent from the arguments, so a framework-recreated instance has
     * it null and onCreate aborts.
     */
    private AppActionListener navigator;

    private Activity activity;

    private RecyclerView recyclerView;

    /**
     * Only one load is kept: loadTopic, onDestroyView and abort all cancel the current task before
     * dropping it.
     */
    private LoadTopicTask loadTask;

    private Dialog loadingDialog;

    private AppListRecyclerAdapter adapter;

    public static Fragment newInstance(TopicInfo topicInfo, AppActionListener navigator) {
        if (topicInfo == null || navigator == null) {
            throw new IllegalArgumentException("params can not be null!");
        }

        AppRecommendListFragment fragment = new AppRecommendListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(topicArgument, topicInfo);
        fragment.setArguments(arguments);
        fragment.setNavigator(navigator);
        return fragment;
    }

    private void setNavigator(AppActionListener navigator) {
        if (navigator == null) {
            throw new IllegalArgumentException("params can not be null!");
        }

        this.navigator = navigator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();

        if (activity == null || activity.isFinishing() || navigator == null
                || arguments == null
                || arguments.getParcelable(topicArgument) == null) {
            abort();
            return;
        }

        this.topic = arguments.getParcelable(topicArgument);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null || activity.isFinishing() || navigator == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.layout_apprcmd_fragment, container, false);

        adapter = new AppListRecyclerAdapter(activity, navigator);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rcmd_recyclerview);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.recyclerView.addItemDecoration(new ItemSpacingDecoration());
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (topic == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Preloaded apps appear immediately, which lets loadTopic skip the loading dialog when the
        // adapter already has items.
        if (topic.apps != null) {
            adapter.setTopicInfo(topic);
        }

        this.loadTopic();
    }

    @Override
    public void onDestroyView() {
        // Tied to the view rather than the fragment, so a pending load is dropped as soon as the
        // list goes away and its result never reaches onTopicLoaded.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Used by onCreate when the activity, navigator or topic argument is missing; cancels any load
     * and finishes the host activity.
     */
    private void abort() {

        showLoading(false);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private void loadTopic() {
        // With items already on screen, the refresh runs without a dialog.
        showLoading(adapter.getItemCount() <= 0);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (activity != null && !activity.isFinishing() && isAdded()) {
            loadTask = new LoadTopicTask();
            loadTask.execute();
        }
    }

    class LoadTopicTask extends AsyncTask<Void, Void, TopicSlot> {

        @Override
        protected TopicSlot doInBackground(Void... params) {
            // Only the title and type are copied into a new TopicInfo for countTopicApps; that
            // copy is what the adapter receives later. The call's return value is stored as
            // slot.index, where 0 counts as success, and an exception or null topic gives a null
            // slot.
            TopicSlot slot = new TopicSlot();
            if (topic != null) {
                try {
                    TopicInfo info = new TopicInfo();
                    info.title = topic.title;
                    info.type = topic.type;
                    slot.index = ObterelProtocolManager.countTopicApps(info);
                    slot.topic = info;
                    return slot;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(TopicSlot slot) {
            // A null slot is turned into status -1, handled like any other failure code.
            if (!isCancelled()) {
                if (slot == null) {
                    // loading failed
                    onTopicLoaded(-1, null);
                    return;
                }
                onTopicLoaded(slot.index, slot.topic);
            }
        }

    }

    private void onTopicLoaded(int i, TopicInfo plainTopicInfo) {
        // On status 0 the adapter, the navigator's queryStatus and the topic field all switch to
        // the new topic, and an empty list brings up NO_DATA. Any other status, -1 included,
        // leaves current rows alone and shows NO_NETWORK only if nothing is listed.
        if (i == 0) {
            if (plainTopicInfo != null) {
                adapter.setTopicInfo(plainTopicInfo);
                if (navigator != null) {
                    navigator.queryStatus(plainTopicInfo.title);
                }
            }
            topic = plainTopicInfo;
            showLoading(false);
            if (adapter.getItemCount() <= 0 && navigator != null) {
                Fragment fragment = AppRecommendExceptionFragment.newInstance(topic, navigator, AppRecommendExceptionFragment.ExceptionType.NO_DATA);
                navigator.addFragment(fragment, false);
            }
        } else {
            showLoading(false);
            // 如果还没有内容，则显示空白页
            if (adapter.getItemCount() <= 0 && navigator != null) {
                Fragment fragment = AppRecommendExceptionFragment.newInstance(topic, navigator, AppRecommendExceptionFragment.ExceptionType.NO_NETWORK);
                navigator.addFragment(fragment, false);
            }
        }
    }

    private void showLoading(boolean show) {
        // Silently ignored once the fragment is detached or the activity is finishing.
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        // Created lazily, once, as a non-cancelable dialog that later calls only show or hide.
        if (loadingDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setSecondaryMessageRes(R.string.loading)
                    .setCancelable(false);
            loadingDialog = builder.create(3);
        }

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

    /**
     * Adds outer padding to the list by adapter position, not by child index, so it follows
     * scrolling and animations.
     */
    class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int pos = parent.getChildAdapterPosition(view);
            // The first item gets 10dp above and the last 15dp below. With a single item, position
            // 0 is also the last, but the else-if applies only the top gap.
            if (pos == 0) {
                outRect.top = ScreenUtil.dpToPx(10.0F);
            } else if (pos == adapter.getItemCount() - 1) {
                outRect.bottom = ScreenUtil.dpToPx(15.0F);
            }
        }

    }
}

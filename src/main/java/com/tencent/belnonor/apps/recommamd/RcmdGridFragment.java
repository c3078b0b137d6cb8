/*
 * Shows a recommendation topic's items in a two-column grid and refreshes them with a background
 * query. Any apps already in the argument topic are shown at once, and then a LoadTopicTask
 * queries the topic again by its id and type. A modal loading dialog appears only while the
 * adapter is empty. When the query returns 0 and the adapter has items, the new topic replaces the
 * old one and its primary text goes to the listener. When the adapter stays empty, the listener
 * replaces this fragment with an RcmdExceptionFragment: NO_DATA after a successful query,
 * NO_NETWORK after any other result.
 */
package com.tencent.belnonor.apps.recommamd;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.adapter.TopicMixedAdapter;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicSelection;
import com.tencent.belnonor.apps.obterel.protocol.TopicQueryHandler;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * Display the grid style recommend layout.
 */
public class RcmdGridFragment extends Fragment {

    /**
     * Only the topic travels in the arguments. The listener is set on the instance by newInstance.
     */
    public static final String TOPIC_ARGUMENT_KEY = RcmdGridFragment.class.getSimpleName() + "_argument_topic";

    private RecyclerView recyclerView;

    private Activity activity;
    private TaskController listener;

    private TopicMixedAdapter adapter;
    /**
     * Starts as the argument topic and is replaced by each successful query result in
     * onLoadFinished. A failed query keeps the old value, so the error screen still has a topic to
     * retry with.
     */
    private TopicInfo topic;
    /**
     * At most one query runs at a time, because startLoad cancels any earlier task before starting
     * the next.
     */
    private LoadTopicTask loadTask;

    /**
     * Built lazily by showLoading and reused for every later show or dismiss.
     */
    private Dialog loadingDialog;

    /**
     * Throws on a null topic or listener, so later code can rely on both being set for instances
     * built here.
     */
    public static Fragment newInstance(TopicInfo topicInfo, TaskController listener) {
        if (topicInfo == null || listener == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        Bundle args = new Bundle();
        args.putParcelable(TOPIC_ARGUMENT_KEY, topicInfo);
        Fragment fragment = new RcmdGridFragment();
        fragment.setArguments(args);
        ((RcmdGridFragment) fragment).setListener(listener);
        return fragment;
    }

    private void setListener(TaskController listener) {
        if (listener == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        this.listener = listener;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing activity, listener, bundle or topic ends the host activity. topic stays null,
        // which makes onActivityCreated return early.
        if (activity == null || activity.isFinishing() || listener == null || args == null || args.getParcelable(TOPIC_ARGUMENT_KEY) == null) {
            exitOnError();
            return;
        }
        topic = args.getParcelable(TOPIC_ARGUMENT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built without an activity or listener. onActivityCreated then stops on the
        // null topic or finishing activity set up by the same failure.
        if (activity == null || activity.isFinishing() || listener == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.layout_apprcmd_fragment, container, false);
        adapter = new TopicMixedAdapter(activity, listener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcmd_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager groupLayoutManager = new GridLayoutManager(activity, 2);
        // Items of view type 2 take both columns and all others take one. For example, a type-2
        // header fills a row on its own, while two ordinary items share the next row.
        groupLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int postion) {
                return adapter.getItemViewType(postion) == 2 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(groupLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (topic == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Cached apps are shown before any network work. If they fill the adapter, startLoad skips
        // the dialog and the query refreshes the list quietly.
        if (topic.apps != null) {
            adapter.setTopic(topic);
        }
        startLoad();
    }

    @Override
    public void onDestroy() {
        // Cancelling here, and nulling the field, means onPostExecute sees isCancelled and does
        // not touch the views or attach fragments after destruction.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Clearing the reference lets a later showLoading call build a new dialog instead of
        // reusing one from this destroyed fragment.
        loadingDialog = null;
        super.onDestroy();
    }

    private void exitOnError() {
        // This runs from onCreate, before any dialog or task normally exists, so these steps only
        // tidy up whatever is already present.
        showLoading(false);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private void startLoad() {
        // The dialog blocks the screen only when there is nothing to show. An adapter filled from
        // cached apps keeps the dialog hidden.
        showLoading(adapter.getItemCount() <= 0);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTopicTask();
        loadTask.execute();
    }

    /**
     * index 0 is treated as success, and any other value, including the -1 the task reports after
     * a failure, takes the error branch. After a query, topicInfo is non-null because the task
     * sets the index and the topic together.
     */
    private void onLoadFinished(int index, TopicInfo topicInfo) {
        if (index == 0) {
            if (topicInfo != null) {
                // Update because there is new topic info
                adapter.setTopic(topicInfo);
                if (listener != null) {
                    listener.queryTaskId(topicInfo.primaryText);
                }
            }

            topic = topicInfo;
            showLoading(false);
            // The adapter may still hold the cached apps, and in that case the error screen is not
            // shown even when the fresh result is empty.
            if (adapter.getItemCount() <= 0 && listener != null) {
                // the network is accessible, but there is no valid data
                Fragment exceptionFragment = RcmdExceptionFragment.newInstance(topic, listener,
                        RcmdExceptionFragment.ExceptionType.NO_DATA);
                listener.attachFragment(exceptionFragment, false);
            }
        } else {
            // network is not accessible
            showLoading(false);
            // After a failed query the previous topic is passed on, so the NO_NETWORK screen can
            // retry with the same topic.
            if (adapter.getItemCount() <= 0 && listener != null) {
                Fragment exceptionFragment = RcmdExceptionFragment.newInstance(topic, listener,
                        RcmdExceptionFragment.ExceptionType.NO_NETWORK);
                listener.attachFragment(exceptionFragment, false);
            }
        }
    }

    private void showLoading(boolean show) {
        // Does nothing for a missing or finishing activity, so a late callback cannot open a
        // dialog on a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            // The dialog is not cancelable, so the user cannot dismiss it by hand; only this
            // method closes it.
            builder.setMessageRes(R.string.loading).setCancelable(false);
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
     * Async Task for query the topic detail
     */
    class LoadTopicTask extends AsyncTask<Void, Integer, TopicSelection> {
        @Override
        protected TopicSelection doInBackground(Void... params) {
            // Runs on a background thread and reads the topic field only to copy its id and type.
            TopicSelection topicSelection = new TopicSelection();
            if (topic != null) {
                try {
                    // A new TopicInfo holding just the id and type is passed to queryTopic, and
                    // the result the query fills in becomes the selection's topic.
                    TopicInfo info = new TopicInfo();
                    info.topicId = topic.topicId;
                    info.topicType = topic.topicType;
                    topicSelection.index = TopicQueryHandler.queryTopic(info);
                    topicSelection.topic = info;
                    return topicSelection;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when topic is null or the query throws. onPostExecute turns this null into
            // index -1, which the UI treats as no network.
            return null;
        }

        @Override
        protected void onPostExecute(TopicSelection topicSelection) {
            // Runs on the main thread. The cancel check drops results that arrive after onDestroy
            // or after a newer startLoad.
            if (!this.isCancelled()) {
                if (topicSelection == null) {
                    onLoadFinished(-1, null);
                } else {
                    onLoadFinished(topicSelection.index, topicSelection.topic);
                }
            }
        }
    }
}

/*
 * Shows a recommendation topic's items as a vertical list with extra space above the first item
 * and below the last. Cached apps from the argument topic appear first, and then a LoadTopicTask
 * fetches the topic again by id and type on a background thread. The loading dialog shows only
 * while the list is empty. When the query returns 0 and items remain, the adapter takes the new
 * topic and the listener gets its primary text. When the list is still empty after the query, the
 * listener swaps this fragment for an RcmdExceptionFragment: NO_DATA after success, NO_NETWORK
 * after any other result.
 */
package com.tencent.belnonor.apps.recommamd;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.adapter.TopicAppListAdapter;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicSelection;
import com.tencent.belnonor.apps.obterel.protocol.TopicQueryHandler;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * Display the linear style recommend layout.
 */
public class RcmdLinearFragment extends Fragment {

    /**
     * This key is also what RcmdExceptionFragment uses as the prefix for its own argument keys.
     */
    public static final String TOPIC_ARGUMENT_KEY = RcmdLinearFragment.class.getSimpleName() + "_argument_topic";

    /**
     * Holds the argument topic until a successful query replaces it. A failed query leaves it
     * unchanged.
     */
    private TopicInfo topic;

    private Activity activity;

    private TopicAppListAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * The one running query, if any. Both startLoad and onDestroy cancel it before dropping the
     * reference.
     */
    private LoadTopicTask loadTask;

    private TaskController listener;

    /**
     * Built once by showLoading. onDestroy dismisses it but keeps the reference.
     */
    private Dialog loadingDialog;

    /**
     * Rejects a null topic or listener. The listener is set on the instance rather than placed in
     * the arguments.
     */
    public static Fragment newInstance(TopicInfo topic, TaskController listener) {
        if (topic == null || listener == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        Bundle args = new Bundle();
        args.putParcelable(TOPIC_ARGUMENT_KEY, topic);
        Fragment fragment = new RcmdLinearFragment();
        fragment.setArguments(args);
        ((RcmdLinearFragment) fragment).setListener(listener);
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
        // Any missing input finishes the host activity and leaves topic null, so onActivityCreated
        // returns before touching the adapter.
        if (activity == null || activity.isFinishing() || listener == null || args == null || args.getParcelable(TOPIC_ARGUMENT_KEY) == null) {
            exitOnError();
            return;
        }
        topic = args.getParcelable(TOPIC_ARGUMENT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no view built, the adapter stays unset, and the null topic or finishing activity
        // makes onActivityCreated stop first.
        if (activity == null || activity.isFinishing() || listener == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.layout_apprcmd_fragment, container, false);
        adapter = new TopicAppListAdapter(activity, listener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcmd_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // item spacing decoration
        recyclerView.addItemDecoration(new RcmdSpacingDecoration());
        // The list's size does not change with its content, so RecyclerView can skip relayout of
        // the list itself when items change.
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

        // Cached apps show immediately. When they fill the adapter, startLoad keeps the dialog
        // hidden while the refresh runs.
        if (topic.apps != null) {
            adapter.setTopic(topic);
        }
        startLoad();
    }

    @Override
    public void onDestroy() {
        // Cancelling means onPostExecute sees isCancelled and does not update views or swap
        // fragments for a destroyed fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void exitOnError() {
        // Called from onCreate, where no task has started yet, so this mainly makes sure nothing
        // is left showing before the activity finishes.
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
        // The dialog is shown only when there is nothing to display. Then any older task is
        // cancelled so its result cannot overwrite this one.
        showLoading(adapter.getItemCount() <= 0);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTopicTask();
        loadTask.execute();
    }

    /**
     * An index of 0 marks a successful query. Any other value, including the -1 sent when the task
     * fails, is handled as the error path. A successful query always comes with a non-null topic,
     * because the task fills both fields together.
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

            // After this the topic is the freshly queried one, so the NO_DATA screen and any retry
            // use the latest data.
            topic = topicInfo;
            showLoading(false);
            // The error screen replaces the list only when no items are left, so cached apps stay
            // visible even if the fresh result is empty.
            if (adapter.getItemCount() <= 0 && listener != null) {
                Fragment exceptionFragment = RcmdExceptionFragment.newInstance(topic, listener,
                        RcmdExceptionFragment.ExceptionType.NO_DATA);
                listener.attachFragment(exceptionFragment, false);
            }
        } else {
            // network is not accessible
            showLoading(false);
            // The old topic is kept and passed on, so the retry button on the NO_NETWORK screen
            // can reload the same topic.
            if (adapter.getItemCount() <= 0 && listener != null) {
                Fragment exceptionFragment = RcmdExceptionFragment.newInstance(topic, listener,
                        RcmdExceptionFragment.ExceptionType.NO_NETWORK);
                listener.attachFragment(exceptionFragment, false);
            }
        }
    }

    /**
     * Show or dismiss the loading dialog
     *
     * @param show the flag
     */
    private void showLoading(boolean show) {
        // Skipped while the activity is missing or finishing, so a late result cannot open a
        // window on a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            // The dialog cannot be cancelled by the user, so it closes only through this method or
            // onDestroy.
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
     * Define an Async Task which can get the topic info, and return them to ui thread
     */
    class LoadTopicTask extends AsyncTask<Void, Integer, TopicSelection> {
        @Override
        protected TopicSelection doInBackground(Void... params) {
            // Runs off the main thread. It copies only the id and type from topic, and the query
            // fills in the rest of the new TopicInfo.
            TopicSelection topicSelection = new TopicSelection();
            if (topic != null) {
                try {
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
            // Returned when there is no topic or the query throws. onPostExecute maps it to index
            // -1, the no-network case.
            return null;
        }

        @Override
        protected void onPostExecute(TopicSelection topicSelection) {
            // Runs on the main thread. Results from a task cancelled by onDestroy or by a newer
            // startLoad are dropped here.
            if (!this.isCancelled()) {
                if (topicSelection == null) {
                    onLoadFinished(-1, null);
                } else {
                    onLoadFinished(topicSelection.index, topicSelection.topic);
                }
            }
        }
    }

    /**
     * Define the spacing between the apps
     */
    class RcmdSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Adds 10dp above the first item and 15dp below the last. With a single item only the top
         * gap applies, because position 0 is checked first.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int postion = parent.getChildAdapterPosition(view);
            if (postion == 0) {
                outRect.top = DisplayUtil.dpToPx(10.0F);
            } else if (postion == adapter.getItemCount() - 1) {
                outRect.bottom = DisplayUtil.dpToPx(15.0F);
            }
        }
    }
}

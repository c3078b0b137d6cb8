/*
 * Shows a topic's apps as a stack of cards in a ViewPager, with a "current / total" indicator and
 * three background views that appear only when there are cards. The topic arrives in the arguments
 * and the action callback through newInstance. onCreateView builds the pager, and
 * onActivityCreated fills the adapter with the argument topic and starts a LoadTask. The task
 * queries ObterelProtocolManager on a background thread and hands a result code and topic to
 * onLoadResult on the main thread. That method refreshes the pager and title, or asks the callback
 * to swap in an exception fragment when there are no cards. A loading dialog covers the load while
 * the adapter is empty, and onDestroy cancels the task and closes the dialog.
 */
package com.tencent.belnonor.apps.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import recommend.adapter.TopicPagerAdapter;
import common.display.ScreenUtil;
import recommend.callback.AppActionListener;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.recommend.object.TopicSlot;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * 应用列表UI（扑克牌卡片样式）
 */
public class AppRecommendCardFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the topic.
     */
    public static final String ARGUMENT_TOPIC = AppRecommendCardFragment.class.getSimpleName() + "_argument_topic";

    /**
     * bind activity
     */
    private Activity activity;

    /**
     * actions
     */
    private AppActionListener callback;

    /**
     * 专题数据
     */
    private TopicInfo topic;

    /**
     * View页面适配器
     */
    private TopicPagerAdapter adapter;

    /**
     * ViewPager
     */
    private ViewPager viewPager;

    /**
     * 背景（陪衬）
     */
    private View fakeBgOne;

    /**
     * With fakeBgOne and fakeBgThree, this view is hidden while loading and shown again only when
     * the adapter has cards.
     */
    private View fakeBgTwo;

    private View fakeBgThree;

    /**
     * 页数指示
     */
    private TextView positionText;
    private TextView countText;

    /**
     * loading dialog
     */
    private Dialog loadingDialog;

    /**
     * 获取数据任务
     */
    private LoadTask loadTask;


    /**
     * 外部入口
     */
    public static Fragment newInstance(final TopicInfo topic, final AppActionListener callback) {
        // Rejects a null topic or callback. The callback is held only in a field, not in the
        // arguments, so an instance built by the system's no-argument constructor has a null
        // callback, and onCreate then closes the host activity.
        if (null == topic || null == callback) {
            throw new IllegalArgumentException("params can not be null!");
        }

        Fragment fragment = new AppRecommendCardFragment();
        Bundle argument = new Bundle();
        argument.putParcelable(ARGUMENT_TOPIC, topic);
        fragment.setArguments(argument);
        ((AppRecommendCardFragment) fragment).setCallback(callback);
        return fragment;
    }

    private void setCallback(final AppActionListener callback) {
        if (null == callback) {
            throw new IllegalArgumentException("params can not be null!");
        }

        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Closes the host when there is no live activity, callback or topic argument; otherwise takes
     * the topic from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        if (activity == null || activity.isFinishing() || callback == null || argument == null || null == argument.getParcelable(ARGUMENT_TOPIC)) {
            finishHost();
            return;
        }

        topic = argument.getParcelable(ARGUMENT_TOPIC);
    }

    /**
     * Returns no view when the activity is gone or finishing, or the callback is missing. The
     * adapter is created here, before the page listener can reach it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        if (callback == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.layout_apprcmd_cardfragment, container, false);
        adapter = new TopicPagerAdapter(activity, callback);

        // Set view pager.
        viewPager = (ViewPager) view.findViewById(R.id.rcmd_viewpager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change refreshes the indicator and resumes the selected card.
                if (adapter != null) {
                    updateIndicator(position, adapter.getCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 3D animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Stacks the cards. Pages to the left slide normally. The page on the right is pinned
            // under the current one and grows from baseScale to full size as it comes in. Pages
            // beyond either neighbour are hidden.
            viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

                // Computed once from the first page width seen and then cached; -1 marks it as not
                // yet computed.
                private float baseScale = -1f;

                @Override
                public void transformPage(View page, float position) {
                    int pageWidth = page.getWidth();
                    int pageHeight = page.getHeight();

                    if (position < -1f) { // [-Infinity,-1)
                        // This page is way off-screen to the left.
                        page.setAlpha(0f);
                    } else if (position <= 0f) { // [-1,0]
                        // Use the default slide transition when moving to the
                        // left page
                        page.setAlpha(1f);
                        page.setTranslationX(0f);
                        page.setTranslationY(0f);
                        page.setScaleX(1f);
                        page.setScaleY(1f);
                    } else if (position <= 1f) { // (0,1]
                        if (baseScale <= 0) {
                            // Leaves a 10 dp margin on each side of the next card; for example a
                            // 1080 px page with 10 dp = 30 px gives 1 - 60/1080, about 0.944.
                            baseScale = 1f - ScreenUtil.dpToPx(10.0f) * 2.0f / pageWidth;
                        }

                        // Scale grows linearly as position goes from 1 to 0; with baseScale 0.944
                        // and position 0.5 it is 0.944 + 0.056 * 0.5 = 0.972.
                        final float scale = baseScale + (1f - baseScale) * (1f - Math.abs(position));

                        page.setAlpha(1f);
                        // Cancels the pager's own horizontal offset, so the incoming card stays
                        // behind the current one instead of sliding in.
                        page.setTranslationX(-position * pageWidth);

                        // Scaling is about the centre, so the card's top edge drops by half the
                        // lost height, and shifting up by that half keeps it level. For example
                        // pageHeight 1500 at scale 0.972 loses 42 px, giving a shift of -21.
                        final int translationY = -((int) (pageHeight * (1f - scale)) >> 1);
                        page.setTranslationY(translationY);
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                    } else { // (1,+Infinity]
                        // This page is way off-screen to the right.
                        page.setAlpha(0f);
                    }
                }
            });
        }

        // Set view pager adapter.
        viewPager.setAdapter(adapter);

        // These views must be found here, before onActivityCreated calls updateIndicator and
        // showLoading.
        fakeBgOne = view.findViewById(R.id.rcmd_fake_bg_one);
        fakeBgTwo = view.findViewById(R.id.rcmd_fake_bg_two);

        positionText = (TextView) view.findViewById(R.id.rcmd_position);
        countText = (TextView) view.findViewById(R.id.rcmd_count);
        fakeBgThree = view.findViewById(R.id.rcmd_fake_bg_three);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops if onCreate closed the host and left topic null. Otherwise the argument topic is
        // shown at once with the indicator on page 1, and a fresh load starts.
        if (topic == null || activity == null || activity.isFinishing()) {
            return;
        }

        if (topic != null) {
            adapter.setTopicInfo(topic);
            updateIndicator(0, adapter.getCount());
        }

        loadData();
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption stops a running load, and deliver ignores the result of a
        // cancelled task.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 根据页面指示信息，描绘标识
     */
    private void updateIndicator(int currentPosition, int itemCount) {
        // Shows a 1-based page number; for example position 0 with 6 cards shows "1" and "/6". It
        // also resumes the card at that position in the adapter.
        positionText.setText(String.valueOf(currentPosition + 1));
        countText.setText("/" + itemCount);
        adapter.resumeItem(currentPosition);
    }

    /**
     * 关闭当前
     */
    private void finishHost() {
        // Closes the dialog and cancels the load before finishing, so no result arrives at a
        // closing host.
        showLoading(false);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.finish();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The dialog appears only when there are no cards yet, so a reload over cards already
        // shown from the argument topic runs without it. Any running task is cancelled first, and
        // no new task starts unless the fragment is attached to a live activity.
        showLoading(adapter.getCount() <= 0);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * 后台任务（获取专题数据）
     */
    class LoadTask extends AsyncTask<Void, Void, TopicSlot> {

        @Override
        protected TopicSlot doInBackground(Void... params) {
            // Runs on a background thread.
            return fetchTopic(params);
        }

        @Override
        protected void onPostExecute(TopicSlot result) {
            // Runs on the main thread.
            deliver(result);
        }

        /**
         * fetch topic : 耗时操作，背景线程
         */
        protected TopicSlot fetchTopic(Void... params) {
            // Only title and type are copied into the request object. The call fills that object
            // and returns a code, stored in slot.index, which onLoadResult treats as success when
            // it is 0. Any exception yields null.
            TopicSlot slot = new TopicSlot();
            if (topic == null) {
                return null;
            }

            try {
                final TopicInfo clone = new TopicInfo();
                clone.title = topic.title;
                clone.type = topic.type;
                slot.index = ObterelProtocolManager.countTopicApps(clone);
                slot.topic = clone;
                return slot;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * deliver result to main
         */
        protected void deliver(final TopicSlot result) {
            if (isCancelled()) {
                return;
            }

            // 获取失败时按加载错误处理
            if (result == null) {
                onLoadResult(-1, topic);
                return;
            }

            onLoadResult(result.index, result.topic);
        }
    }

    /**
     * 对加载数据结果的展示
     */
    private void onLoadResult(int code, TopicInfo topic) {
        // Code 0 puts the loaded topic in the adapter, keeps the pager on its current page and
        // sets the title through queryStatus; if there are still no cards, the callback replaces
        // this fragment with a NO_DATA page. Any other code keeps existing cards and shows a
        // NO_NETWORK page only when there are none.
        if (code == 0) {
            if (topic != null) {
                adapter.setTopicInfo(topic);
                int currentPage = viewPager.getCurrentItem();
                if (currentPage != 0) {
                    viewPager.setCurrentItem(currentPage, false);
                }
                updateIndicator(currentPage, adapter.getCount());
                if (callback != null) {
                    callback.queryStatus(topic.title);
                }
            }

            // this.topic takes the result even when it is null, and the NO_DATA page is built from
            // it.
            this.topic = topic;
            showLoading(false);
            if (adapter.getCount() <= 0 && callback != null) {
                Fragment fragment = AppRecommendExceptionFragment.newInstance(this.topic, callback, AppRecommendExceptionFragment.ExceptionType.NO_DATA);
                callback.addFragment(fragment, false);
            }

        } else {
            showLoading(false);
            if (adapter.getCount() <= 0 && callback != null) {
                Fragment fragment = AppRecommendExceptionFragment.newInstance(this.topic, callback, AppRecommendExceptionFragment.ExceptionType.NO_NETWORK);
                callback.addFragment(fragment, false);
            }
        }
    }

    /**
     * 显示Loading
     */
    private void showLoading(boolean shouldShow) {
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // The dialog is built once, not cancelable, and reused by later calls.
        if (loadingDialog == null) {
            // 创建dialog
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setSecondaryMessageRes(R.string.loading)
                    .setCancelable(false);
            loadingDialog = builder.create(3);
        }

        if (shouldShow) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            fakeBgOne.setVisibility(View.GONE);
            fakeBgTwo.setVisibility(View.GONE);
            fakeBgThree.setVisibility(View.GONE);
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // The backgrounds return only when there is at least one card, so an empty result
            // leaves them hidden.
            if (adapter != null && adapter.getCount() > 0) {
                fakeBgOne.setVisibility(View.VISIBLE);
                fakeBgTwo.setVisibility(View.VISIBLE);
                fakeBgThree.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Shows a topic's apps as a swipeable stack of cards. onCreate takes the topic from the fragment
 * arguments, and onActivityCreated first fills the pager with it and then starts LoadTopicTask,
 * which queries a fresh copy off the main thread. onTopicsLoaded puts the result into the adapter,
 * the page indicator and the host's title through the TaskController. When no cards remain after a
 * load, a RcmdExceptionFragment for missing data or network is attached instead. The controller
 * lives only in a field set by newInstance, so an instance made any other way finishes its host in
 * onCreate.
 */
package com.tencent.belnonor.apps.recommamd;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.adapter.TopicPagerAdapter;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicSelection;
import com.tencent.belnonor.apps.obterel.protocol.TopicQueryHandler;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

public class TopicCardFragment extends Fragment {
	public static final String ARGUMENT_TOPIC = TopicCardFragment.class.getSimpleName() + "_argument_topic";
	private Activity activity;
	private LoadTopicTask loadTask;
	private Dialog loadingDialog;
	private TopicInfo topic;
	private TopicPagerAdapter adapter;
	private ViewPager viewPager;
	private View fakeBgThree, fakeBgTwo, fakeBgOne;
	private TextView positionText, countText;
	private TaskController callback;
	
	public static Fragment newInstance(TopicInfo topic, TaskController callback) {
		if (topic == null || callback == null) {
			throw new IllegalArgumentException("params can not be null!");
		}
		TopicCardFragment fragment = new TopicCardFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENT_TOPIC, topic);
		fragment.setArguments(bundle);
		fragment.setCallback(callback);
		return fragment;
	}
	
	private void setCallback(TaskController callback) {
		if (callback == null) {
			throw new IllegalArgumentException("params can not be null!");
		}
		this.callback = callback;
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
		// Any missing piece, whether host, callback or topic argument, closes the host activity
		// rather than showing an empty screen.
		if (activity == null || activity.isFinishing() || callback == null || bundle == null || bundle.getParcelable(ARGUMENT_TOPIC) == null) {
			finishHost();
		} else {
			topic = bundle.getParcelable(ARGUMENT_TOPIC);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (activity == null || activity.isFinishing() || callback == null) {
			return null;
		}
		View contentView = inflater.inflate(R.layout.layout_apprcmd_cardfragment, container, false);
		adapter = new TopicPagerAdapter(activity, callback);
		viewPager = (ViewPager) contentView.findViewById(R.id.rcmd_viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				if (adapter != null) {
					updatePageIndicator(position, adapter.getCount());
				}
			}
		});
		
		// The page transform uses view alpha, translation and scale, available from API 11, so
		// older devices get the plain slide.
		if (Build.VERSION.SDK_INT >= 11) {
			viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
				private float baseScale = -1f;

				@Override
				public void transformPage(View page, float position) {
					final int width = page.getWidth();
					final int height = page.getHeight();
					// Pages further left than one width are hidden; a page in [-1, 0] slides
					// normally; a page in (0, 1] is held in place by translationX width *
					// -position and grows from baseScale to full size, so it looks stacked behind.
					if (position < -1f) {
						page.setAlpha(0f);
					} else if (position <= 0f) { // [-1.0, 0.0]
						page.setAlpha(1f);
						page.setTranslationX(0f);
						page.setTranslationY(0f);
						page.setScaleX(1f);
						page.setScaleY(1f);
					} else if (position <= 1f) { // [0.0, +1.0]
						// the minimum scale is computed once from the first page width
						if (baseScale <= 0f) {
							// For example width 1080 and dpToPx(10f) of 30 give 1 - 60/1080, about
							// 0.944; at position 0.5 the scale is then about 0.972.
							baseScale = 1f - DisplayUtil.dpToPx(10f) * 2f / width;
						}
						final float scale = baseScale + (1.0f - baseScale) * (1f - Math.abs(position));
						
						page.setAlpha(1f);
						page.setTranslationX(width * -position);
						// Scaling shrinks around the centre, so shifting up by half the lost
						// height keeps the top edge fixed: height 1600 at scale 0.972 loses 44 px
						// and moves up 22.
						page.setTranslationY(-((int)(height * (1f - scale)) >> 1));
						page.setScaleX(scale);
						page.setScaleY(scale);
					} else { 
						page.setAlpha(0f);
					}
				}
			});
		}
		viewPager.setAdapter(adapter);
		fakeBgOne = contentView.findViewById(R.id.rcmd_fake_bg_one);
		fakeBgTwo = contentView.findViewById(R.id.rcmd_fake_bg_two);
		positionText = (TextView) contentView.findViewById(R.id.rcmd_position);
		countText = (TextView) contentView.findViewById(R.id.rcmd_count);
		fakeBgThree = contentView.findViewById(R.id.rcmd_fake_bg_three);
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (topic == null || activity == null || activity.isFinishing()) {
			return;
		}
		// The cached topic is shown first, so cards appear before the reload finishes.
		if (topic != null) {
			adapter.setTopic(topic);
			updatePageIndicator(0, adapter.getCount());
		}
		loadTopics();
	}
	
	/**
	 * Position 0 with 5 pages shows "1" and "/5"; the adapter is also told which page is selected.
	 */
	private void updatePageIndicator(int position, int count) {
		positionText.setText(String.valueOf(position + 1));
		countText.setText("/" + count);
		adapter.selectPage(position);
	}
	
	@Override
	public void onDestroy() {
		// Cancelling keeps deliverResult, which checks isCancelled, from touching views after
		// destruction.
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
	 * Can run from onCreate before any view exists; showLoading(false) then touches no view
	 * because adapter is still null.
	 */
	private void finishHost() {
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
	
	private void loadTopics() {
		// The blocking dialog appears only when there is nothing to show yet; an earlier load is
		// cancelled so only the latest result is delivered.
		showLoading(adapter.getCount() <= 0);
		if (loadTask != null) { 
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadTopicTask();
		loadTask.execute();
	}
	
	private void onTopicsLoaded(int resCode, TopicInfo topic) {
		// resCode is the index from queryTopic, or -1 for a failed query; only 0 counts as
		// success.
		if (resCode == 0) {
			if (topic != null) {
				adapter.setTopic(topic);
				int pageIndex = viewPager.getCurrentItem();
				// The adapter data changed, so a non-zero current page is set again without
				// animation to keep the user on it.
				if (pageIndex != 0) {
					viewPager.setCurrentItem(pageIndex, false);
				}
				updatePageIndicator(pageIndex, adapter.getCount());
				if (callback != null) {
					callback.queryTaskId(topic.title);
				}
			}
			this.topic = topic;
			showLoading(false);
			// A successful load with no cards gets the no-data screen; a failed one with no cards
			// gets the no-network screen, while a failed one keeps any cards already shown.
			if (adapter.getCount() <= 0 && callback != null) {
				Fragment fragment = RcmdExceptionFragment.newInstance(this.topic, callback, RcmdExceptionFragment.ExceptionType.NO_DATA);
				callback.attachFragment(fragment, false);
			}
		} else {
			showLoading(false);
			if (adapter.getCount() <= 0 && callback != null) {
				Fragment fragment = RcmdExceptionFragment.newInstance(this.topic, callback, RcmdExceptionFragment.ExceptionType.NO_NETWORK);
				callback.attachFragment(fragment, false);
			}
		}
	}
	
	private void showLoading(boolean show) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The dialog is built once on first use and reused after that.
		if (loadingDialog == null) {
			DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
			builder.setMessageRes(R.string.loading).setCancelable(false);
			loadingDialog = builder.create(3);
		}
		if (show) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// The fake background views are hidden while loading and shown again only when the
			// adapter has cards.
			fakeBgOne.setVisibility(View.GONE);
			fakeBgTwo.setVisibility(View.GONE);
			fakeBgThree.setVisibility(View.GONE);
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (adapter != null && adapter.getCount() > 0) {
				fakeBgOne.setVisibility(View.VISIBLE);
				fakeBgTwo.setVisibility(View.VISIBLE);
				fakeBgThree.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class LoadTopicTask extends AsyncTask<Void /* Params */, Integer /** Progress*/, TopicSelection> {
		
		@Override
		protected TopicSelection doInBackground(Void... params) {
			return fetchTopic(params);
		}
		
		@Override
		protected void onPostExecute(TopicSelection result) {
			deliverResult(result);
		}
		
		protected TopicSelection fetchTopic(Void... params) {
			TopicSelection selection = new TopicSelection();
			// Reads the topic field on the background thread and asks queryTopic to fill a new
			// TopicInfo carrying only the id and type, so the shown topic is not changed until the
			// result is delivered.
			TopicInfo topicInfo = topic;
			TopicInfo newTopic;
			if (topicInfo != null) {
				try {
					newTopic = new TopicInfo();
					newTopic.topicId = topicInfo.topicId;
					newTopic.topicType = topicInfo.topicType;
					int index = TopicQueryHandler.queryTopic(newTopic);
					selection.index = index;
					selection.topic = newTopic;
					return selection;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached when topic is null or the query threw; deliverResult treats null as a failed
			// load.
			return null;
		}
		
		protected void deliverResult(TopicSelection result) {
			if (!isCancelled()) {
				if (result == null) {
					// a failed query is handled like a network error
					onTopicsLoaded(-1, null);
					return;
				}
				onTopicsLoaded(result.index, result.topic);
			}
		}
		
	}
}

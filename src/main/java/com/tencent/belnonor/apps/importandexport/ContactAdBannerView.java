/*
 * Shows a three-page image banner in a ViewPager, with one dot per page, that advances
 * automatically every four seconds. A single-thread scheduler fires AutoScrollTask, which posts a
 * message to pageHandler so the page change happens on the handler's thread. The page-change
 * listener keeps currentPage and the dots in step with user swipes and wraps the ends. The
 * constructor builds the data, then the views, then starts the scheduler. Attaching to a window
 * restarts it only if it was shut down, and detaching stops it.
 */
package com.tencent.belnonor.apps.importandexport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ContactAdBannerView extends FrameLayout {
	/**
	 * Parallel arrays indexed by page. initViews reads entry i of each array for page i, so they
	 * must stay the same length.
	 */
	private int[] bannerImages, bannerDescs, bannerSubTitles;
	private int[] bannerColors;
	private List<View> itemViews, dotViews;
	private ViewPager viewPager;
	/**
	 * notDragging is cleared when a drag starts and set again when the pager settles.
	 * autoScrollEnabled makes the next timer tick skip one advance after a user drag.
	 */
	private boolean notDragging = true, autoScrollEnabled = true;
	private int currentPage = 0;
	private ScheduledExecutorService scheduler;
	/**
	 * Created with no Looper argument, so its messages run on the thread that constructed the
	 * view.
	 */
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After a drag, one tick is spent only on re-enabling auto-scroll, which gives the
			// user a full extra interval on the page they chose.
			if (autoScrollEnabled) {
				// Wraps to the first page after the last. With three pages, 2 becomes 0.
				currentPage = (currentPage + 1) % itemViews.size();
				viewPager.setCurrentItem(currentPage);
			} else {
				autoScrollEnabled = true;
			}
		}
	};

	private class AutoScrollTask implements Runnable {
		@Override
		public void run() {
			// The timer thread only posts a message, and the pager itself is changed in
			// handleMessage.
			pageHandler.obtainMessage().sendToTarget();
		}
	}

	private void startAutoScroll() {
		// A new executor is made on each start, because a shut-down executor cannot take new
		// tasks.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes 4 seconds after start, and then one follows every 4 seconds.
		scheduler.scheduleAtFixedRate(new AutoScrollTask(), 4, 4, TimeUnit.SECONDS);

	}

	private void stopAutoScroll() {
		// Periodic ticks stop after shutdown, and onAttachedToWindow creates a new executor when
		// needed.
		scheduler.shutdown();
	}

	public ContactAdBannerView(Context context) {
		this(context, null);
	}

	public ContactAdBannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactAdBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The order matters: initViews reads the arrays and lists built by initData, and
		// startAutoScroll needs viewPager and itemViews in place.
		initData();
		initViews(context);
		startAutoScroll();
	}

	private void initData() {
		bannerImages = new int[]{R.drawable.contact_import_banner_01, R.drawable.contact_import_banner_02, R.drawable.contact_import_banner_03};
		bannerDescs = new int[]{R.string.import_contact_import_outer_banner_des1, R.string.import_contact_import_outer_banner_des2, R.string.import_contact_import_outer_banner_des3};
		bannerSubTitles = new int[]{R.string.import_contact_import_outer_banner_subTitle1, R.string.import_contact_import_outer_banner_subTitle2, R.string.import_contact_import_outer_banner_subTitle3};
		bannerColors = new int[]{0xFF1C347B, 0xFF302A8D, 0xFFB64100};
		itemViews = new ArrayList<View>();
		dotViews = new ArrayList<View>();

	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_contact_banner_ad, this, true);
		// Each page is inflated with attachToRoot false, so it stays detached until the adapter
		// adds it to the pager.
		for (int i = 0; i < bannerImages.length; i++) {
			//初始化轮播内容
			View v = LayoutInflater.from(context).inflate(R.layout.layout_contact_banner_item_ad, this, false);
			ImageView imageView = (ImageView) v.findViewById(R.id.iv_banner);
            imageView.setBackgroundResource(bannerImages[i]);
			TextView desTextView = (TextView) v.findViewById(R.id.tv_banner_des);
			TextView subTitleTextView = (TextView) v.findViewById(R.id.tv_banner_subTitle);
			desTextView.setText(getContext().getResources().getString(bannerDescs[i]));
			subTitleTextView.setText(getContext().getResources().getString(bannerSubTitles[i]));
			itemViews.add(v);
		}
		// The dots must be added in page order, since onPageSelected matches list index to page
		// position.
		this.dotViews.add(this.findViewById(R.id.v_dot1));
		this.dotViews.add(this.findViewById(R.id.v_dot2));
		this.dotViews.add(this.findViewById(R.id.v_dot3));
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		BannerPagerAdapter mPagerAdapter = new BannerPagerAdapter();
		//bind viewpager to adapter
		viewPager.setAdapter(mPagerAdapter);
		//设置item改变监听
		viewPager.setOnPageChangeListener(new BannerPageChangeListener());
	}

	private void releaseImages() {
		// The fixed count of three matches the three pages built from the arrays.
		for (int i = 0; i < 3; i++) {
			View v = itemViews.get(i);
			ImageView iv = (ImageView) v.findViewById(R.id.iv_banner);
			Drawable drawable = iv.getDrawable();
			if (drawable != null) {
				// Clearing the callback detaches the drawable from its view.
				drawable.setCallback(null);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already started a scheduler, so the first attach does not add a second
		// one. A new one is made only after a detach has shut the old one down.
		if (scheduler == null || scheduler.isShutdown()) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the ticks while the view is off the window.
		stopAutoScroll();
		releaseImages();
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return itemViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, because instantiateItem returns the same view it added.
			return arg0 == arg1;
		}


		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(itemViews.get(arg1));
		}

		/**
		 * Pages are prebuilt in itemViews, so this only adds the one at the given position and
		 * returns it. destroyItem removes that same view again.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(itemViews.get(arg1));
			return itemViews.get(arg1);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	public interface OnBannerClickListener {
		public void onClick(int pageId);
	}

	OnBannerClickListener itemClickListener;

	public void setItemClickListener(OnBannerClickListener listener) {
		this.itemClickListener = listener;
	}

	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				// A user drag pauses auto-advance for one tick and marks the gesture as a drag.
				case ViewPager.SCROLL_STATE_DRAGGING:
					notDragging = false;
					autoScrollEnabled = false;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (viewPager.getAdapter() != null) {
						// notDragging is still false at idle only if the drag ended without a
						// settle phase, which happens on an overscroll at an edge. The pager then
						// wraps: dragging past page 2 of 3 jumps to 0, and dragging past page 0
						// jumps to 2.
						if ((viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) && !notDragging) {
							viewPager.setCurrentItem(0);
						} else if (viewPager.getCurrentItem() == 0 && !notDragging) {
							viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
						}
					}
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					// Settling means the drag moved the pager, so the idle that follows does not
					// wrap.
					notDragging = true;
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int currentPos) {
			// Keeps the auto-advance counter in step with swipes, so the timer continues from the
			// user's page.
			currentPage = currentPos;
			// Dot i is shown blue when i equals the selected position, and every other dot is
			// grey.
			for (int i = 0; i < dotViews.size(); i++) {
				if (i == currentPos) {
					dotViews.get(currentPos).setBackgroundResource(R.drawable.bg_shape_contact_banner_blue);
				} else {
					dotViews.get(i).setBackgroundResource(R.drawable.bg_shape_contact_banner_gray);
				}

			}
		}
	}
}

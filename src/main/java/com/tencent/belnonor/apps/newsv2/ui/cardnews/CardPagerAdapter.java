/*
 * Feeds a ViewPager from a prepared list of page views and a list of ContentItem data, arranged so
 * the pages can loop: the first view shows the last item and the last view shows the first.
 * instantiateItem picks the item for a view position and binds it with bindWeatherView for a
 * NewsCardStyle, or with bindNewsView otherwise. It then adds the view to the container and sets a
 * click listener that reports the item's data index. Views are reused from the list rather than
 * inflated, and updateData swaps both lists without notifying the pager.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;

import java.util.List;

import app.newscard.style.ContentItem;
import app.newscard.style.NewsCardStyle;

/**
 * 循环新闻流数据适配器
 *
 */
public class CardPagerAdapter extends PagerAdapter {
    private final static String TAG = "c";
    private Context context;
    /**
     * One page per entry, since getCount returns its size; the mapping in instantiateItem lines up
     * when it holds two more views than items has.
     */
    private List<View> views;
    private List<ContentItem> items;
    private OnItemClickListener listener;
    private int pageWidth;
    private int pageHeight;

	public CardPagerAdapter(Context context, List<View> views,
                            List<ContentItem> items, int pageWidth, int pageHeight, OnItemClickListener listener) {
		this.context = context;
		this.views = views;
		this.items = items;
		this.listener = listener;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}

	/**
	 * The pager sees the new lists only after the caller invokes notifyDataSetChanged.
	 */
	public void updateData(List<View> views, List<ContentItem> items){
	    this.views = views;
        this.items = items;
    }

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Skips positions beyond a views list that has shrunk since the page was created.
			if (position >= views.size()) {
				return;
			}
			container.removeView(views.get(position));
		} catch (Throwable e) {
			// Any Throwable is printed and swallowed, so a failed removal does not reach the
			// pager.
			e.printStackTrace();
		}
	}

	private void bindWeatherView(View view, NewsCardStyle item) {
		((TextView) view.findViewById(R.id.day)).setText(item.subtitle);
		((TextView) view.findViewById(R.id.month)).setText(item.title2);
		((TextView) view.findViewById(R.id.weather)).setText(item.pictureUrl);
		((TextView) view.findViewById(R.id.chickSoup)).setText(item.jumpUrl2);
		((ImageView) view.findViewById(R.id.banner_card)).setBackgroundDrawable(item.background);
		// The pic image is shown, with uiType as its drawable resource, only when visible is true;
		// otherwise it is GONE and takes no space.
		if (item.visible == true) {
			((ImageView) view.findViewById(R.id.pic)).setVisibility(View.VISIBLE);
			((ImageView) view.findViewById(R.id.pic)).setImageResource(item.uiType);
		} else {
			((ImageView) view.findViewById(R.id.pic)).setVisibility(View.GONE);
		}
	}

	private void bindNewsView(View view, ContentItem item) {
		// Each title colour is the item's RGB with a fixed alpha: subtracting 0x1000000 gives
		// alpha 0xFF, and subtracting 0x4E000000 gives 0xB2, e.g. 0x00336699 becomes 0xB2336699
		// for the subtitle.
		Glide.with(this.context).load(item.summary).into((ImageView)view.findViewById(R.id.banner_img));
		((TextView) view.findViewById(R.id.news_title)).setTextColor(stripAlpha(item.backgroundColor)-0x1000000);
		((TextView) view.findViewById(R.id.news_title)).setText(item.key);
		((TextView) view.findViewById(R.id.news_subtitle)).setTextColor(stripAlpha(item.backgroundColor)-0x4E000000);
		((TextView) view.findViewById(R.id.news_subtitle)).setText(item.jumpUrl);
		((TextView) view.findViewById(R.id.hotdiscussnum)).setText(item.viewCount + "");
		((TextView) view.findViewById(R.id.hotdiscussdescrption)).setText(item.picUrl);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        //处理无限滑动
        //index为最终数据的下标，position为view的下标
        int index;
		// A position past the end returns null and adds nothing.
		if (position >= views.size()){
		    return null;
        }
		try {
			// Example with 3 items and 5 views: positions 0 to 4 show items 2, 0, 1, 2, 0, and
			// index records the item shown for the click handler.
			if(position == 0){
				//最左边为最后一个数据
                index = items.size() - 1;
                View view = views.get(position);
                ContentItem itemT = items.get(items.size() - 1);
                if(itemT instanceof NewsCardStyle){
                    bindWeatherView(view, (NewsCardStyle) itemT);
                }else{
                    bindNewsView(view, itemT);
                }
            }else if (position == views.size() - 1){
				//最右边为第一个数据
                index = 0;
                View view = views.get(position);
                ContentItem item = items.get(0);
                if(item instanceof NewsCardStyle){
                    bindWeatherView(view, (NewsCardStyle) item);
                }else{
                    bindNewsView(view, item);
                }
            }else{
                index = position - 1;
                View view = views.get(position);
                ContentItem item = items.get(index);
                if(item instanceof NewsCardStyle){
                    bindWeatherView(view, (NewsCardStyle) item);
                }else{
                    bindNewsView(view, item);
                }
            }
			// addView throws if the view still has a parent; that is caught below and the method
			// returns null.
			container.addView(views.get(position));
			//设置item点击触发
			final int finalIndex = index;
			// The listener is replaced on every instantiation and reports the data index, so in
			// the 5-view example both positions 0 and 3 report 2.
			views.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(finalIndex);
					}
				}
			});
			// The returned view is the key that isViewFromObject compares by identity.
			return views.get(position);
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, such as an items list too short for the index, yields null instead of
			// an exception.
			return null;
		}
	}

	private int stripAlpha(int backgroundColor) {
		return backgroundColor & 0x00ffffff;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 监听
	 */
	public interface OnItemClickListener {
		/**
		 * Receives the index into items, not the pager position.
		 */
		void onItemClick(int position);
	}
}

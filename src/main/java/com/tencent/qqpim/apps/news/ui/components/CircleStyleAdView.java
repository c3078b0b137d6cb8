package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.news.object.NewsItem;
import com.tencent.qqpim.common.webview.BelnoNorWebViewActivity;
import app.AppContext;
import app.ui.util.ImageLoader;

/**
 * 圆形样式的广告视图，点击后在网页中打开广告链接
 */
public class CircleStyleAdView extends RelativeLayout implements View.OnClickListener {

	private NewsItem item;
	private boolean loaded = false;
	private ViewHolder viewHolder = null;
	private Drawable placeholder = null;

	/**
	 * Message handler for this class.
	 */
	protected static class MessageHandler extends WeakHandler<CircleStyleAdView> {

		public MessageHandler(CircleStyleAdView owner, Looper looper) {
			super(owner, looper);
		}

		@Override
		public void handleMessage(CircleStyleAdView owner, Message msg) {
			// Only refreshMessage is handled. Other message codes are ignored.
			if(msg.what == owner.refreshMessage) {
				owner.refreshView();
			}
		}
	}

	protected final int loadImageMessage = 16;

	protected final int loadTextMessage = 17;

	protected final int reserveMessage = 18;

	protected final int refreshMessage = 19;

	/**
	 * Message handler
	 */
	protected WeakHandler<CircleStyleAdView> handler;

	public CircleStyleAdView(Context context) {
		super(context);
		// Bound to the main looper, so refreshView always runs on the UI thread, even when setData
		// is called from another thread.
		handler = new MessageHandler(this, AppContext.context.getMainLooper());
	}

	/**
	 * 数据刷新方法
	 * 
	 * @param newsItem
	 *            新闻对象
	 */
	public void setData(NewsItem newsItem) {
		setData(newsItem, false);
	}

	public void setData(NewsItem newsItem, boolean fixSize) {
		// A null item is ignored, so the view keeps its previous content.
		if(null != newsItem) {
			this.item = newsItem;
			Message message = handler.obtainMessage(refreshMessage);
			// fixSize is passed as 1 or 0 in arg1. refreshView does not read it.
			message.arg1 = fixSize ? 1 : 0;
			message.sendToTarget();
		}
	}

	/**
	 * 数据刷新
	 */
	protected final void refreshView() {
		setVisibility(View.VISIBLE);
		// 布局
		if(null == viewHolder) {
			removeAllViews();
			placeholder = AppContext.context.getResources().getDrawable(R.drawable.news_round_bg);
			viewHolder = new ViewHolder();
			viewHolder.rootView = (RelativeLayout) LayoutInflater.from(AppContext.context).inflate(R.layout.layout_circle_style_ad_view, null);
			viewHolder.iconView = (CoverImageView) viewHolder.rootView.findViewById(R.id.icon);
			viewHolder.textView = (TextView) viewHolder.rootView.findViewById(R.id.text);
			addView(viewHolder.rootView);
			//广告，增加点击事件监听
			viewHolder.rootView.setOnClickListener(this);
		}
		//标题
		viewHolder.textView.setText(item.title);
		//图片
		String imageUrl = item.iconUrl;
		if(TextUtils.isEmpty(imageUrl)) {
			viewHolder.iconView.setPlaceHolder(PlaceholderFactory.create(placeholder), false);
		} else if(imageUrl.startsWith("localIcon:")){
			// 10 is the length of "localIcon:", so "localIcon:123" yields "123". If the rest is
			// not a number, or no such resource exists, the placeholder is shown.
			String localName = imageUrl.substring(10);
			try {
				int localId =  Integer.parseInt(localName);
				Drawable localDrawable = AppContext.context.getResources().getDrawable(localId);
				if(null != viewHolder) {
					viewHolder.iconView.setImageDrawable(localDrawable);
				}
			} catch(Exception e) {
				viewHolder.iconView.setPlaceHolder(PlaceholderFactory.create(placeholder), false);
			}
		} else {
			Point size = new Point(0, 0);
			ViewGroup.LayoutParams layoutParams = viewHolder.iconView.getLayoutParams();
			if(null != layoutParams) {
				// Negative sizes such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are passed to the
				// loader as 0.
				size.x = layoutParams.width < 0 ? 0 : layoutParams.width;
				size.y = layoutParams.height < 0 ? 0 : layoutParams.height;
			}
			ImageLoader.getInstance(AppContext.context).display(viewHolder.iconView, item.iconUrl, size.x, size.y);
		}
	}

	/**
	 * ViewHolder 集合
	 */
	private final class ViewHolder {
		private View rootView;
		private CoverImageView iconView;
		private TextView textView;
	}

	/**
	 * 点击方法实现
	 */
	@Override
	public void onClick(View view) {
		// Nothing opens when the item has no URL. The page title is fixed to the item title.
		if(!TextUtils.isEmpty(item.url)) {
			Bundle bundle = new Bundle();
			bundle.putString("title", item.title);
			bundle.putBoolean("fixed_title", true);
			bundle.putString("url", item.url);
			BelnoNorWebViewActivity.open(AppContext.context, bundle);
		}
	}

}

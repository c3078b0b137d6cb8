/*
 * Feeds a list of game reservation entries into a list view, each row showing an icon, two banner
 * cards, texts, a reservation count and one action button. getView reuses recycled rows through a
 * holder stored in the row's tag, loads the images, tags the root and click views with the
 * position, and calls the static bindItem. bindItem sets the texts, then chooses the button or a
 * loading spinner from the account's reservation status. Only the CAN_DOWNLOAD status passes
 * control on to bindDownloadState, which sets the button or progress area from the download mode.
 * Clicks and each finished bind are reported to the optional action listener by position.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import app.AppContext;
import app.ui.util.ImageLoader;
import common.display.ScreenUtil;
import com.tencent.wscl.wslib.platform.StringUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.object.GameReservateItem;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;

import java.util.List;

public class GameReservateAdapter extends BaseAdapter {

	/**
	 * Held by reference; a null list yields zero rows and a null item.
	 */
	private List<GameReservateItem> items;
	private Context context;
	/**
	 * Nullable; each click handler and the bind notification check it before use.
	 */
	private OnReservateActionListener listener;
	
	public  GameReservateAdapter(List<GameReservateItem> items, Context context, OnReservateActionListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null) {
			return null;
		}
		
		// A position outside the list makes List.get throw.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not follow entries when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ReservateViewHolder holder = null;

		// Child views are looked up only on a fresh inflation. A reused row must come from this
		// same layout, so that its tag holds a ReservateViewHolder.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.game_reservate_item, null);
			holder = new ReservateViewHolder();

			holder.iconView = (ImageView) v.findViewById(R.id.icon);
			holder.nameText = (TextView) v.findViewById(R.id.app_name);
			holder.descText = (TextView) v.findViewById(R.id.des);
			holder.downloadButton = (Button) v.findViewById(R.id.normal_download);
			holder.bannerImage1 = (ImageView) v.findViewById(R.id.img1);
			holder.bannerImage2 = (ImageView) v.findViewById(R.id.img2);
			holder.timeText = (TextView) v.findViewById(R.id.time);
			holder.reservateText = (TextView) v.findViewById(R.id.reservate);
			holder.rootView = v.findViewById(R.id.parent);
			holder.loadingView = (ImageView) v.findViewById(R.id.newgameloading);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			holder.progressText = (ObterelModelColorChangeTextView) v.findViewById(R.id.progress_tv);
			holder.pauseView =  v.findViewById(R.id.download_pr_pause);
			holder.clickView = v.findViewById(R.id.game_reservate_click);

			// Card elevation and corner radius are set once at inflation on API 21 and above;
			// older versions keep the values from the layout. The 8 dp radius is converted to
			// pixels for the current screen.
			if (Build.VERSION.SDK_INT >= 21) {
				((CardView) v.findViewById(R.id.cardview1)).setElevation(0);
				((CardView) v.findViewById(R.id.cardview1)).setRadius(ScreenUtil.dpToPx(8.0F));
				((CardView) v.findViewById(R.id.cardview2)).setElevation(0);
				((CardView) v.findViewById(R.id.cardview2)).setRadius(ScreenUtil.dpToPx(8.0F));
			}
			
			v.setTag(holder);
			
		} else {
			holder = (ReservateViewHolder) v.getTag();
		}

		GameReservateItem reservateItem = (GameReservateItem) getItem(position);
		// Null comes only from a null list; the row is returned unchanged.
		if (reservateItem == null) {
			return v;
		}

		// 绑定图片
		holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		// The default icon is shown first, so a recycled row does not keep the last picture while
		// loading. The entry's releaseDate field is passed as the icon's image source.
		Point point = getViewSize(holder.iconView);

		ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.iconView, reservateItem.releaseDate, point.x, point.y);
		
		// Each banner card falls back to the local background and is loaded only when its source
		// string, name2 or iconUrl3, is non-empty.
		holder.bannerImage1.setImageResource(R.drawable.game_reservate_bg);
		if (!TextUtils.isEmpty(reservateItem.name2)) {
			Point point1 = getViewSize(holder.bannerImage1);
			ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.bannerImage1, reservateItem.name2,
					point1.x, point1.y);
		}
		holder.bannerImage2.setImageResource(R.drawable.game_reservate_bg);
		if (!TextUtils.isEmpty(reservateItem.iconUrl3)) {
			Point point1 = getViewSize(holder.bannerImage2);
			ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.bannerImage2, reservateItem.iconUrl3,
					point1.x, point1.y);
		}
		
		// Positions go into tags before the listeners are attached, and the listeners read them
		// back at click time.
		holder.rootView.setTag(position);
		holder.clickView.setTag(position);
		
		// 绑定下载状态
		bindItem(holder, reservateItem);
		
		// A new listener object is created on every bind. The click view reports onDownloadClick
		// and the root view reports onItemClick.
		holder.clickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					Integer index = (Integer) v.getTag();
					listener.onDownloadClick(index);
				}
			}
		});
		
		holder.rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					Integer index = (Integer) v.getTag();
					listener.onItemClick(index);
				}
			}
		});
		
		// Signals that the row at this position has finished binding.
		if (listener != null) {
			listener.onPositionBound(position);
		}

		return v;
	}
	
	/**
	 * Below 10000 the count is passed whole to one format string. From 10000 up it is divided by
	 * 10000 and truncated, so 25,300 passes 2 to the other string. Negative counts take the first
	 * branch.
	 */
	private static String formatReservateCount(long count) {
		if(count < 10000) {
			return AppContext.context.getString(R.string.game_reservate_counts_less, count);
		} else {
			return AppContext.context.getString(R.string.game_reservate_counts_wan, (int)(count / 10000));
		}
	}
	
	/**
	 * Static and using the AppContext application context, so it can refresh a row from its holder
	 * without an adapter instance. The button, progress area and icon are reset first, so statuses
	 * that touch only some of these views still start from a known state.
	 */
	public static void bindItem(ReservateViewHolder holder, GameReservateItem item) {
		holder.nameText.setText(item.packageName);
		holder.descText.setText(item.packageName2);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.pauseView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        
        // nullToEmpty keeps indexOf from failing on a null reserveId. Only a marker found after
        // the first character colours the text before it: a marker at index 3 colours characters 0
        // to 2, while a marker at index 0 or no marker leaves the text plain.
        int len = StringUtil.nullToEmpty(item.reserveId).indexOf("首发");
		if(len > 0) {
			SpannableString mSpanNameType = new SpannableString(item.reserveId);
			mSpanNameType.setSpan(new ForegroundColorSpan(AppContext.context.getResources().getColor(R.color.sync_result_succ)),
					0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  

			holder.timeText.setText(mSpanNameType);
		} else {
			holder.timeText.setText(StringUtil.nullToEmpty(item.reserveId));
		}
		
		holder.reservateText.setText(formatReservateCount(item.reserveCount));

        // The reservation status decides the button. Every other listed status stops and hides the
        // spinner that RESERVATING starts, so a recycled row does not keep spinning.
        switch(item.accountInfo.status) {
        case DEFAULT:
        	holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
    		holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
    		holder.downloadButton.setVisibility(View.VISIBLE);
    		holder.loadingView.setVisibility(View.GONE);
    		holder.loadingView.clearAnimation(); 
    		holder.downloadButton.setText(AppContext.context.getString(R.string.game_reservate_not));
        	break;
        case NO_RESERVATION:
			// 没有预约
        	holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
    		holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
    		holder.downloadButton.setVisibility(View.VISIBLE);
        	holder.loadingView.setVisibility(View.GONE);
        	holder.loadingView.clearAnimation(); 
    		holder.downloadButton.setText(AppContext.context.getString(R.string.game_reservate_not));
        	break;
        case RESERVATED:
        	// 已经预约
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.loadingView.clearAnimation(); 
			holder.downloadButton.setText(AppContext.context.getString(R.string.game_reservateed));
			holder.downloadButton.setBackgroundResource(R.drawable.game_reservate_finish_bg);
			holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.game_reservate_finish_bg_color));
        	break;
        // The button is hidden, and the spinner animation is loaded anew and started on each bind
        // in this status.
        case RESERVATING:
        	// 正在预约
        	holder.downloadButton.setVisibility(View.GONE);
        	holder.loadingView.setVisibility(View.VISIBLE);
            Animation mAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.pimui_loading_animation);
            holder.loadingView.startAnimation(mAnimation); 
            break;
        // This is the only status in which the download mode matters: the spinner is cleared and
        // the download controls are bound.
        case CAN_DOWNLOAD:
        	// 开放下载
        	holder.loadingView.setVisibility(View.GONE);
        	holder.loadingView.clearAnimation();
        	bindDownloadState(holder, item);
        	break;
        }
    
	}
	
	/**
	 * 绑定下载状态
	 * @param holder
	 */
	private static void bindDownloadState(ReservateViewHolder holder, GameReservateItem item) {
		// Reached only from the CAN_DOWNLOAD status. Waiting, running and paused hide the button
		// and show the progress area, treating downloadCount as a percentage: 60 gives a fill
		// fraction of 0.6, the label 60% and progress 60. Pause replaces that label with the
		// continue string.
		switch(item.downloadMode) {
			case NORMAL:
			case PRE_DOWNLOADED:
				
				holder.downloadButton.setVisibility(View.VISIBLE);
		        holder.pauseView.setVisibility(View.GONE);
				holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
				holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
				holder.downloadButton.setText(R.string.obterel_download);
				holder.pauseView.setVisibility(View.GONE);
				
				break;
			case WAITING:
				holder.downloadButton.setVisibility(View.GONE);
				holder.pauseView.setVisibility(View.VISIBLE);
				holder.progressText.setTextWhiteLenth((float)item.downloadCount/(float)100);
				holder.progressText.setText(item.downloadCount+"%");
				holder.progressBar.setProgress(item.downloadCount);
				
				break;
			case START:
			case RUNNING:
				
				holder.downloadButton.setVisibility(View.GONE);
				holder.pauseView.setVisibility(View.VISIBLE);
				holder.progressText.setTextWhiteLenth((float)item.downloadCount/(float)100);
				holder.progressText.setText(item.downloadCount+"%");
				holder.progressBar.setProgress(item.downloadCount);
				break;
			case PAUSE:
				
				holder.downloadButton.setVisibility(View.GONE);
				holder.pauseView.setVisibility(View.VISIBLE);
				holder.progressText.setTextWhiteLenth((float)item.downloadCount/(float)100);
				holder.progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
				holder.progressBar.setProgress(item.downloadCount);
				break;
				
			// Finish, failure and install states show the button with their own background, colour
			// and label, and hide the progress area.
			case FINISH:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
				holder.downloadButton.setText(R.string.obterel_install);
				holder.downloadButton.setTextColor(Color.WHITE);
				holder.pauseView.setVisibility(View.GONE);
				break;
			case FAIL:
				
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
				holder.downloadButton.setTextColor(Color.WHITE);
				holder.downloadButton.setText(R.string.obterel_retry);
				holder.pauseView.setVisibility(View.GONE);
				break;
			case INSTALLING:
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
				holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));
				holder.downloadButton.setText(R.string.obterel_installing);
				holder.pauseView.setVisibility(View.GONE);
				
				break;
			case INSTALL_FAIL:
				
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
				holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
				holder.downloadButton.setText(R.string.obterel_install);
				holder.pauseView.setVisibility(View.GONE);
			
				break;
			case INSTALL_SUCCESS:
				
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setText(R.string.obterel_open);
				holder.downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
				holder.downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
				holder.pauseView.setVisibility(View.GONE);
				
				break;
			// INVISIBLE keeps the layout space; the icon is made visible again at the start of the
			// next bindItem.
			case IGNORE:
				
				holder.downloadButton.setVisibility(View.INVISIBLE);
				holder.downloadButton.setVisibility(View.INVISIBLE);
				holder.pauseView.setVisibility(View.INVISIBLE);
				holder.iconView.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Fixed sizes come from the layout parameters. Negative constants such as MATCH_PARENT and
	 * WRAP_CONTENT, or missing parameters, become 0, so a view 48 wide with a WRAP_CONTENT height
	 * yields Point(48, 0).
	 */
	protected Point getViewSize(View forView) {
		int width = 0;
		int height = 0;
		ViewGroup.LayoutParams params = forView.getLayoutParams();
		if (params != null) {
			width = params.width >= 0 ? params.width : 0;
			height = params.height >= 0 ? params.height : 0;
		}
		return new Point(width, height);
	}

	/**
	 * Per-row cache of child views; public fields let the static binders work with it outside
	 * getView.
	 */
	public static class ReservateViewHolder {
		public ImageView iconView;
		public TextView nameText;
		public TextView descText;
		public Button downloadButton;
		
		public TextView reservateText; // 预约内容
		public TextView timeText;
		public ImageView bannerImage1;
		public ImageView bannerImage2;
		public View rootView;
		public ImageView loadingView;
		
		public ProgressBar progressBar;
		public ObterelModelColorChangeTextView progressText;
		public View pauseView;
		public View clickView;
	}
	
	/**
	 * Host callbacks, each receiving an adapter position that was read from a view tag or passed
	 * after binding.
	 */
	public interface OnReservateActionListener {
		public void onDownloadClick(int position);
		public void onPositionBound(int position);
		public void onItemClick(int position);
	}
	
}

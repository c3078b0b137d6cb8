/*
 * Feeds a list of new-game entries into a list view, one row per entry, each showing an icon, two
 * banner images, texts and a download control. getView reuses a recycled row through the holder
 * kept in its tag, resets and loads the images, and tags the clickable views with the row
 * position. It then calls bindItem to set the button or progress area from the entry's download
 * mode. Three shared click listeners read the position or banner value back from the clicked
 * view's tag and forward it to the optional action listener, which also hears about each bound row
 * through onItemBound.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

import app.AppContext;
import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util4.FileSizeFormat;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.ui.object.GameNewItem;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

public class GameNewAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference; a null list makes the adapter report zero rows and a null
	 * item.
	 */
	private List<GameNewItem> items;
	private Context context;
	/**
	 * May be null; every callback site checks it first, so clicks and bind notifications are then
	 * dropped.
	 */
	private OnGameNewActionListener listener;
	
	/**
	 * One listener instance is shared by both banner images. It forwards the value stored under
	 * the banner tag key, which getView sets to the entry's title or iconUrl2 field and which may
	 * be empty.
	 */
	private OnClickListener bannerClickListener = new OnClickListener() {
		public void onClick(View v) {
			String bannerUrl = (String)v.getTag(R.id.tag_new_game_banner);
			if (listener != null) {
				listener.onBannerClick(bannerUrl);
			}
		}
	};
	/**
	 * Shared by every row's click view. The position is read from the view's tag at click time, so
	 * a recycled row reports the position it was last bound to rather than the one it was created
	 * for.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			if (listener != null) {
				listener.onItemClick(position);
			}
		}
	};
	/**
	 * Same scheme as the item listener, but attached to the detail view and forwarded to
	 * onDetailClick.
	 */
	private OnClickListener detailClickListener = new OnClickListener() {
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			if (listener != null) {
				listener.onDetailClick(position);
			}
		}
	};
	public GameNewAdapter(List<GameNewItem> items, Context context, OnGameNewActionListener listener) {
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
		// Returns null only for a null list; a position outside the list makes List.get throw.
		if (items == null) {
			return null;
		}
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow its entry when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		GameNewViewHolder holder = null;
		
		// Child views are looked up only on a fresh inflation. The holder is stored as the row's
		// untagged tag and fetched back on reuse, which requires every convertView to come from
		// this same layout.
		if (v == null) {
			// With a null parent, the layout parameters of the layout's root are not applied.
			v = LayoutInflater.from(context).inflate(R.layout.game_new_item, null);
			holder = new GameNewViewHolder();

			holder.iconView = (ImageView) v.findViewById(R.id.icon);
			holder.nameText = (TextView) v.findViewById(R.id.app_name);
			holder.descText = (TextView) v.findViewById(R.id.des);
			holder.actionButton = (Button) v.findViewById(R.id.normal_download);
			holder.pauseView =  v.findViewById(R.id.download_pr_pause);
			holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			holder.bannerImage1 = (ImageView) v.findViewById(R.id.img1);
			holder.bannerImage2 = (ImageView) v.findViewById(R.id.img2);
			holder.timeText = (TextView) v.findViewById(R.id.downloadtime);
			holder.sizeText = (TextView) v.findViewById(R.id.size);
			holder.progressText = (ObterelModelColorChangeTextView) v.findViewById(R.id.progress_tv);
			
			holder.clickView = v.findViewById(R.id.new_game_click);
			holder.detailView = v.findViewById(R.id.detailview);
			
			v.setTag(holder);
			
		} else {
			holder = (GameNewViewHolder) v.getTag();
		}

		GameNewItem item = (GameNewItem) getItem(position);
		// Null comes only from a null list; the row is then returned showing whatever a recycled
		// view last held.
		if (item == null) {
			return v;
		}

		// 绑定图片
		holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
		// The icon is reset to the platform default first, so a recycled row does not show the
		// previous entry's picture while the new one loads. The entry's summary field is the image
		// source, sized by getViewSize.
		Point point = getViewSize(holder.iconView);
		ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.iconView, item.summary,
				point.x, point.y);
		
		// Each banner falls back to the local background drawable and is requested from the loader
		// only when its source string is non-empty.
		holder.bannerImage1.setImageResource(R.drawable.newgamebg);
		if (!TextUtils.isEmpty(item.title)) {
			Point point1 = getViewSize(holder.bannerImage1);
			ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.bannerImage1, item.title,
					point1.x, point1.y);
		}
		holder.bannerImage2.setImageResource(R.drawable.newgamebg);
		if (!TextUtils.isEmpty(item.iconUrl2)) {
			Point point1 = getViewSize(holder.bannerImage2);
			ImageLoader.getInstance(context.getApplicationContext()).display((View) holder.bannerImage2, item.iconUrl2,
					point1.x, point1.y);
		}
		
		// Positions and banner values are written into tags on every bind before the shared
		// listeners can fire, so a reused row carries the current entry's values.
		holder.clickView.setTag(position);
		holder.detailView.setTag(position);
		holder.bannerImage1.setTag(R.id.tag_new_game_banner, item.title);
		holder.bannerImage2.setTag(R.id.tag_new_game_banner, item.iconUrl2);
		
		holder.clickView.setOnClickListener(itemClickListener);
		holder.detailView.setOnClickListener(detailClickListener);
		holder.bannerImage1.setOnClickListener(bannerClickListener);
		holder.bannerImage2.setOnClickListener(bannerClickListener);
		
		// 绑定下载状态
		bindItem(holder, item);
		
		// Fires after the row is fully bound. The entry is passed as a SoftItem, which compiles
		// only because GameNewItem is assignable to that type.
		if (listener != null) {
			listener.onItemBound(item, position);
		}
		
		return v;
	}
	
	/**
	 * Sets the texts, then the download control from downloadMode. Because it is public, it can be
	 * called with a row's holder to refresh that row without a full getView pass.
	 */
	public void bindItem(GameNewViewHolder holder, GameNewItem item) {
		holder.descText.setText(item.summary2);
		holder.nameText.setText(item.packageName);
		holder.timeText.setText(item.releaseDate);
		// The byte count is divided by 1024 before formatting; for example 2,097,152 bytes passes
		// 2048 to the formatter.
		holder.sizeText.setText(FileSizeFormat.formatSizeMinimal(item.sizeBytes / 1024));
		
		// Only the icon's visibility is reset before this switch. Each case sets the button and
		// pause view itself, and a mode with no case keeps the recycled row's values.
		holder.iconView.setVisibility(View.VISIBLE);
		switch(item.downloadMode) {
		case WIFI_WAITING:
			// WiFi自动更新等待状态
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.pauseView.setVisibility(View.GONE);
			holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setText(R.string.obterel_smart_download_wait_wifi);
			holder.pauseView.setVisibility(View.GONE);
			
			break;
		case NORMAL:
		case PRE_DOWNLOADED:
			
			holder.actionButton.setVisibility(View.VISIBLE);
			
			holder.pauseView.setVisibility(View.GONE);
			
			holder.actionButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setText(R.string.obterel_download);
			holder.pauseView.setVisibility(View.GONE);
			
			break;
		
		// Waiting and running both hide the button and show the progress area, treating
		// downloadCount as a percentage. A count of 45 gives a fill fraction of 0.45 for the
		// colour-change text, the label 45% and a progress value of 45.
		case WAITING:
			holder.actionButton.setVisibility(View.GONE);
			holder.pauseView.setVisibility(View.VISIBLE);
			holder.progressText.setTextWhiteLenth((float)item.downloadCount/(float)100);
			holder.progressText.setText(item.downloadCount+"%");
			holder.progressBar.setProgress(item.downloadCount);
			
			break;
		case START:
		case RUNNING:
			
			holder.actionButton.setVisibility(View.GONE);
			holder.pauseView.setVisibility(View.VISIBLE);
			holder.progressText.setTextWhiteLenth((float)item.downloadCount/(float)100);
			holder.progressText.setText(item.downloadCount+"%");
			holder.progressBar.setProgress(item.downloadCount);
			break;
		// Pause keeps the fill fraction and bar at the current count but replaces the percentage
		// label with the continue string.
		case PAUSE:
			
			holder.actionButton.setVisibility(View.GONE);
			holder.pauseView.setVisibility(View.VISIBLE);
			holder.progressText.setTextWhiteLenth((float)item.downloadCount/(float)100);
			holder.progressText.setText(context.getString(R.string.obterel_download_continue));
			holder.progressBar.setProgress(item.downloadCount);
			break;
			
		// Finished, failed and install states show the button again with their own background,
		// text colour and label, and hide the progress area.
		case FINISH:
			
			
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
			holder.actionButton.setText(R.string.obterel_install);
			holder.actionButton.setTextColor(Color.WHITE);
			
			holder.pauseView.setVisibility(View.GONE);
			break;
		case FAIL:
			
			holder.actionButton.setVisibility(View.VISIBLE);
			
			holder.actionButton.setBackgroundResource(R.color.obterel_button_fail_bg);
			holder.actionButton.setTextColor(Color.WHITE);
			holder.actionButton.setText(R.string.obterel_retry);
			
			holder.pauseView.setVisibility(View.GONE);
			break;
		case INSTALLING:
			
			holder.actionButton.setVisibility(View.VISIBLE);
			
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
			holder.actionButton.setText(R.string.obterel_installing);
			holder.pauseView.setVisibility(View.GONE);
			
			break;
		case INSTALL_FAIL:
			
			holder.actionButton.setVisibility(View.VISIBLE);
			
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			holder.actionButton.setText(R.string.obterel_install);
			holder.pauseView.setVisibility(View.GONE);
			
			break;
		case INSTALL_SUCCESS:
			
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText(R.string.obterel_open);
			
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			holder.pauseView.setVisibility(View.GONE);
			
			break;
		// INVISIBLE keeps the layout space of the controls and the icon; the next bindItem makes
		// the icon visible again before its switch.
		case IGNORE:
			
			holder.actionButton.setVisibility(View.INVISIBLE);
			holder.actionButton.setVisibility(View.INVISIBLE);
			holder.pauseView.setVisibility(View.INVISIBLE);
			holder.iconView.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Reads the size fixed in the view's layout parameters. MATCH_PARENT and WRAP_CONTENT are
	 * negative constants and become 0, as does a view with no parameters; for example a width of
	 * 120 with a WRAP_CONTENT height gives Point(120, 0).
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
	 * Per-row cache of child views, so reuse skips findViewById; public fields let bindItem be
	 * driven from outside the adapter.
	 */
	public static class GameNewViewHolder {
		public ImageView iconView;
		public TextView nameText;
		public TextView descText;
		public Button actionButton;
		
		public TextView timeText;
		public TextView sizeText;
		public ImageView bannerImage1;
		public ImageView bannerImage2;
		public ObterelModelColorChangeTextView progressText;
		public View pauseView;
		public ProgressBar progressBar;
		public View clickView;
		public View detailView;
	}
	
	/**
	 * Host callbacks. Positions are adapter positions read from view tags, and onItemBound fires
	 * once for each row bound with a non-null entry.
	 */
	public interface OnGameNewActionListener {
		public void onItemBound(SoftItem item, int position);
		public void onBannerClick(String bannerImage);
		public void onItemClick(int position);
		public void onDetailClick(int position);
	}
	
}

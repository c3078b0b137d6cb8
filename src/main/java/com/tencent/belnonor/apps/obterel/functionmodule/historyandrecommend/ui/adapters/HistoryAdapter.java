/*
 * Binds SoftItem rows for a ListView. getView inflates a row or reuses a recycled one, keeps its
 * views in an ItemHolder stored as the row tag, and fills the row in one of two ways: items whose
 * visible flag is true become app rows, and the rest become full-width topic image rows. For app
 * rows it loads the icon and picks a badge from sortOrder. It then calls bindViewHolder, which
 * sets the action button, progress area and size text from the item's download or install
 * category. Position tags written on the click area, action button and topic icon tie each row
 * back to its item, and the ItemListener is told after each bind.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener.ItemListener;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.components.obterel.PatchedTextView;
import com.tencent.qqpim.ui.util.ImageDisplayer;
import com.tencent.belnonor.ui.util.SizeFormatter;

import java.util.ArrayList;

/**
 * Soft list adapter for the obterel history and recommend list.
 *
 */
public class HistoryAdapter extends HistoryBaseAdapter {
	
	public HistoryAdapter(Context context,
	        ArrayList<SoftItem> items, ItemListener itemListener) {
	    super(context, items, itemListener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A row is inflated only when no recycled view is offered, so the findViewById lookups run
		// once per row; later binds get the views back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.obterel_historyandrecommend_adapter_item, null);
			holder = new ItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.obterel_history_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.obterel_history_appName);
			holder.sizeView = (PatchedTextView) convertView.findViewById(R.id.obterel_history_textSize);
			holder.actionButton = (Button) convertView.findViewById(R.id.obterel_history_adapter_app_normal_download);
			holder.actionIcon = (ImageView) convertView.findViewById(R.id.obterel_history_adapter_download_or_pause_image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.obterel_history_adapter_progressbar);
			holder.pauseLayout = convertView.findViewById(R.id.obterel_history_adapter_download_pr_pause);
			holder.clickArea = convertView.findViewById(R.id.obterel_history_click);
			holder.topicIcon = (ImageView) convertView.findViewById(R.id.obterel_history_adapter_topic);
			holder.recommendIcon = (ImageView) convertView.findViewById(R.id.obterel_history_adapter_recommend);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// 无论是否复用了holder，都要更新主view的tag
		holder.clickArea.setTag(position);
		holder.actionButton.setTag(position);
		holder.topicIcon.setTag(R.id.tag_obterel_banner, position);
		
		// getItem returns null when there is no list or the position is past the end, and then the
		// row is returned unchanged.
		SoftItem item = (SoftItem) getItem(position);
		if (item != null) {
			// A false visible flag marks a topic entry, which shows only topicIcon.
			if (item.visible) {
				holder.topicIcon.setVisibility(View.GONE);
				holder.nameView.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
				
				// A drawable already cached on the item skips any loading.
				if (item.icon == null) {
					// With no md5, the default app icon bitmap is wrapped and stored on the item,
					// so later binds reuse it through item.icon.
					if (TextUtils.isEmpty(item.md5)) {
						item.icon = new BitmapDrawable(context.getResources(), defaultIcon);
						holder.icon.setImageDrawable(item.icon);
					} else {
						// The placeholder is set first so a recycled row does not keep the
						// previous app's icon while ImageDisplayer loads by md5; item.icon stays
						// null on this path, so each bind asks for the image again.
						holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
						// The size comes from layout params, and match_parent or wrap_content give
						// 0.
						Point size = getLayoutSize(holder.icon);
						ImageDisplayer.getInstance(context.getApplicationContext()).displayImage(holder.icon, item.md5, size.x, size.y);
					}
				} else {
					holder.icon.setImageDrawable(item.icon);
				}
				// sortOrder 0 shows the hot badge and 1 shows the top badge; 3 and every other
				// value hide the badge.
				switch (item.sortOrder) {
				case 0:
					holder.recommendIcon.setVisibility(View.VISIBLE);
					holder.recommendIcon.setImageResource(R.drawable.obterel_hot);
					break;
				case 1:
					holder.recommendIcon.setVisibility(View.VISIBLE);
					holder.recommendIcon.setImageResource(R.drawable.obterel_top);
					break;
				case 3:
					holder.recommendIcon.setVisibility(View.GONE);
					break;
				default:
					holder.recommendIcon.setVisibility(View.GONE);
					break;
				}
				// bindViewHolder overwrites this size text for most categories; INSTALL_FAIL keeps
				// it.
				holder.nameView.setText(item.name);
				holder.sizeView.setText(SizeFormatter.formatKilobytes(item.sizeBytes));
				
				// Bind view type and update progress / action button & download size
				bindViewHolder(holder, item);
			} else {
				// Hides every app-row view, including the ones bindViewHolder would show, because
				// a recycled row may come from an app item.
				holder.topicIcon.setVisibility(View.VISIBLE);
				holder.nameView.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
				holder.pauseLayout.setVisibility(View.GONE);
				holder.recommendIcon.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.GONE);
				holder.sizeView.setVisibility(View.GONE);
				// 设置图片
				if (TextUtils.isEmpty(item.md5)) {
					// Both branches clear the background; only a non-empty md5 starts an image
					// load.
					holder.topicIcon.setBackgroundResource(R.color.transparent);
				} else {
					holder.topicIcon.setBackgroundResource(R.color.transparent);
					Point size = getLayoutSize(holder.topicIcon);
					ImageDisplayer.getInstance(context.getApplicationContext()).displayImage(holder.topicIcon, item.md5, size.x, size.y);
				}
			}
			
			// 通知监听器数据有更新
			if (itemListener != null) {
				// Called on every bind of a non-null item, whether app or topic, with its current
				// position.
				itemListener.onItemUpdated(item, position);
			}
		}
		return convertView;
	}
	
	/**
	 * getView calls this only after it has set the row up as an app row; the cast expects the
	 * holder to be an ItemHolder.
	 */
	@Override
	public void bindViewHolder(BaseViewHolder baseHolder, SoftItem item) {
		ItemHolder holder = (ItemHolder) baseHolder;
		// Restores the visibility that the topic branch of getView, or the INSTALL_SUCCESS case,
		// may have cleared on a recycled row.
		holder.sizeView.setVisibility(View.VISIBLE);
		// Each listed case sets the action button and pause layout visibility itself, because the
		// recycled row may have shown a different state.
		switch (item.category) {
		case NORMAL:
		case PRE_DOWNLOADED:
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.actionButton.setBackgroundResource(R.color.obterel_button_backgroundcolor);
			holder.actionButton.setTextColor(Color.WHITE);
			holder.actionButton.setText(R.string.obterel_recover);
			
			String sizeStr = SizeFormatter.formatKilobytes(item.sizeBytes);
			// The extra text is appended and colored only when hasUpdate is true and extraText is
			// non-empty.
			if (item.hasUpdate) {
				if (!TextUtils.isEmpty(item.extraText)) {
					String fullStr = sizeStr + " " + item.extraText;
					SpannableString spanStr = new SpannableString(fullStr);
					// The span covers only the extra text: for a 5-character size text and
					// extraText "new", fullStr has 9 characters and indexes 6 to 9 are colored.
					spanStr.setSpan(
							new ForegroundColorSpan(context.getResources().getColor(R.color.obterel_recommend_color)), 
							(sizeStr + " ").length(), 
							fullStr.length(), 
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
					); 
					holder.sizeView.setText(spanStr);
				} else {
					holder.sizeView.setText(sizeStr);
				}
			} else {
				holder.sizeView.setText(sizeStr);
			}
			holder.pauseLayout.setVisibility(View.GONE);
			break;
		// A waiting row already shows the pause icon and the current downloadCount as progress.
		case WAITING:
			holder.actionButton.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.VISIBLE);
			holder.actionIcon.setImageResource(R.drawable.obterel_pause);
			holder.progressBar.setProgress(item.downloadCount);
			holder.sizeView.setText(context.getString(R.string.obterel_waiting_download));
			break;
		case START:
		case RUNNING:
			holder.actionButton.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.VISIBLE);
			holder.actionIcon.setImageResource(R.drawable.obterel_pause);
			holder.progressBar.setProgress(item.downloadCount);
			
			// Format by one decimal space
			String sizeStr1 = SizeFormatter.formatKilobytes(item.sizeBytes);
			// Drops the last two characters of the formatted size and parses the rest;
			// Float.valueOf throws NumberFormatException if what remains is not a number.
			String sizeNum = sizeStr1.substring(0, sizeStr1.length()-2);
			// downloadCount is used as a percentage here: a size number of 12.5 at a count of 40
			// gives 5.0.
			float sizeL = Float.valueOf(sizeNum) * item.downloadCount / 100f;
			// Rounds to one decimal: 3.14159 becomes Math.round(31.4159) = 31, then 3.1, and the
			// text reads that value, a slash, and the full formatted size.
			float decimal = Math.round(10 * sizeL) / 10.0f;
			holder.sizeView.setText(decimal + "/" + sizeStr1);
			break;
		// A paused row keeps its progress bar but shows the continue icon instead of pause.
		case PAUSE:
			holder.actionButton.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.VISIBLE);
			holder.actionIcon.setImageResource(R.drawable.obterel_continue);
			holder.progressBar.setProgress(item.downloadCount);
			holder.sizeView.setText(context.getString(R.string.obterel_click_to_continue_download));
			break;
		// Finished and root-install rows both offer the install button in the bordered style.
		case FINISH:
		case ROOT_INSTALL:
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setText(R.string.obterel_install);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			holder.pauseLayout.setVisibility(View.GONE);
			holder.sizeView.setText(context.getString(R.string.obterel_had_download));
			break;
		case FAIL:
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(R.color.obterel_button_fail_bg);
			holder.actionButton.setTextColor(Color.WHITE);
			holder.actionButton.setText(R.string.obterel_retry);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.sizeView.setText(context.getString(R.string.obterel_download_fail));
			break;
		// The installing state uses the disabled border style and shows the same string on the
		// button and the size line.
		case INSTALLING:
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_disable));
			holder.actionButton.setText(R.string.obterel_installing);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.sizeView.setText(context.getString(R.string.obterel_installing));
			break;
		// sizeView text is not set here, so the size text that getView wrote stays.
		case INSTALL_FAIL:
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			holder.actionButton.setText(R.string.obterel_install);
			holder.pauseLayout.setVisibility(View.GONE);
			break;
		case INSTALL_SUCCESS:
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText(R.string.obterel_open);
			holder.actionButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
			holder.actionButton.setTextColor(context.getResources().getColor(R.color.obterel_button_bordercolor));
			holder.pauseLayout.setVisibility(View.GONE);
			// INVISIBLE hides the size line but keeps its space; the next bind of this row makes
			// it visible again.
			holder.sizeView.setVisibility(View.INVISIBLE);
			break;
		// Other categories change nothing, so the views keep what getView and the recycled row
		// left.
		default:
			break;
		}
	}
	
	/**
	 * Adds the download and action views to the shared holder; it is stored as the row tag and
	 * cast back in getView and bindViewHolder.
	 */
	public static class ItemHolder extends BaseViewHolder {
		public ProgressBar progressBar;
		public ImageView actionIcon;
		public Button actionButton;
		public View pauseLayout;
		public View clickArea;
		public ImageView topicIcon;
		public ImageView recommendIcon;
	}
}

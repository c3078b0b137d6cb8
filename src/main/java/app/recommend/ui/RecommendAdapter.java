/*
 * Backs a RecyclerView grid that shows at most the first three recommended apps. The adapter keeps
 * the full list in items and a capped copy in shownItems, and every count and bind uses shownItems
 * only. updateItems and refreshItems both replace the lists and redraw. An ItemListener set from
 * outside receives item taps and download taps. Each bind records an exposure through
 * ObteRelUsageReporter, and each download tap records a click.
 */
package app.recommend.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.component.SoftDetailRatingBar;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.obterel.helper.DownloadCountFormatter;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import app.report2.ObteRelUsageReporter;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ItemListener listener = null;
	/**
	 * The list passed in by the caller is stored as is, so with RecommendController it is the same
	 * object as the controller's items.
	 */
	private List<SoftItem> items = new ArrayList<>();
	private List<SoftItem> shownItems = new ArrayList<>();
	/**
	 * Shared Glide options: center-crop, then rounded corners with radius 12, reused for every
	 * icon.
	 */
	private RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornerTransformation(AppContext.context, 12));

	public interface ItemListener {
		void onItemClick(SoftItem item);

		void onDownloadClick(SoftItem item);
	}


	/**
	 * This may run on a background thread, as the controller's load does. The shown list is built on
	 * the calling thread, and the swap and notify are posted to the main thread.
	 */
	public void updateItems(final List<SoftItem> items) {
		final List<SoftItem> shown = firstThree(items);
		MainThread2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				RecommendAdapter.this.items = items;
				shownItems = shown;
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Runs on the calling thread and notifies at once, so RecyclerView requires it to be called on
	 * the main thread; the controller calls it from a main-thread runnable after removing a
	 * downloaded item. A null or empty list clears the shown grid.
	 */
	public void refreshItems(List<SoftItem> items) {
		this.items = items;
		if (!CollectionUtils.isCollectionEmpty(this.items)) {
			shownItems = firstThree(this.items);
		} else {
			shownItems = new ArrayList<>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies up to three entries in list order: five items give the first three, two items give
	 * both, and null gives an empty list.
	 */
	private List<SoftItem> firstThree(List<SoftItem> items) {
		if (CollectionUtils.isCollectionEmpty(items)) {
			return new ArrayList<>();
		}
		List<SoftItem> shown = new ArrayList<>();
		for (SoftItem item : items) {
			if (shown.size() >= 3) {
				break;
			}
			shown.add(item);
		}
		return shown;
	}

	/**
	 * With no listener set, taps do nothing and no click is reported.
	 */
	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.soft_recommend_grid_item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Returns early when a bind arrives while the shown list is empty.
		if (CollectionUtils.isCollectionEmpty(shownItems)) {
			return;
		}
		ItemViewHolder holder = (ItemViewHolder) viewHolder;

		final SoftItem item = shownItems.get(position);
		// The bind position is written into the item so both reports carry the item's index in the
		// grid.
		item.position = position;
		// The summary field supplies the icon's image source; a blank summary skips the load,
		// leaving whatever image the recycled view already held.
		if (!StringUtil.isBlank(item.summary)) {
			Glide.with(AppContext.context).load(StringUtil.nullToEmpty(item.summary)).apply(requestOptions).into(holder.icon);
		}
		holder.clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onDownloadClick(item);
					// Reported with first argument 1 on a download tap, against 2 for the bind
					// below; the remaining arguments are copied from the item.
					ObteRelUsageReporter.addObteRelItem(1,
							3, item.packageName, item.name, item.iconUrl,
							item.installType, item.description, item.hasUpdate, false, item.sizeBytes, item.versionName,
							item.developer, item.category, item.language, item.screenshotUrl, item.permissions,
							item.position);
				}
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(item);
				}
			}
		});

		// The name label shows packageName, and the size label shows the formatted authorUrl,
		// which RecommendLoader fills with the download count.
		holder.appName.setText(StringUtil.nullToEmpty(item.packageName));
		holder.downloadButton.setText(R.string.obterel_download);
		holder.ratingBar.setVisibility(View.GONE);
		holder.sizeText.setVisibility(View.VISIBLE);
		holder.sizeText.setText(DownloadCountFormatter.formatDownloadCount(item.authorUrl));
		// Runs on every bind, so an item that scrolls back into view or is rebound after
		// notifyDataSetChanged is reported again.
		ObteRelUsageReporter.addObteRelItem(2,
				3, item.packageName, item.name, item.iconUrl,
				item.installType, item.description, item.hasUpdate, false, item.sizeBytes, item.versionName,
				item.developer, item.category, item.language, item.screenshotUrl, item.permissions,
				item.position);
	}

	@Override
	public int getItemCount() {
		// Never more than three, since shownItems always comes from firstThree or is empty.
		return shownItems.size();
	}

	/**
	 * Holds the grid cell's views; progressBar, progressText and pauseView are looked up here, but
	 * bind only hides the rating bar and leaves those three untouched.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView appName;
		TextView sizeText;
		ImageView icon;
		View clickArea;
		ProgressBar progressBar;
		ObterelModelColorChangeTextView progressText;
		Button downloadButton;
		View pauseView;
		SoftDetailRatingBar ratingBar;

		public ItemViewHolder(View itemView) {
			super(itemView);
			appName = itemView.findViewById(R.id.soft_recommend_grid_item_appName);
			sizeText = itemView.findViewById(R.id.soft_recommend_grid_item_textSize);
			icon = itemView.findViewById(R.id.soft_recommend_grid_item_icon);
			clickArea = itemView.findViewById(R.id.soft_recommend_grid_item_click);
			progressBar = itemView.findViewById(R.id.soft_recommend_grid_item_progressbar);
			progressText = itemView.findViewById(R.id.soft_recommend_grid_item_progress_tv);
			downloadButton = itemView.findViewById(R.id.soft_recommend_grid_item_app_normal_download);
			pauseView = itemView.findViewById(R.id.soft_recommend_grid_item_download_pr_pause);
			ratingBar = itemView.findViewById(R.id.rating_bar);
		}
	}
}

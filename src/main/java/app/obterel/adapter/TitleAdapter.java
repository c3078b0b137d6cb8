/*
 * Binds a block title row: it shows the item's text and shows the more-arrow and more-text views
 * only when the item's checked flag is set. On tap it passes that flag to the refresh listener.
 * getViewType returns the constructor's count.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import app.obterel.item.TextItem;
import recommend.ui2.RecommendCardManager;

public class TitleAdapter implements AdapterDelegate {

	class TitleHolder extends RecyclerView.ViewHolder {

		private TextView titleView;
		private View moreArrow;
		private View moreText;

		public TitleHolder(View itemView) {
			super(itemView);

			titleView = itemView.findViewById(R.id.block_title);
			moreText = itemView.findViewById(R.id.text_more);
			moreArrow = itemView.findViewById(R.id.more_arrow);
		}
	}

	private LayoutInflater inflater;
	private Activity activity;
	private int count;
	private RecommendCardManager.RefreshListener listener;

	public TitleAdapter(final LayoutInflater inflater, Activity activity, int count) {
		this.inflater = inflater;
		this.activity = activity;
		this.count = count;
	}

	/**
	 * The listener may stay null, in which case taps on the title do nothing.
	 */
	public void setListener(RecommendCardManager.RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
		return viewHolder instanceof TitleHolder;
	}

	@Override
	public int getViewType() {
		return count;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		return new TitleHolder(inflater.inflate(R.layout.block_title_item, parent, false));
	}

	@Override
	public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isCardFooter) {

		final TextItem textItem = (TextItem)item;
		final TitleHolder titleHolder = (TitleHolder)holder;

		titleHolder.titleView.setText(textItem.text);
		// Checked drives both views together, and GONE rather than INVISIBLE frees their space
		// when hidden.
		titleHolder.moreArrow.setVisibility(textItem.checked ? View.VISIBLE : View.GONE);
		titleHolder.moreText.setVisibility(textItem.checked ? View.VISIBLE : View.GONE);
		// The click is wired even when checked is false, so the listener receives onRefresh(false)
		// for rows without the more marker.
		titleHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRefresh(textItem.checked);
				}
			}
		});
	}

}

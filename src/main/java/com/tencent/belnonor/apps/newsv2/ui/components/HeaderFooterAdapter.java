/*
 * Wraps another RecyclerView adapter so header views come before its items and footer views come
 * after them. Position and view type are translated in both directions. Positions below the header
 * count are headers, the next innerAdapter.getItemCount() positions are inner items shifted by the
 * header count, and the rest are footers. Each kind gets its own view-type range near
 * Integer.MIN_VALUE, so onCreateViewHolder can tell from the type alone what to build. A data
 * observer on the inner adapter forwards its change events, adding the header count current at the
 * time of each event.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an adapter and adds header and footer views around its items.
 * <p>
 * View types: headers start at Integer.MIN_VALUE, footers at Integer.MIN_VALUE + 10,
 * inner adapter types are offset from Integer.MIN_VALUE + 20 (100 per adapter class).
 */

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private RecyclerView.Adapter innerAdapter;
	private List<View> headerViews;
	private List<View> footerViews;
	/**
	 * Maps each inner adapter class to the base of its view-type range. The base depends on how
	 * many classes were registered before it.
	 */
	private Map<Class, Integer> viewTypeMap;

	public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
		this.headerViews = new ArrayList<>();
		this.footerViews = new ArrayList<>();
		this.viewTypeMap = new HashMap<>();
		setAdapter(innerAdapter);
	}

	@Override
	public int getItemViewType(int position) {
		int headerCount = getHeaderCount();
		if (position < headerCount) {
			// A header at position 2 gets type MIN_VALUE+2, which onCreateViewHolder maps back to
			// headerViews index 2.
			return position + Integer.MIN_VALUE;
		}

		int innerAdapterCount = innerAdapter.getItemCount();
		if (position < headerCount + innerAdapterCount) {
			// get actual viewType of inner adapter
			return getAdapterViewTypeOffset() + innerAdapter.getItemViewType(position - headerCount);
		}

		// Footer k, counted from the first footer, gets MIN_VALUE+10+k. With 1 header and 3 inner
		// items, position 4 gives MIN_VALUE+10.
		return Integer.MIN_VALUE + 10 +
				(position - (headerCount + innerAdapterCount));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Types are tested in range order: headers, then footers, then inner types with their
		// offset removed. Header types stay apart from footer types only while there are at most
		// 10 headers.
		if (viewType < getHeaderCount() + Integer.MIN_VALUE) {
			return new HeaderFooterViewHolder(headerViews.get(viewType - Integer.MIN_VALUE));
		}
		if (viewType < getFooterCount() + Integer.MIN_VALUE + 10) {
			return new HeaderFooterViewHolder(footerViews.get(viewType - (Integer.MIN_VALUE + 10)));
		}

		return innerAdapter.onCreateViewHolder(parent, viewType - getAdapterViewTypeOffset());
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int headerCount = getHeaderCount();
		if (position < headerCount) {
			// Header and footer views are shown as added and are never bound.
			return;
		} else if (position < headerCount + innerAdapter.getItemCount()) {
			// The inner adapter gets its own position, with the headers subtracted.
			innerAdapter.onBindViewHolder(holder, position - headerCount);
		} else {
			// footer position
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
		int headerCount = getHeaderCount();
		if (position < headerCount) {
			return;
		} else if (position < headerCount + innerAdapter.getItemCount()) {
			// Uses the same mapping as the two-argument bind and passes payloads through for
			// partial updates.
			innerAdapter.onBindViewHolder(holder, position - headerCount, payloads);
		} else {
			// footer position
		}
	}

	public void addHeaderView(View view) {
		// Adding a view sends no notification, so the RecyclerView sees the new count only on its
		// next refresh.
		headerViews.add(view);
	}

	public void addFooterView(View view) {
		footerViews.add(view);
	}

	@Override
	public int getItemCount() {
		// 1 header, 5 inner items and 1 footer give 7.
		return getHeaderCount() + getFooterCount() + getInnerItemCount();
	}

	public int getInnerItemCount() {
		return innerAdapter.getItemCount();
	}

	public int getHeaderCount() {
		return headerViews.size();
	}

	public int getFooterCount() {
		return footerViews.size();
	}

	private void setAdapter(RecyclerView.Adapter innerAdapter) {
		// Detaches the observer from any earlier inner adapter so its events stop being relayed.
		// During construction this field is still null.
		if (this.innerAdapter != null) {
			this.innerAdapter.unregisterAdapterDataObserver(dataObserver);
		}

		this.innerAdapter = innerAdapter;
		Class adapterClass = this.innerAdapter.getClass();
		// Each new adapter class gets the next free range of 100 types. A class seen before keeps
		// its range.
		if (!viewTypeMap.containsKey(adapterClass)) {
			registerViewType(adapterClass);
		}

		innerAdapter.registerAdapterDataObserver(dataObserver);
	}

	private void registerViewType(Class adapterClass) {
		// The first class gets MIN_VALUE+20, the second MIN_VALUE+120, and so on.
		viewTypeMap.put(adapterClass, (viewTypeMap.size() * 100) + Integer.MIN_VALUE + 20);
	}

	private int getAdapterViewTypeOffset() {
		// Unboxes the range base for the current inner adapter's class, which setAdapter has
		// already registered.
		return viewTypeMap.get(innerAdapter.getClass());
	}

	/**
	 * Relays inner adapter events to this adapter's observers with positions shifted past the
	 * headers. Item counts and whole-list changes pass through unchanged.
	 */
	private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			super.onItemRangeChanged(positionStart, itemCount);
			notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			super.onItemRangeMoved(fromPosition, toPosition, itemCount);
			int headerCount = getHeaderCount();
			// Notifies a single-item move between the two shifted positions.
			notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
		}
	};

	private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Holder for header and footer views, which need no binding.
		 */
		public HeaderFooterViewHolder(View itemView) {
			super(itemView);
		}
	}
}

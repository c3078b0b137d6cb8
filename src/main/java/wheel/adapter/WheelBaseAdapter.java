/*
 * Adapts a list for a wheel picker by mapping row positions to list indices in one of two modes.
 * In normal mode it adds visibleCount / 2 blank rows before the items and visibleCount - 1 -
 * visibleCount / 2 after them, so the first and last items can reach the middle row when
 * visibleCount is odd. In circular mode it reports Integer.MAX_VALUE rows and wraps positions with
 * a modulo. Subclasses supply only obtainItemView, which getView calls with an index already
 * mapped into the list. setSelectable and setCircular notify observers when their value changes,
 * setVisibleCount and setItems always do, and setSelectedIndex never does.
 */
package wheel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util4.CollectionUtils;

import java.util.List;

/**
 * 实现中心内容的Adapter
 *
 */
public abstract class WheelBaseAdapter<T> extends BaseAdapter {

	/** 数据 */
	protected List<T> items = null;

	/** 是否为无限循环模式 */
	protected boolean circular = false;

	/** 可见数量 */
	protected boolean selectable = false;

	/** 已经选择的位置 */
	private int selectedIndex = -1;

	/** 可见数量 */
	protected int visibleCount = 3;

	/**
	 * Sends no notification; isEnabled simply sees the new value the next time it is queried.
	 */
	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Example: 5 items with visibleCount 3 give 7 rows, and positions 0 and 6 are blank. When
	 * CollectionUtils reports the list empty, the count is 0 in either mode.
	 */
	@Override
	public final int getCount() {
		// 无限循环模式，返回最大值，让Adapter能无限往下填充数据
		if (circular && !CollectionUtils.isCollectionEmpty(items))
			return Integer.MAX_VALUE;
		// 正常状态下，数量为 数据长度 + 可见数量 - 1,让头尾都可见
		return !CollectionUtils.isCollectionEmpty(items) ? items.size() + visibleCount - 1 : 0;
	}

	@Override
	public final long getItemId(int position) {
		// 映射到真实的位置
		return !CollectionUtils.isCollectionEmpty(items) ? toRealIndex(position) : position;
	}

	/**
	 * Wraps the position by list size but does not subtract the visibleCount / 2 offset, so it
	 * matches an index that is already mapped, as WheelTextAdapter passes, rather than a padded
	 * row position.
	 */
	@Override
	public final T getItem(int position) {
		// 映射到真实的位置
		return !CollectionUtils.isCollectionEmpty(items) ? items.get(position % items.size()) : null;
	}

	/** 将位置映射到真实的下标，空白行返回 -1 */
	private int toRealIndex(int position) {
		if (CollectionUtils.isCollectionEmpty(items))
			return -1;
		if (circular)
			return position % items.size();
		// Example: visibleCount 3 and 5 items map positions 1 to 5 to indices 0 to 4, while
		// positions 0 and 6 give -1.
		int index = position - visibleCount / 2;
		return index >= 0 && index < items.size() ? index : -1;
	}

	/**
	 * With selection on, isEnabled allows at most the selected row, so not all items count as
	 * enabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return !selectable;
	}

	/**
	 * Non-circular example: selectedIndex 2 with visibleCount 3 enables only position 3, the row
	 * that shows item 2. In circular mode every position that equals selectedIndex modulo the list
	 * size is enabled. With selection off, no row is enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (selectable) {
			if (circular) {
				// 循环模式下 让 selectedIndex 总是选中的 item
				if (position % items.size() == selectedIndex) {
					return true;
				}
			} else {
				// 让 visibleCount / 2 总是等于 selectedIndex
				if (position == selectedIndex + visibleCount / 2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Repeats the mapping of toRealIndex inline. getCount returns 0 for an empty list, so the list
	 * requests no rows in that case.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// 将无限循环的位置，映射到真实的位置
		int realIndex = -1;

		// 循环模式 真实的下标 = position % items.size()
		if (circular) {
			realIndex = position % items.size();
		} else {
			// 真实的下标 = 位置 - visibleCount / 2
			if (position >= visibleCount / 2 && position < visibleCount / 2 + items.size()) {
				realIndex = position - (visibleCount / 2);
			}
		}
		View view;
		// 获取item的view,把真实位置换算出去
		if (realIndex == -1) {
			// Blank padding rows still need a view, so one is built from item 0 and then hidden
			// below.
			view = obtainItemView(0, convertView, parent);
		} else {
			view = obtainItemView(realIndex, convertView, parent);
		}
		// Visibility is set both ways because convertView may be a recycled, hidden padding row;
		// circular mode has no padding rows and leaves visibility untouched.
		if (!circular) {
			if (realIndex == -1) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/** 获取item的view */
	protected abstract View obtainItemView(int index, View convertView, ViewGroup parent);

	/** 设置是否可选，为true时仅选中位置的item可用 */
	public final WheelBaseAdapter setSelectable(boolean selectable) {
		if (selectable != this.selectable) {
			this.selectable = selectable;
			super.notifyDataSetChanged();
		}
		return this;
	}

	/** 设置是否为无限循环 */
	public final WheelBaseAdapter setCircular(boolean circular) {
		if (circular != this.circular) {
			this.circular = circular;
			super.notifyDataSetChanged();
		}
		return this;
	}

	/** 设置可见数量 */
	public final WheelBaseAdapter setVisibleCount(int visibleCount) {
		// Always notifies, because in normal mode the row count depends on visibleCount.
		this.visibleCount = visibleCount;
		super.notifyDataSetChanged();
		return this;
	}

	/** 设置数据 */
	public final WheelBaseAdapter setItems(List<T> items) {
		// The list is kept by reference, so later changes to it appear only after another
		// notification.
		this.items = items;
		super.notifyDataSetChanged();
		return this;
	}

}

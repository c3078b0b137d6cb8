/*
 * Builds a bottom-anchored dialog from the selected_list_dialog layout that shows a title, a
 * message, up to two action buttons, a close button and a vertical RecyclerView of icon-and-text
 * rows. Callers configure the header and buttons through the setters, then call one of the
 * initSelectedList overloads to fill the list. That call installs a ListAdapter whose rows report
 * clicks through the dialog's itemListener field, which the adapter reads from the enclosing
 * instance when a click happens. Each button setter re-runs checkButtonGap so the spacer between
 * the two buttons follows their visibility.
 */
package uilib.xComponents.xDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.tencent.belnonor.R;
import helper.ResourceHelper;

public class XSelectedListDialog extends XPlugInDialog {
	
	/**
	 * Read by ListAdapter row click handlers at click time; it stays null unless the two-argument
	 * initSelectedList set it, and while it is null row clicks do nothing.
	 */
	OnItemClickListener itemListener;

	public XSelectedListDialog(Context context) {
		super(context, R.layout.selected_list_dialog);
		this.setGravity(Gravity.BOTTOM);
		this.setCancelBtn(R.id.negative_button);
	}
	
	public RecyclerView getSelectedListView() {
		return (RecyclerView) this.getView(R.id.permission_container);
	}

	/**
	 * A null icon leaves the image the view already has rather than clearing it.
	 */
	public void setLeadingIcon(Drawable icon) {
		ImageView iconview = (ImageView) this.getView(R.id.leading_icon);
		if(icon != null) {
			iconview.setImageDrawable(icon);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets both the dialog's own title through the superclass and the title TextView in the
		// layout, so the two show the same text.
		super.setTitle(title);
		this.setText(R.id.title, title);
	}
	
	@Override
	public void setTitle(int titleId) {
		// The resource id is resolved to a string first so the same text reaches both the
		// superclass title and the layout TextView.
		String title = this.getResString(titleId);
		super.setTitle(title);
		this.setText(R.id.title, title);
	}
	
	public void setMessage(CharSequence message) {
		this.setText(R.id.message, message);
	}
	
	public void setMessage(int messageId) {
		String message = this.getResString(messageId);
		this.setText(R.id.message, message);
		this.setMessage(message);
	}
	
	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		// The button is made visible before the gap check so checkButtonGap sees the new state.
		this.getView(R.id.positive_button).setVisibility(View.VISIBLE);
		this.setText(R.id.positive_button, text);
		this.getView(R.id.positive_button).setOnClickListener(listener);
		this.checkButtonGap();
	}

	public void setPositiveButton(int textId, android.view.View.OnClickListener listener) {
		this.setPositiveButton(this.getResString(textId), listener);
	}
	
	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		this.getView(R.id.negative_button).setVisibility(View.VISIBLE);
		this.setText(R.id.negative_button, text);
		this.getView(R.id.negative_button).setOnClickListener(listener);
		this.checkButtonGap();
	}
	
	public void setNegativeButton(int textId, android.view.View.OnClickListener listener) {
		this.setNegativeButton(this.getResString(textId), listener);
	}

	public void showNegativeButton() {
		this.getView(R.id.negative_button).setVisibility(View.VISIBLE);
		this.checkButtonGap();
	}
	
	public void showPositiveButton() {
		this.getView(R.id.positive_button).setVisibility(View.VISIBLE);
		this.checkButtonGap();
	}
	
	public void setXButtonListener(android.view.View.OnClickListener listener) {
		this.getView(R.id.x_button).setOnClickListener(listener);
	}
	
	public void hideXButton() {
		this.getView(R.id.x_button).setVisibility(View.GONE);
	}
	
	/**
	 * The spacer shows only when both buttons are visible; with one button or none it is GONE, so
	 * a lone button has no gap beside it.
	 */
	private void checkButtonGap() {
		if(this.getView(R.id.negative_button).getVisibility() == View.VISIBLE && this.getView(R.id.positive_button).getVisibility() == View.VISIBLE)
			this.getView(R.id.button_gap).setVisibility(View.VISIBLE);
		else
			this.getView(R.id.button_gap).setVisibility(View.GONE);
	}
	
	/**
	 * Replaces any earlier adapter with a new one over items, which must be non-null because
	 * getItemCount calls size on it; the listener is stored first so that every row bound after
	 * this point can reach it.
	 */
	public void initSelectedList(List<ListItem> items, OnItemClickListener listener) {
		itemListener = listener;
		RecyclerView selectedListView = (RecyclerView) this.findViewById(R.id.permission_container);
		selectedListView.setAdapter(new ListAdapter(items));
		selectedListView.setLayoutManager(new LinearLayoutManager(getContext()));
		selectedListView.setVisibility(View.VISIBLE);

		// Forces bottom gravity with zero offsets and full width, which the one-argument overload
		// does not do.
		this.setGravity(Gravity.BOTTOM, 0, 0);
		this.setWidthRatio(1.0);

		// Returning true marks every touch that reaches this listener as consumed, so the
		// RecyclerView's own onTouchEvent does not run for those events.
		selectedListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return true;
			}
		});
	}

	/**
	 * Same list setup as the two-argument overload, but itemListener, the window gravity and the
	 * width are left as they were.
	 */
	public void initSelectedList(List<ListItem> items) {
		final RecyclerView selectedListView = (RecyclerView) this.findViewById(R.id.permission_container);
		selectedListView.setAdapter(new ListAdapter(items));
		selectedListView.setLayoutManager(new LinearLayoutManager(getContext()));
		selectedListView.setVisibility(View.VISIBLE);
		selectedListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				return true;
			}
		});
	}

	/**
	 * Data for one row: text and the two optional icons are displayed, and key is only handed back
	 * through OnItemClickListener.
	 */
	public static class ListItem {
		public String text;
		public Drawable leadingIcon;
		public Drawable trailingIcon;
		public String key;
	}

	/**
	 * Non-static inner class so row click handlers can read the enclosing dialog's current
	 * itemListener.
	 */
	public class ListAdapter extends RecyclerView.Adapter {
		private List<ListItem> items;

		private ListAdapter(List<ListItem> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			return this.inflateItemView(parent, viewType);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
			// The cast holds because onCreateViewHolder only produces ItemViewHolder instances.
			this.bindItem((ItemViewHolder) viewHolder, position);
		}

		public ItemViewHolder inflateItemView(ViewGroup container, int viewType) {
			Context context = container.getContext();
			View v = ResourceHelper.inflate(R.layout.selected_list_item, null);
			return new ItemViewHolder(v);
		}

		public void bindItem(ItemViewHolder viewHolder, final int position) {
			ListItem item = this.items.get(position);
			viewHolder.titleView.setText(item.text);
			viewHolder.leadingIcon.setImageDrawable(item.leadingIcon);
			viewHolder.trailingIcon.setImageDrawable(item.trailingIcon);
			// The handler keeps the position from bind time and reads the key from items at click
			// time; for example, a click on the row bound at position 2 reports position 2 with
			// items.get(2).key.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(XSelectedListDialog.this.itemListener != null)
						XSelectedListDialog.this.itemListener.onItemClick(v, position, items.get(position).key);
				}
			});
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;
			public ImageView leadingIcon;
			public ImageView trailingIcon;

			public ItemViewHolder(View v) {
				super(v);
				this.titleView = v.findViewById(R.id.item_text);
				this.leadingIcon = v.findViewById(R.id.item_leading_icon);
				this.trailingIcon = v.findViewById(R.id.item_trailing_icon);
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position, String key);
	}
}

/*
 * Shows a centered dialog with a title, a message, a header icon, a close button, up to two
 * buttons and a RecyclerView of permission rows. initPermissionList installs a PermissionAdapter
 * whose PermissionType picks the row layout and the views each PermissionViewHolder looks up. The
 * checkable form also moves the dialog to the bottom edge at full screen width. In checkable rows
 * a click writes the box state back into its PermissionItem and then reports it through the
 * CheckListener kept in checkboxListener. Each button setter and show method re-runs
 * checkButtonGap, so the divider between the buttons follows their visibility.
 */
package uilib.xComponents.xDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import uilib.xComponents.xDialog.DensityUtils;
import helper.ResourceHelper;

import java.util.List;

/**
 * Dialog that lists PermissionItem rows in the RecyclerView R.id.O, in either simple or checkable
 * form.
 */
public class XPermissionDialog extends XPlugInDialog {

	/**
	 * May be null, in which case checkbox clicks only update the item's checked flag and report
	 * nothing.
	 */
	CheckListener checkboxListener;

	public XPermissionDialog(Context paramContext) {
		super(paramContext, R.layout.N);
		
		setGravity(Gravity.CENTER);
		setCancelBtn(R.id.D);
		
		// Default action of the close button R.id.H; a later setXButtonListener call overwrites it
		// rather than adding to it.
		this.getView(R.id.H).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {				
				XPermissionDialog.this.dismiss();
			}
		});
	}
	
	public RecyclerView getPermissionContainer() {
		return this.getView(R.id.O);
	}

	/**
	 * A null drawable leaves whatever image the layout already gave R.id.N in place.
	 */
	public void setLeadingIcon(Drawable paramDrawable) {
		ImageView localView = (ImageView) this.getView(R.id.N);
		if(paramDrawable != null)
			localView.setImageDrawable(paramDrawable);
	}

	@Override
	public void setTitle(CharSequence paramCharSequence) {
		super.setTitle(paramCharSequence);
		setText(R.id.I, paramCharSequence);
	}

	@Override
	public void setTitle(int paramInt) {
		// The string is resolved once and the same text goes to both the superclass title and
		// R.id.I.
		String str = getResString(paramInt);
		super.setTitle(str);
		setText(R.id.I, str);
	}

	public void setMessage(CharSequence paramCharSequence) {
		setText(R.id.F, paramCharSequence);
	}

	public void setMessage(int paramInt) {
		String str = getResString(paramInt);
		setText(R.id.F, str);
		setMessage(str);
	}

	public void setPositiveButton(String text, View.OnClickListener callback) {
		// The button is made visible before checkButtonGap runs, so the divider check sees the new
		// state.
		this.getView(R.id.E).setVisibility(View.VISIBLE);
		setText(R.id.E, text);
		this.getView(R.id.E).setOnClickListener(callback);
		checkButtonGap();
	}

	public void setPositiveButton(int textId, View.OnClickListener callback) {
		setPositiveButton(getResString(textId), callback);
	}

	public void setNegativeButton(String text, View.OnClickListener callback) {	
		this.getView(R.id.D).setVisibility(View.VISIBLE);
		setText(R.id.D, text);
		this.getView(R.id.D).setOnClickListener(callback);
		checkButtonGap();
	}

	public void setNegativeButton(int textId, View.OnClickListener callback) {
		setNegativeButton(getResString(textId), callback);
	}
	
	/**
	 * Shows the button without touching its text or listener, so it keeps what the layout or an
	 * earlier setter gave it.
	 */
	public void showNegativeButton() {
		this.getView(R.id.D).setVisibility(View.VISIBLE);
		checkButtonGap();
	}
	
	public void showPositiveButton() {
		this.getView(R.id.E).setVisibility(View.VISIBLE);
		checkButtonGap();
	}
	
	public void setXButtonListener(View.OnClickListener listener) {
		this.getView(R.id.H).setOnClickListener(listener);
	}
	
	public void hideXButton() {
		this.getView(R.id.H).setVisibility(View.GONE);
	}
	
	private void checkButtonGap() {
		// The divider R.id.h is visible only while both buttons are VISIBLE. In every other case
		// it is GONE, not INVISIBLE, so it takes no space.
		if(this.getView(R.id.D).getVisibility() == View.VISIBLE && 
				this.getView(R.id.E).getVisibility() == View.VISIBLE) {
			this.getView(R.id.h).setVisibility(View.VISIBLE);
		}else {
			this.getView(R.id.h).setVisibility(View.GONE);
		}
	}
	
	/*
	 * 初始化权限列表
	 */
	public void initPermissionList(List<XPermissionDialog.PermissionItem> itemList, CheckListener checkListener) {
		// Stored before the adapter is built; row click handlers read this field at click time,
		// not at bind time.
		this.checkboxListener = checkListener;
		
		RecyclerView rv = (RecyclerView)findViewById(R.id.O);
		rv.setAdapter(new PermissionAdapter(itemList, PermissionType.CHECKABLE));
		rv.setLayoutManager(new LinearLayoutManager(getContext()));
		rv.setVisibility(View.VISIBLE);		
		
		// The checkable form pins the dialog to the bottom edge with no offset and stretches it to
		// the full screen width (ratio 1.0).
		setGravity(Gravity.BOTTOM, 0, 0);
		setWidthRatio(1.0);
		
		// Returning true marks each touch event the RecyclerView receives itself as consumed, so
		// its own onTouchEvent, including drag scrolling, does not run for them.
		rv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				return true;
			}
		});
	}
	
	/*
	 * 初始化简单权限列表
	 */
	public void initPermissionList(List<XPermissionDialog.PermissionItem> itemList) {
		RecyclerView rv = (RecyclerView)findViewById(R.id.O);
		// The one-argument adapter constructor gives the SIMPLE row type; gravity and width stay
		// as the constructor set them.
		rv.setAdapter(new PermissionAdapter(itemList));
		rv.setLayoutManager(new LinearLayoutManager(getContext()));
		rv.setVisibility(View.VISIBLE);
		
		rv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				return true;
			}
		});
	}
	
	public interface CheckListener
	{
		void onCheckChanged(CheckBox checkBox, int position, String permission);
	}
	
	public static class PermissionItem
	{
		public String key;
		public Drawable icon;
		public String label;
		public String description;
		public boolean checked;
	}
	
	/**
	 * Each constant carries a name string and an index. The adapter and holder branch on the index
	 * (0 simple, 1 checkable), not on the constant, so a setIndex call changes which layout every
	 * adapter of that type uses.
	 */
	public static enum PermissionType
	{
		SIMPLE("simple_permission", 0),
		CHECKABLE("checkable_permission", 1);
		
		private String name;
		private int index;

		private PermissionType(String name, int index){
			this.name = name;
			this.index = index;
		}
		
		/**
		 * Linear search over values() that returns the name of the first constant with a matching
		 * index, or null when none matches. For example, getName(1) gives CHECKABLE's name and
		 * getName(5) gives null.
		 */
		public static String getName(int index){
			String str = null;
			
			PermissionType[] permissionTypes = PermissionType.values();
			int len = permissionTypes.length;
			for(int i=0; i < len; i++){
				if(permissionTypes[i].getIndex() == index){
					str = permissionTypes[i].name;
					break;
				}
			}
			
			return str;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

	}

	public class PermissionAdapter extends RecyclerView.Adapter {
		/**
		 * Holds the caller's list by reference, so clicks write checked states into the same
		 * PermissionItem objects the caller passed in.
		 */
		private List<PermissionItem> items;
		public final PermissionType type;
		
		private PermissionAdapter(List<PermissionItem> items) {
			this.items = items;
			type = PermissionType.SIMPLE;
		}
		
		private PermissionAdapter(List<PermissionItem> items, PermissionType itemType) {
			this.items = items;
			type = itemType;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
			return inflateViewHolder(parent, viewType);
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
			bindItem((XPermissionDialog.PermissionAdapter.PermissionViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
		
		/**
		 * viewType is ignored; the layout comes from the adapter-wide type, R.layout.J for index 0
		 * and R.layout.K for index 1, inflated without a parent.
		 */
		public PermissionViewHolder inflateViewHolder(ViewGroup parent, int viewType){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View root = null;
			if(type.getIndex() == 0){
				root = ResourceHelper.inflate(R.layout.J, null);
			}else if(1 == type.getIndex()){
				root = ResourceHelper.inflate(R.layout.K, null);
			}
			return new PermissionViewHolder(root);
		}
		
		/**
		 * position is captured as final for the click handler, which therefore updates and reports
		 * the item at the position the row had when it was bound.
		 */
		public void bindItem(XPermissionDialog.PermissionAdapter.PermissionViewHolder holder, final int position) {
			PermissionItem item = items.get(position);
			if(type.getIndex() == 0){
				holder.titleView.setText(item.label);
				holder.iconView.setImageDrawable(item.icon);
			}else if(1 == type.getIndex()){
				holder.titleView.setText(item.label);
				holder.iconView.setImageDrawable(item.icon);
				holder.descriptionView.setText(item.description);
				holder.checkBox.setChecked(item.checked);
				holder.checkBox.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The state is read after the click has toggled the box, stored in the
						// item, and then passed to the listener along with the item's key, if a
						// listener is set.
						if (v instanceof CheckBox) {
							PermissionItem item2 = items.get(position);
							CheckBox cb = (CheckBox)v;
							item2.checked = cb.isChecked();
							if (checkboxListener != null) {
								checkboxListener.onCheckChanged(cb, position, items.get(position).key);
							}
						}
					}
				});
			}
		}
		
		/**
		 * Looks up only the views of its row type; for SIMPLE rows descriptionView and checkBox
		 * stay null, and bindItem's SIMPLE branch never touches them.
		 */
		public class PermissionViewHolder extends RecyclerView.ViewHolder {
			public TextView titleView;
			public ImageView iconView;
			public TextView descriptionView;
			public CheckBox checkBox;
			
			public PermissionViewHolder(View itemView) {
				super(itemView);
				if(type.getIndex() == 0){
					titleView = (TextView)itemView.findViewById(R.id.aR);
					iconView = (ImageView)itemView.findViewById(R.id.aQ);
				}else if(1 == type.getIndex()){
					titleView = (TextView)itemView.findViewById(R.id.aU);
					iconView = (ImageView)itemView.findViewById(R.id.aT);
					descriptionView = (TextView)itemView.findViewById(R.id.aS);
					checkBox = (CheckBox)itemView.findViewById(R.id.aV);
					// 兼容6.0系统
					if(Build.VERSION.SDK_INT <= 23){
						applyCheckBoxStyle(checkBox);
					}
				}
			}
			
		}
		
		/**
		 * Sets 4dp padding, the R.drawable.aN button drawable and a 24dp by 24dp size, each dp
		 * value converted through DensityUtils.dip2px with the app context.
		 */
		private void applyCheckBoxStyle(CheckBox cb){
			int padding = DensityUtils.dip2px(ResourceHelper.getAppContext(), 4.0F);
			
			cb.setPadding(padding, padding, padding, padding);
			cb.setButtonDrawable(ResourceHelper.getDrawable(ResourceHelper.getAppContext(), R.drawable.aN));

			int width = DensityUtils.dip2px(ResourceHelper.getAppContext(), 24.0F);
			int height = DensityUtils.dip2px(ResourceHelper.getAppContext(), 24.0F);
			cb.setWidth(width);
			cb.setHeight(height);
		}
		
	}

}

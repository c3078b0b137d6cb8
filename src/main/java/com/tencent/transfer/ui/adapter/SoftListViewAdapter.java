/*
 * Shows SoftToInstallItem entries in an install list. setData swaps in a caller's list, while
 * removeItem and removeAll change that same list in place and refresh the view. Each row shows an
 * icon, a name, a size with an "M" suffix and an install button. The button is active only when
 * the item's state is 0; otherwise it looks disabled. Positions travel through tags: the button's
 * plain tag is read by both the button listener and the row click listener, and a keyed tag on the
 * row is read by the long-click listener. Button and row clicks go to one observer, long clicks to
 * a second.
 */
package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.tencent.transfer.services.dataprovider.object.SoftToInstallItem;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

import java.util.ArrayList;
import java.util.List;

public class SoftListViewAdapter extends BaseAdapter{
	
	public static final String TAG=SoftListViewAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Starts as an empty list, but setData may store null, which is why the methods that touch it
	 * first check for null.
	 */
	private volatile List mSoftLists=new ArrayList();
	IListViewAdapterObsv mObsv;
	IListViewAdapterLongClickObsv mLongClickObsv;
	
	public static class SoftViewHolder{
		RelativeLayout relativeLayout;
		ImageView appIcon;
		TextView appName;
		TextView appSize;
		Button installButton;
		private LinearLayout linearLayout;
	}

	public SoftListViewAdapter(Context context,IListViewAdapterObsv obsv,IListViewAdapterLongClickObsv mLongClickObsv) {
		mContext=context;
		mObsv=obsv;
		this.mLongClickObsv=mLongClickObsv;
	}

	/**
	 * The list is held by reference, so later removeItem or removeAll calls also change the
	 * caller's list, which must support remove and clear.
	 */
	public void setData(List softLists) {
        mSoftLists = softLists;
        notifyDataSetChanged();
    }
	
	/**
	 * Positions outside 0..size-1 are silently ignored. The log line casts the entry, so the list
	 * must hold SoftToInstallItem objects.
	 */
	public void removeItem(int position){
		if(null == mSoftLists) return;
		if(0 <= position && position < mSoftLists.size()){
			Plog.i(TAG, "pos="+position+" soft="+((SoftToInstallItem)mSoftLists.get(position)).name);
			mSoftLists.remove(position);
			notifyDataSetChanged();	
		}	
	}
	
	public void removeAll(){
		if(null == mSoftLists) return ;
		mSoftLists.clear();
		notifyDataSetChanged();	
	}

    /**
     * Returns the live list, not a copy.
     */
    public List getData() {
        return mSoftLists;
    }

    @Override
    public int getCount() {
        if (mSoftLists == null)
            return 0;
        else 
            return mSoftLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for a missing list or a bad position; getView and
        // every listener rely on this to skip stale rows.
        if (mSoftLists == null || position < 0 || position >= mSoftLists.size())
            return null;
        else
            return mSoftLists.get(position);
    }

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Uses indexOf, so the match follows the item's equals method. It returns -1 for a null list,
	 * a null item or an item that is not found.
	 */
	public int getPositionInList(SoftToInstallItem item){
		if(null == mSoftLists){
			Plog.i(TAG, "null == mSoftLists");
			return -1;
		}else if(null == item){
			Plog.i(TAG, "null == item");
			return -1;
		}else{
			Plog.i(TAG, "name="+item.name+" position="+mSoftLists.indexOf(item));
			return mSoftLists.indexOf(item);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		SoftViewHolder holder=null;
		
		if(view==null){
			// load ui from xml
			
			int resID_soft_list_item_layout =
	                    ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_install_soft_list_item");
			view=LayoutInflater.from(mContext).inflate(resID_soft_list_item_layout, null);
			
			int resID_list_item_relativelayout =
                    ResourceIdUtils.getIdResIDByName(mContext, "list_item_relateive_layout");
			int resID_appname =
                    ResourceIdUtils.getIdResIDByName(mContext, "soft_list_app_name");			
			int resID_appsize =
                    ResourceIdUtils.getIdResIDByName(mContext, "soft_list_app_size");
			int resID_appicon =
                    ResourceIdUtils.getIdResIDByName(mContext, "soft_list_app_icon");
			int resID_installbutton =
                    ResourceIdUtils.getIdResIDByName(mContext, "soft_list_install_btn");
			
			holder=new SoftViewHolder();
			holder.relativeLayout=(RelativeLayout)view.findViewById(resID_list_item_relativelayout);
			holder.appName=(TextView)view.findViewById(resID_appname);
			holder.appSize=(TextView)view.findViewById(resID_appsize);
			holder.appIcon=(ImageView)view.findViewById(resID_appicon);
			holder.installButton=(Button)view.findViewById(resID_installbutton);
			
			view.setTag(holder);
		}else{
			holder=(SoftViewHolder)view.getTag();

		}
		//fill the data		
		SoftToInstallItem item=(SoftToInstallItem)getItem(position);
		// When the item is missing, a recycled row keeps whatever it showed for its previous
		// position.
		if(null != item){
			int resID_soft_item_bg_drawable =
	                ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_soft_item_bg");
			
			holder.relativeLayout.setBackgroundDrawable(view.getResources().getDrawable(resID_soft_item_bg_drawable));
			holder.appIcon.setImageDrawable(item.drawble);
			holder.appName.setText(item.name);
			
			// The size is printed as is, followed by "M", with no unit conversion or rounding.
			holder.appSize.setText(String.valueOf(item.size)+"M");
			holder.installButton.setOnClickListener(mListener);
			// The position is boxed into the plain tag; mListener and mViewClickListener both read
			// it back as an Integer.
			holder.installButton.setTag(position);
			
			// State 0 gives an active button; any other value shows the disabled installing look.
			if(item.state == 0){
			    
			    int resID_installing_btn_drawable =
		                ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_btn_green");
			    int colorResID_white =
		                ResourceIdUtils.getColorResIDByName(mContext, "transfer_white");
			    
				holder.installButton.setText("安装");
				// Clickable is set in both branches because a recycled button may have been
				// disabled for another item.
				holder.installButton.setClickable(true);
				holder.installButton.setBackgroundDrawable(mContext.getResources()
	                    .getDrawable(resID_installing_btn_drawable));
				holder.installButton.setTextColor(mContext.getResources().getColor(colorResID_white));
			}else{
			    
			    int resID_install_texts =
		                ResourceIdUtils.getStringResIDByName(mContext, "transfer_install_soft_btn_installing");
			    
			    int resID_installing_btn_drawable =
			            ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_btn_little_installing");
			    
			    int colorResID_cant_color =
		                ResourceIdUtils.getColorResIDByName(mContext, "transfer_button_cant_color_2");
			    
				holder.installButton.setText(mContext.getResources().getString(resID_install_texts));
				holder.installButton.setClickable(false);
				holder.installButton.setBackgroundDrawable(mContext.getResources()
	                    .getDrawable(resID_installing_btn_drawable));
				holder.installButton.setTextColor(mContext.getResources().getColor(colorResID_cant_color));
			}
		}
		view.setLongClickable(true);
		// The key is the row's own id, and mLongClickListener uses the same key to read the
		// position back.
		view.setTag(view.getId(), position);
		view.setOnLongClickListener(mLongClickListener);
		view.setOnClickListener(mViewClickListener);
		
		return view;
	}	
	
	private final View.OnClickListener mListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The cast expects the Integer position set in getView. An item removed since binding
			// makes getItem return null, and the click is dropped.
			int pos = (Integer)v.getTag();
			
			if(null != mObsv){
				Object data = getItem(pos);
				if(null == data) return;
				mObsv.onClickButton(pos, v, data);
			}
		}
		
	};
	
	private final View.OnLongClickListener mLongClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int position;
			Object obj;
			obj=v.getTag(v.getId());
			if (obj==null||!(obj instanceof Integer)) {
				return false;
			}
			position=((Integer)obj).intValue();
			if (mLongClickObsv!=null) {
				// The observer's return value tells the framework whether the long click was
				// consumed.
				return mLongClickObsv.onLongClick(position, v, getItem(position));
			}
			return false;
		}
	};
	
	/**
	 * A row click is reported as if the install button had been pressed: the position comes from
	 * the button's tag and the button is passed as the view. This happens even when the button
	 * itself is set unclickable.
	 */
	private final View.OnClickListener mViewClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			View buttonView;
			Object obj;
			int position;
			
			Plog.i(TAG, "mViewClickListener onClick");
			
			obj=v.getTag();
			if (obj==null||!(obj instanceof SoftViewHolder)) {
				return;
			}
			buttonView = ((SoftViewHolder)obj).installButton;
			position = ((Integer)buttonView.getTag()).intValue();
			Object item = getItem(position);
			if (item!=null) {
				mObsv.onClickButton(position, buttonView, item);
			}
			
		}
	};
	
}

/*
 * Shared base for list adapters over a SoftItem list. It stores the context, list and ItemListener
 * for subclasses, decodes a default app icon once, and answers count, item and id queries with
 * null-list guards, leaving row binding to the abstract bindViewHolder.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.listener.ItemListener;
import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.ArrayList;

/**
 * 
 * 基础Adapter。
 * 
 */
public abstract class HistoryBaseAdapter extends BaseAdapter {

	private static String TAG = "ObterelHistoryBaseAdapter";
	
	private int itemSize = 0;
	
	protected Context context;
	protected ArrayList<SoftItem> items;
	protected ItemListener itemListener;
	
	protected Bitmap defaultIcon;

	public HistoryBaseAdapter(Context context, 
			ArrayList<SoftItem> items, ItemListener itemListener) {
		this.context = context;
		this.items = items;
		this.itemListener = itemListener;
		// Decoded once per adapter; subclasses wrap it when an item has neither an icon nor an
		// md5.
		defaultIcon = BitmapFactory.decodeResource(this.context.getResources(), android.R.drawable.sym_def_app_icon);
		// The density is truncated before it is multiplied: a density of 2.75 gives 2 * 130 = 260.
		itemSize= (int)context.getResources().getDisplayMetrics().density*130;
	}

	public abstract void bindViewHolder(BaseViewHolder baseHolder, SoftItem item);
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// A missing list, or an index at or past the end, yields null.
		if (items == null || index >= items.size()) {
			return null;
		} else {
			return items.get(index);
		}
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * 获取view中真实的width和height，若未获取到，则设置为0 ,0
	 * @param view 
	 * @return Point
	 * */
	protected Point getLayoutSize(View view){

		int width = 0 , height = 0;
		ViewGroup.LayoutParams param = view.getLayoutParams();
		if(param != null){
			// Negative values are the match_parent and wrap_content constants, so they become 0.
			if (param.width >= 0) {
				width = param.width;
			}
			if (param.height >= 0) {
				height = param.height;
			}
		}
		return new Point(width,height);
		
	}
}

/*
 * Feeds a ListView with rows built from ObterelManageMostUseItem entries, picking one of three
 * layouts by each entry's state: a like header, a full app row or a wording row. getView asks
 * getItemViewType for the layout and reuses the recycled view's tag holder when one is passed in.
 * Only the app row binds data, through bindItem. Its separator lines depend on the entry below it
 * and on whether it is the list's last entry, so both checks read the shared items list.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

public class MostUseAdapter extends BaseAdapter {

	private Context context;
	private List<ObterelManageMostUseItem> items;
	
	public MostUseAdapter(Context context,List<ObterelManageMostUseItem> items){
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		if(items == null){
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items == null){
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Four types give 0, the fallback for a state the switch does not name, its own recycling
		// pool beside 1, 2 and 3.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		ObterelManageMostUseItem item = items.get(position);
		// LIKE maps to the header layout, NORMAL to the app row and NOT_LIKE to the wording row;
		// every returned number must stay within 0..3 because getViewTypeCount returns 4.
		switch ( item.state ) {
			case LIKE: return 1;
			case NOT_LIKE: return 3;
			case NORMAL: return 2;
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObterelManageMostUseItem item = (ObterelManageMostUseItem) getItem(position);
		int type = getItemViewType(position);
		
		MostUseItemHolder itemHolder = null;
		
		// Because the view types are declared, the ListView passes back only a convertView
		// inflated for the same type, so each branch casts its tag without checking.
		switch ( type ) {
			case 1:
				if ( convertView == null ) {
					convertView = LayoutInflater.from(context).inflate( R.layout.obterel_most_use_like_header, null);
					convertView.setTag( new MostUseLikeHeaderHolder() );
				} else {
					MostUseLikeHeaderHolder headerHolder = (MostUseLikeHeaderHolder) convertView.getTag();
				}
				break;
			case 2: 
				if ( convertView == null ) {
					convertView = LayoutInflater.from(context).inflate( R.layout.obterel_most_use_item, null);
					itemHolder = new MostUseItemHolder();
					itemHolder.appName = (TextView) convertView.findViewById( R.id.app_name );
					itemHolder.deleteCheckbox = (CheckBox) convertView.findViewById( R.id.delCheckbox );
					itemHolder.description = (TextView) convertView.findViewById( R.id.des );
					itemHolder.icon = (ImageView) convertView.findViewById( R.id.icon );
					itemHolder.likeCheckbox = (CheckBox) convertView.findViewById( R.id.likeCheckbox );
					itemHolder.lastOneLine=(ImageView)convertView.findViewById(R.id.lastoneline);
					itemHolder.line=(ImageView)convertView.findViewById(R.id.line);
					convertView.setTag( itemHolder );
				} else {
					itemHolder = (MostUseItemHolder)convertView.getTag();
				}
				// Hides both separators when the next entry starts the NOT_LIKE section, and the
				// last row keeps line visible. Example: states [LIKE, NORMAL, NOT_LIKE, NORMAL]
				// hide the separators of position 1, while position 3 shows line.
				if((position+1) < items.size()){
					 // no separator lines above the "not liked" section
					 if(items.get(position+1).state == ObterelManageMostUseItem.LikeState.NOT_LIKE){
						 itemHolder.line.setVisibility(View.GONE);
						 itemHolder.lastOneLine.setVisibility(View.GONE);
					 }else{
					     itemHolder.line.setVisibility(View.VISIBLE) ;
					 }
				}else{
					 itemHolder.line.setVisibility(View.VISIBLE) ;
				}
				
				// Resets to the platform default app icon before ImageLoader is handed
				// item.summary and the icon size, so a recycled row starts from the default rather
				// than the previous row's picture.
				itemHolder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
				Point iconSize = getViewSize(itemHolder.icon);
				ImageLoader.getInstance(context.getApplicationContext()).display((View) itemHolder.icon,item.summary,iconSize.x, iconSize.y);
				// Runs after the separator step, so its lastOneLine decision replaces the GONE set
				// above.
				bindItem( itemHolder,(ObterelManageMostUseItem)getItem(position));
				break;
			case 3:
				if ( convertView == null ) {
					convertView = LayoutInflater.from(context).inflate( R.layout.obterel_most_use_item_wording, null);
					convertView.setTag( new MostUseWordingHolder() );
				}  else {
					MostUseWordingHolder wordingHolder = (MostUseWordingHolder) convertView.getTag();
				}
				break;
			default:
				break;
		}
		return convertView;
	}
	
	public void bindItem(final MostUseItemHolder holder,final ObterelManageMostUseItem item) {
		// bind data here
		  holder.appName.setText( item.packageName );
		  holder.description.setText( item.tagTwo );
		  holder.likeCheckbox.setChecked( item.liked );
		  holder.deleteCheckbox.setChecked( item.selected );
		  // indexOf finds the entry by equality, not by row position; only the entry found at the
		  // final index shows lastOneLine.
		  if(items.indexOf(item)==(items.size()-1)){
			  holder.lastOneLine.setVisibility(View.VISIBLE);
		  }else{
			  holder.lastOneLine.setVisibility(View.GONE);
		  }

	}
	
	/**
	 * Returns the icon's layout size for ImageLoader. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
	 * clamped to 0, and a view with no layout params gives 0,0. For example, a 48 by WRAP_CONTENT
	 * icon yields (48, 0).
	 */
	protected Point getViewSize(View v){
		int x = 0;
		int y = 0;
		ViewGroup.LayoutParams vg = v.getLayoutParams();
		if(vg != null){
			x=vg.width;y=vg.height;
			x = x<0?0:x;
			y = y<0?0:y;
		}
		return new Point(x,y);
	}
	
	public static class MostUseItemHolder{
		public ImageView icon;
		public TextView appName;
		public TextView description;
		public CheckBox likeCheckbox;
		public CheckBox deleteCheckbox;
		public ImageView line;
		public ImageView lastOneLine;
	}
	public static class MostUseLikeHeaderHolder{
	}
	
	public static class MostUseWordingHolder{
	}
}

/*
 * Displays CardInfo items as history rows with a title, a date and a picture, and runs an item's
 * listener when its row is tapped. Each row's holder remembers the position it was last bound to,
 * and one shared click listener finds the item through that holder.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.object.CardInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.ui.util.ImageLoader;

import java.util.List;

/**
 * 历史信息项目适配器
 */
public class CalendarHistoryAdapter extends ArrayAdapter<CardInfo> {
	
	public CalendarHistoryAdapter(Context context, List<CardInfo> cards) {
		super(context, 0, cards);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder = null;
		View view = null;
		if(convertView==null){
			holder = new HistoryViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(
					R.layout.layout_calendar_history_listitem, parent, false);
			holder.titleView = (TextView) view.findViewById(R.id.calendar_history_title);
			holder.dateView = (TextView) view.findViewById(R.id.calendar_history_date);
			holder.picView = (ImageView) view.findViewById(R.id.calendar_history_pic);
			// The listener is set only on inflate; reused rows keep it and act on whatever
			// position bind last stored.
			view.setOnClickListener(clickListener);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (HistoryViewHolder)view.getTag();
		}
		holder.bind(position);
		return view;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			HistoryViewHolder holder = (HistoryViewHolder) v
					.getTag();
			if (holder != null) {
				holder.runAction();
			}
		}
	};
	
	class HistoryViewHolder {
		TextView titleView;
		TextView dateView;
		ImageView picView;
		private int position;
		
		public void runAction() {
			CardInfo info = currentItem();
			if(info==null){
				return;
			}
			info.listener.onAction();
		}
		
		public void bind(int position) {
			this.position = position;
			CardInfo info = currentItem();
			if(info==null){
				return;
			}
			titleView.setText(info.title);
			// Concatenation turns subtitle into a String, so setText always gets text to show.
			dateView.setText(info.subtitle+"");
			// The placeholder is set first, so a reused row never keeps the previous item's
			// picture when neither branch below sets one.
			picView.setImageResource(R.color.picture_defalut);
			if(StringUtil.isBlank(info.detail)){
				// With a blank detail, a positive count is used as a drawable resource id;
				// otherwise ImageLoader loads the picture from detail.
				if(info.count>0){
					picView.setImageResource(info.count);
				}
			}else{
				ImageLoader.getInstance(getContext()).display(picView, info.detail, 0,0);
			}
		}
		
		private CardInfo currentItem() {
			if (position >= 0
					&& position < getCount()) {
				return getItem(position);
			}
			return null;
		}

	}

}

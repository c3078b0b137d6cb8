/*
 * Lists the language names from the language string array, each with a flag icon and a check box,
 * and tracks which entry is checked. Checked state lives in a SparseBooleanArray keyed by
 * position. setChecked moves the check from the last selected index to the new one, and getView
 * reads the map so each check box follows it. Only the last row shows its underline.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 语言设置列表适配器
 *
 */
public class LanguageSettingAdapter extends BaseAdapter {
	private final Context context;
	private final String[] languages;
	/**
	 * One entry per language, all false at start; missing keys also read as false.
	 */
	private final SparseBooleanArray checkedStates;
	/**
	 * -1 means nothing chosen yet, so the first setChecked writes a false entry under key -1,
	 * which never reads as checked.
	 */
	private int selectedIndex = -1; 
	/**
	 * Indexed by row position, so the language array must have no more than three entries.
	 */
	private final int[] flagIcons;

	public LanguageSettingAdapter(Context ctx) {
		this.context = ctx;
        languages = context.getResources().getStringArray(R.array.language);
        
		flagIcons = new int[] {
				R.drawable.set_icon_auto,
				R.drawable.set_icon_zh,
				R.drawable.set_icon_en
		};
		
		int count = languages.length;
        checkedStates = new SparseBooleanArray(count);
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, false);
        }
	}
	
	public int getCheckedIndex() {
		// indexOfValue gives a slot in the array, not a key, so keyAt turns it back into the
		// position; with nothing checked the result is -1.
		int index = checkedStates.indexOfValue(true);
		return index < 0 ? index : checkedStates.keyAt(index);
	}
	
	public boolean isChecked(int id) {
		return checkedStates.get(id);
	}

	public void setChecked(int index) {
		// Clearing the previous index first keeps at most one true entry, which getCheckedIndex
		// relies on.
		checkedStates.put(selectedIndex, false);
		checkedStates.put(index, true);
		selectedIndex = index;
	}
	
	@Override
	public int getCount() {
		return languages != null ? languages.length : 0;
	}

	@Override
	public Object getItem(int position) {
		   return languages != null && position < languages.length ? languages[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.language_setting_item, null);
			holder = new ViewHolder();
			holder.iconView =  (ImageView) convertView.findViewById(R.id.language_setting_item_iv);
			holder.nameText =  (TextView) convertView.findViewById(R.id.language_setting_item_tv);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.language_setting_item_cb);
			holder.underlineView = (ImageView) convertView.findViewById(R.id.language_underline_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String language = (String) getItem(position);
		holder.nameText.setText(language);
		holder.checkBox.setChecked(checkedStates.get(position));
		// The check box id carries the row position for whatever reads it on click.
		holder.checkBox.setId(position);
		holder.iconView.setImageResource(flagIcons[position]);
		
		if (position == languages.length -1) {
			holder.underlineView.setVisibility(View.VISIBLE);
		} else {
			holder.underlineView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private class ViewHolder {
		private ImageView iconView;
		private TextView nameText;
		private CheckBox checkBox;
		private ImageView underlineView;
    }
}

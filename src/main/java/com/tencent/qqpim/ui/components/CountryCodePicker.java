/*
 * Holds a list of labeled toggles for country dialing codes and shows it in a list dialog.
 * loadCountryCodes fills the list from a string-array resource and moves one entry to the front by
 * matching the first three characters of the IMSI. createDialog makes sure a trailing Others entry
 * exists and binds the list to an adapter. selectByName enables only the matching entry. All three
 * share the public countryCodes list.
 */
package com.tencent.qqpim.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.adapter.AreaCodeAdapter;
import com.tencent.belnonor.ui.object.LabeledToggle;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;

/**
 * A popup dialog with country code choices
 */
public class CountryCodePicker {

	/**
	 * Constructor
	 */
	public CountryCodePicker() { }

	public Dialog createDialog(Context ctx, Handler handler, Activity activity) {
		Dialog dialog = new Dialog(ctx, R.style.dialog);
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.dialog_item_list_area_code, null);
		ListView listView = (ListView) view.findViewById(R.id.lv);
		
		// Counts entries up to the first one labelled Others; i equals the size only when none
		// matched, so repeated calls add Others just once.
		int i = 0;
		for (LabeledToggle t : countryCodes) {
			if (t.getLabel().equals(ctx.getString(R.string.str_OTHERS))) {
				break;
			}
			i++;
		}
		if (i == countryCodes.size()) {
			LabeledToggle t = new LabeledToggle(ctx.getString(R.string.str_OTHERS), false);
			countryCodes.add(t);
		}
		
		adapter = new AreaCodeAdapter(activity, ctx, countryCodes, handler, dialog);
		
		listView.setDivider(null);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		dialog.setContentView(view);
		return dialog;
	}
	
	/**
	 * Toggle corresponding button if the given 'label' exists
	 */
	public void selectByName(String label) {
		// A null label leaves every toggle unchanged; a label that matches nothing disables them
		// all.
		if (label != null) {
			for (LabeledToggle t : countryCodes) {
				if (t.getLabel().equals(label)) {
					t.setEnabled(true);
				} else {
					t.setEnabled(false);
				}
			}
		}
	}
	
	private AreaCodeAdapter adapter;
	public final ArrayList<LabeledToggle> countryCodes = new ArrayList<LabeledToggle>();

	private int codeCount = 0;

	/**
	 * @param ctx: Context
	 */
	public void loadCountryCodes(Context ctx) {
		String[] array = ctx.getResources().getStringArray(R.array.country_code_array2);
		codeCount = array.length;
		String[] iso2s = new String[codeCount];
		// Offset of the first entry added here, so base + i maps array index i back into
		// countryCodes even when the list already held items.
		int base = countryCodes.size();

		for (int i = 0; i < codeCount; ++i) {
			String segs[] = array[i].split("_"); 
			// Each resource item is underscore-separated: for "Foo_12_a_b" the label becomes
			// "Foo(+12)" and "b" is kept in iso2s for the prefix match below.
			LabeledToggle ltg = new LabeledToggle(segs[0] + "(+" + segs[1] + ")", false);
			countryCodes.add(ltg);
			iso2s[i] = segs[3];
			array[i] = null;
		}
		
		String operator = PlatformInfo.getImsi();
		String prefix = (operator == null || operator.length() <= 2)
							? null 
							: operator.substring(0, 3);
		// Move the first country code matching the 'mcc' prefix to the top
		if (prefix != null) {
			int i = 0;

			do {
				if (iso2s[i].contains(prefix)) {
					LabeledToggle ltg = countryCodes.get(base + i);
					countryCodes.remove(base + i);
					countryCodes.add(0, ltg);
					break;
				}
			} while (++i < codeCount);
		}
	}

}

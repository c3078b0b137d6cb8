/*
 * Builds a checkable list of countries with their dialing codes, marks one entry as checked by
 * title, and shows the list in a dialog. loadCountryCodes fills the shared countries list from a
 * string-array resource and moves the entry matching the SIM's mobile country code to the front.
 * createDialog then appends one "others" entry if none exists and hands that same list to the
 * adapter. Later selectCountry calls change the checked flags on the entries the adapter shows.
 */
package com.tencent.belnonor.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import ui.adapter.AreaCodeAdapter;
import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.util.PhoneInfoUtil;
import com.tencent.belnonor.ui.object.CheckableTitle;

import java.util.ArrayList;
import java.util.Iterator;

public class CountryCodeSelector {

    /**
     * A single ordered list is shared by the adapter, selectCountry and loadCountryCodes, and
     * loadCountryCodes can reorder it.
     */
    public final ArrayList<CheckableTitle> countries = new ArrayList<CheckableTitle>();

    /**
     * Number of resource strings read by the last loadCountryCodes call, which also bounds the SIM
     * code search.
     */
    private int countryCount = 0;

    private AreaCodeAdapter adapter;

    public Dialog createDialog(Context context, Handler handler, Activity activity) {
        Dialog lAreaCodeDialog = new Dialog(context, R.style.dialog);
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.pimui_dialog_item_list_area_code, null);

        ListView listView = (ListView) view.findViewById(R.id.lv);

        // 查看"其它"是否存在
        Iterator<CheckableTitle> it = countries.iterator();

        // Counts entries until one is titled with the localized "others" string, so othersIndex
        // equals the list size only when none is found.
        int othersIndex = 0;
        while (it.hasNext()) {
            CheckableTitle title = it.next();
            if (title.getTitle().equals(context.getString(R.string.str_OTHERS))) {
                break;
            }
            othersIndex++;
        }

        // Adding the entry only when it is missing keeps repeated createDialog calls from adding a
        // second "others" row.
        if (othersIndex == countries.size()) {
            CheckableTitle title = new CheckableTitle(context.getString(R.string.str_OTHERS), false);
            countries.add(title);
        }

        adapter = new AreaCodeAdapter(activity, context, countries, handler, lAreaCodeDialog);

        listView.setDivider(null);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lAreaCodeDialog.setContentView(view);
        return lAreaCodeDialog;
    }

    /**
     * Checks every entry whose title equals the string exactly and unchecks all others. A null
     * argument leaves the flags alone, and a string with no match clears them all.
     */
    public void selectCountry(String country) {
        if (country == null) {
            return;
        }
        Iterator<CheckableTitle> it = countries.iterator();
        while (it.hasNext()) {
            CheckableTitle title = it.next();
            if (title.getTitle().equals(country)) {
                title.setChecked(true);
            } else {
                title.setChecked(false);
            }
        }
    }

    /**
     * Each resource string is split on underscores: "a_b_c_d" gives the title "a(+b)" and the
     * match text "d". New entries go after any already in the list, so base records where this
     * batch starts.
     */
    public void loadCountryCodes(Context context) {
        String[] countries = context.getResources().getStringArray(R.array.country_code_array2);
        countryCount = countries.length;
        String[] countryCodes = new String[countryCount];
        int base = this.countries.size();
        for (int i = 0; i < countryCount; i++) {
            String[] fields = countries[i].split("_");
            CheckableTitle title = new CheckableTitle(fields[0] + "(+" + fields[1] + ")", false);
            this.countries.add(title);
            countryCodes[i] = fields[3];
            // 释放空间
            countries[i] = null;
        }
        // The first three characters of the SIM operator string are the mobile country code. A
        // missing or shorter operator string, as with no SIM, skips the reordering.
        String countryCode = null;
        String simOp = getSimOperator();
        if (simOp != null && simOp.length() > 2) {
            countryCode = simOp.substring(0, 3);
        }

        if (countryCode != null) {
            int idx = 0;
            // Linear search for the first entry whose match text contains the code. If none
            // matches, the method returns and leaves the order unchanged.
            while (!countryCodes[idx].contains(countryCode)) {
                idx++;
                if (idx >= countryCount) {
                    return;
                }
            }
            // base + idx turns the index within the batch back into a list position. The matched
            // entry is removed and reinserted at index 0, so the SIM's country is listed first.
            CheckableTitle t = this.countries.get(base + idx);
            this.countries.remove(base + idx);
            this.countries.add(0, t);

        }
    }

    /**
     * Returns null when no SIM card is detected, which makes loadCountryCodes skip the reordering.
     */
    private final String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOp = null;
        if (PhoneInfoUtil.hasSimCard(AppContext.context)) {
            simOp = tm.getSimOperator();
        }
        return simOp;
    }

}

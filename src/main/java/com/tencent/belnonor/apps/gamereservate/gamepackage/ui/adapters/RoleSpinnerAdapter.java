/*
 * Feeds a spinner with the role names taken from the values of a map, and the keys are not used by
 * this adapter. A null map leaves the name list null, so the spinner is empty. An empty map yields
 * a single placeholder name instead. Rows recycle their views through a tag-held holder.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoleSpinnerAdapter extends BaseAdapter {

    private Context context;

    private Map<String, String> roleMap;
    private List<String> roleNames;

    public RoleSpinnerAdapter(Context context, Map<String, String> roleMap) {
        this.context = context;
        this.roleMap = roleMap;
        if (this.roleMap != null) {
            // An empty map still produces one selectable row, the placeholder text, so getCount
            // returns 1 rather than 0.
            if (this.roleMap.values().size() == 0) {
                roleNames = new ArrayList<>();
                roleNames.add("无角色");
            } else {
                // Names follow the map's own value iteration order, copied once here; later
                // changes to the map are not seen.
                roleNames = new ArrayList<>(roleMap.values());
            }
        }
    }

    @Override
    public int getCount() {
        if (roleNames == null) {
            return 0;
        } else {
            return roleNames.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null, which getView then shows as empty text.
        if (roleNames == null || position >= roleNames.size()) {
            return null;
        } else {
            return roleNames.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        SpinnerItemHolder holder;
        // Only a freshly inflated view gets a new holder; a recycled convertView already carries
        // one in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_game_package_spinner, parent, false);
            holder = new SpinnerItemHolder();
            holder.nameView = view.findViewById(R.id.item_spannier_name);
            view.setTag(holder);
        } else {
            holder = (SpinnerItemHolder) view.getTag();
        }

        String roleName = (String) getItem(position);
        holder.nameView.setText(roleName);
        return view;
    }

    private class SpinnerItemHolder {

        private TextView nameView;
    }
}

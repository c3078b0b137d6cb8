/*
 * Supplies spinner rows from a list of GameGroup entries, each showing the entry's value text in
 * the item_game_package_spinner layout. A null list counts as empty. Rows reuse convertView,
 * keeping a ViewHolder in the view's tag so recycled rows skip findViewById.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameGroup;

import java.util.List;

public class GamePackageSpinnerAdapter extends BaseAdapter {
    private Context context;
    private List<GameGroup.GroupEntry> items;

    public GamePackageSpinnerAdapter(@NonNull Context context, List<GameGroup.GroupEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getView is never asked for a row that getItem would
        // return null for.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and looked up; recycled rows get back the holder that was
        // stored in their tag here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_package_spinner, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.item_spannier_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GameGroup.GroupEntry entry = (GameGroup.GroupEntry) getItem(position);

        viewHolder.nameText.setText(entry.value);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Every position returns id 0, so ids cannot tell entries apart.
        return 0;
    }

    private class ViewHolder {
        private TextView nameText;
    }
}

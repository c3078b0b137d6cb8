/*
 * Renders SoftDelItem rows with icon, name, version or installed label, size and checkbox. It
 * holds the caller's list by reference, so the activity's changes show once notifyDataSetChanged
 * runs. Rows are reused through a ViewHolder kept in each view's tag. Selection is written into
 * the items themselves, and every bind reads it back into the checkbox.
 */
package com.tencent.belnonor.ui.software.del;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class SoftDelAdapter extends BaseAdapter {

    private Context context;

    private final LayoutInflater inflater;

    /**
     * Not copied. clearItems and the activity's own edits change this same list.
     */
    private ArrayList<SoftDelItem> items;

    public SoftDelAdapter(Context context, ArrayList<SoftDelItem> models) {
        this.context = context;
        this.items = models;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null == models) {
            return;
        }
    }

    public void setItems(ArrayList<SoftDelItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == items) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null for a position past the end, for example when the list has shrunk before the
     * ListView has refreshed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }
        // 数据项目不足，等待刷新
        if (items.size() <= position) {
            return null;
        }

        return bindView(position, convertView, parent, items.get(position));
    }

    private final View bindView(int position, View convertView, ViewGroup parent, SoftDelItem model) {
        final ViewHolder vh;
        // Reused views carry the ViewHolder that was set as their tag when inflated.
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.soft_del_item, parent, false);
            vh = new ViewHolder();

            vh.iconView = (ImageView) convertView.findViewById(R.id.soft_del_icon);
            vh.nameView = (TextView) convertView.findViewById(R.id.soft_del_name);
            vh.versionView = (TextView) convertView.findViewById(R.id.soft_del_version);
            vh.sizeView = (TextView) convertView.findViewById(R.id.soft_del_size);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.soft_check);
            convertView.setTag(vh);
        }
        // A locally found icon wins. Otherwise the default system app icon is shown, and
        // ImageLoader is asked to display iconUrl when it is set.
        if (null != model.icon)
            vh.iconView.setImageDrawable(model.icon);
        else {
            vh.iconView.setImageResource(android.R.drawable.sym_def_app_icon);

            if (!TextUtils.isEmpty(model.iconUrl)) {
                Point size = getIconSize(vh.iconView);
                ImageLoader.getInstance(context.getApplicationContext()).display((View) vh.iconView,
                        model.iconUrl, size.x, size.y);
            }
        }
        vh.nameView.setText(model.name);

        // Installed rows show the installed label with no size. Other rows show their version, or
        // the unknown-version text, plus the size. Both branches set visibility because views are
        // recycled.
        if (model.installed) {
            vh.versionView.setText(R.string.soft_restore_installed);
            vh.sizeView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(model.version)) {
                vh.versionView.setText(R.string.soft_restore_unkown_version);
            } else {
                vh.versionView.setText(model.version);
            }
            vh.sizeView.setVisibility(View.VISIBLE);
            vh.sizeView.setText(model.sizeText);
        }

        // Set on every bind, because a recycled row would otherwise keep another item's check
        // state.
        vh.checkBox.setChecked(model.selected);
        return convertView;
    }

    /**
     * Returns the layout params' width and height, which can be MATCH_PARENT (-1) or WRAP_CONTENT
     * (-2) rather than pixels. Returns 0,0 when there are no params.
     */
    protected Point getIconSize(ImageView iv) {
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        if (null != lp) {
            width = lp.width;
            height = lp.height;
        }
        return new Point(width, height);
    }

    /**
     * v must be a row inflated from soft_del_item. The checkbox's new state is copied into the
     * item at position in the current list.
     */
    public void toggleItem(AdapterView<?> l, View v, int position, long id) {
        CheckBox cb = (CheckBox) v.findViewById(R.id.soft_check);
        cb.toggle();
        items.get(position).selected = cb.isChecked();
    }

    /**
     * Notifies so that visible checkboxes are rebound to the new flags.
     */
    public void selectAll(boolean selectAll) {
        if (items == null) {
            return;
        }
        for (SoftDelItem item : items) {
            item.selected = selectAll;
        }
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        return (items != null && !items.isEmpty());
    }

    /**
     * Clears in place, which also empties the list the activity passed in.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }
}

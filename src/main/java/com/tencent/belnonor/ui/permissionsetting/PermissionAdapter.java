package com.tencent.belnonor.ui.permissionsetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import java.util.List;

/**
 * The rows of the permission settings: title, description and state ("已开启"/"去设置" for an
 * item whose state is known, "去设置" otherwise). A tap on a row goes to the click listener.
 */
public class PermissionAdapter extends BaseAdapter {

    public interface OnPermissionClickListener {
        void onPermissionClick(PermissionItem item);
    }

    private final List<PermissionItem> items;
    private final Context context;
    private OnPermissionClickListener listener;

    public PermissionAdapter(List<PermissionItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnPermissionClickListener(OnPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PermissionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_permission_setting, parent, false);
        }
        final PermissionItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.permission_title)).setText(item.titleResId);
        ((TextView) convertView.findViewById(R.id.permission_desc)).setText(item.descriptionResId);
        ((TextView) convertView.findViewById(R.id.permission_state)).setText(
                item.checkable && item.granted ? "已开启" : "去设置");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPermissionClick(item);
                }
            }
        });
        return convertView;
    }
}

// Stand-in for the secure-download SDK's shortcut-group grid adapter: each shortcut of the group
// as its icon (the picture file it names) over its title; a tap goes to the item listener.
package com.tencent.securedownload.sdk.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.wscl.wslib.platform.BitmapDecoder;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

class ShortcutGroupAdapter extends BaseAdapter {

    private final ShortCutGroupActivity activity;
    private List<ShortCutInfo> data = new ArrayList<ShortCutInfo>();
    private ItemClickListener itemClickListener;

    ShortcutGroupAdapter(ShortCutGroupActivity activity) {
        this.activity = activity;
    }

    void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    void setData(List<ShortCutInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShortCutInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        final ShortCutInfo item = data.get(position);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setText(item.title);
        Drawable icon = item.iconUri == null ? null : BitmapDecoder.toDrawable(FileUtils.readFileBytes(item.iconUri));
        if (icon != null) {
            int size = DensityUtil.dip2px(56);
            icon.setBounds(0, 0, size, size);
        }
        view.setCompoundDrawables(null, icon, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        return view;
    }
}

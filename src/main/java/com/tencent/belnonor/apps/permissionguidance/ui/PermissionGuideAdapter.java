/*
 * Binds a list of permission-guide items to rows that show a title, a description, and either an
 * enable button or an enabled label, chosen by PermissionGrantCache.isGranted. Tapping a row's
 * enable button posts a message with what 0 and arg1 set to that item's permission code. The
 * message goes to the handler given at construction, so the owning screen decides how to open the
 * permission. The button's tag holds the row position and is rewritten on every bind.
 */
package com.tencent.belnonor.apps.permissionguidance.ui;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class PermissionGuideAdapter extends BaseAdapter {

    public static final String TAG = "b";

    private Handler handler;

    private List<PermissionGuideItem> items;

    /**
     * A single listener is shared by all rows. It recovers the row from the Integer position tag
     * set in getView instead of capturing the position.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            Integer pos = (Integer)v.getTag();
            PermissionGuideItem item = (PermissionGuideItem)getItem(pos);
            // A position beyond the list makes getItem return null, so the tap is logged and
            // dropped.
            if(null==item){
                FileLog.logError(TAG, "null==item pos="+pos);
                return;
            }
            int permissionType = item.permission;
            // Without a handler the tap has no effect.
            if(handler!=null){
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = permissionType;
                handler.sendMessage(msg);
            }
        }
    };

    public class PermissionGuideViewHolder {
        TextView titleView;
        TextView descView;
        Button enableButton;
        // 已开启文字
        TextView enabledView;
    }

    PermissionGuideAdapter(List<PermissionGuideItem> items, Handler handler){
        this.handler = handler;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list behaves as an empty one.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int i) {
        if(items!=null && i<items.size()){
            return items.get(i);
        } else {
            FileLog.logError(TAG, "getItem error position="+i);
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PermissionGuideViewHolder viewHolder;
        // Child views and the click listener are set up once per inflated row. Recycled rows reuse
        // the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_perm_guide_v2_item, parent, false);
            viewHolder = new PermissionGuideViewHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.perm_title_tv);
            viewHolder.descView = (TextView)convertView.findViewById(R.id.perm_desc_tv);
            viewHolder.enableButton = (Button)convertView.findViewById(R.id.enable_perm_btn);
            viewHolder.enabledView = (TextView)convertView.findViewById(R.id.enable_perm_enabled_tv);
            viewHolder.enableButton.setOnClickListener(itemClickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PermissionGuideViewHolder)convertView.getTag();
        }

        PermissionGuideItem item = (PermissionGuideItem) getItem(position);

        viewHolder.titleView.setText(item.title);
        viewHolder.descView.setText(item.desc);

        // A code the cache never recorded shows as granted, because isGranted defaults to true.
        boolean granted = PermissionGrantCache.isGranted(item.permission);
        FileLog.logInfo(TAG, "permission="+item.permission+" granted="+granted);
        if(granted){
            viewHolder.enableButton.setVisibility(View.GONE);
            viewHolder.enabledView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.enableButton.setVisibility(View.VISIBLE);
            viewHolder.enabledView.setVisibility(View.GONE);
        }
        // The tag must be set on each bind, not only at inflation, because a recycled view may now
        // show a different position.
        viewHolder.enableButton.setTag(position);
        return convertView;
    }

    /**
     * The fields are package-private and filled by code in this package before the list is handed
     * to the adapter.
     */
    public static class PermissionGuideItem {
        String title;
        String desc;
        int permission;
    }
}

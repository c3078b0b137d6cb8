/*
 * Binds a list of SoftItem entries to ListView rows. A row layout is looked up by name at runtime,
 * and its child views are cached in a ViewHolder stored as the row's tag. Each row shows a
 * checkbox image chosen by the item's selected flag, the file name without its directory or ".apk"
 * ending, a formatted byte size and the item's icon. getView stores the row position in a keyed
 * tag on the clickable item view. The shared click listener reads that tag back and passes
 * position, view and item to the observer.
 */
package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.component.SoftItem;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;

import java.util.List;

public class SoftListAdapter extends BaseAdapter {

    Context mContext;
    IListViewAdapterObsv mObsv;
    private LayoutInflater inflater;

    /**
     * One listener serves every row. A view without an Integer under the "one_soft_item" key is
     * ignored, and with no observer a click does nothing.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resID = ResourceIdUtils.getIdResIDByName(mContext, "one_soft_item");
            Object tag = v.getTag(resID);
            if (tag == null || !(tag instanceof Integer)) return;
            int pos = (Integer) tag;
            if (mObsv != null) mObsv.onClickButton(pos, v, getItem(pos));
        }
    };

    /**
     * The caller's list is kept by reference, not copied, so it must be non-null and hold only
     * SoftItem objects: getCount calls size and getView casts each element.
     */
    public SoftListAdapter(Context context, IListViewAdapterObsv obsv, List list) {
        mContext = context;
        mObsv = obsv;
        this.urls = list;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its children; a recycled row brings its
        // ViewHolder back through its plain tag.
        if (rowView == null) {
            int resID = ResourceIdUtils.getLayoutResIDByName(mContext,
                    "transfer_one_soft_list_layout");
            rowView = inflater.inflate(resID, null);

            int resID_one_soft_item =
                    ResourceIdUtils.getIdResIDByName(mContext, "one_soft_item");
            int resID_soft_icon_btn =
                    ResourceIdUtils.getIdResIDByName(mContext, "soft_icon_btn");
            int resID_soft_select = ResourceIdUtils.getIdResIDByName(mContext, "soft_select");
            int resID_soft_name = ResourceIdUtils.getIdResIDByName(mContext, "soft_name");
            int resID_soft_size = ResourceIdUtils.getIdResIDByName(mContext, "soft_size");

            // configure view holder
            holder = new ViewHolder();
            holder.view = rowView.findViewById(resID_one_soft_item);
            holder.btnIcon = (ImageView) rowView.findViewById(resID_soft_icon_btn);
            holder.select = (ImageView) rowView.findViewById(resID_soft_select);
            holder.name = (TextView) rowView.findViewById(resID_soft_name);
            holder.size = (TextView) rowView.findViewById(resID_soft_size);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // fill data
        String name = ((SoftItem) urls.get(position)).fileName;
        // fileName holds a path, so only the last name part is shown.
        name = FileUtil.getFileNameByPath(name);
        if (((SoftItem) urls.get(position)).isSelected) {
            int resID_checkbox_on =
                    ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_checkbox_on");
            holder.select.setImageResource(resID_checkbox_on);
        } else {
            int resID_checkbox_off =
                    ResourceIdUtils
                            .getDrawableResIDByName(mContext, "transfer_checkbox_off");
            holder.select.setImageResource(resID_checkbox_off);
        }
        holder.name.setText(trimAPKExtension(name));
        holder.size.setText(TimeAndSizeUtil.convertMediaByteSizeToString(((SoftItem) urls
                .get(position)).size));

        holder.btnIcon.setBackgroundDrawable(((SoftItem) urls.get(position)).icon);

        int colorResID =
                ResourceIdUtils.getColorResIDByName(mContext, "transfer_pack_backgroud");
        holder.view.setBackgroundColor(rowView.getContext().getResources()
                .getColor(colorResID));
        // The listener and the position tag are set again on every bind, so a recycled row reports
        // its new position rather than the one it was first built for.
        holder.view.setOnClickListener(mButtonListener);

        // the click listener reads the position from this tag
        int resID =
                ResourceIdUtils.getIdResIDByName(mContext, "one_soft_item");
        // A keyed tag on the child item view, separate from the ViewHolder tag kept on the row
        // itself.
        holder.view.setTag(resID, position);

        return rowView;
    }

    /**
     * Returns "" for null. The ending test ignores case and then drops the last four characters,
     * so "Game.APK" becomes "Game", while "Gameapk" is left unchanged.
     */
    private String trimAPKExtension(String text) {
        if (text == null)
            return "";
        if (text.toLowerCase().endsWith(".apk")) {
            return text.substring(0, text.length() - 4);
        }
        return text;
    }

    private List urls;

    class ViewHolder {
        View view;
        ImageView btnIcon;
        TextView name;
        TextView size;
        ImageView select;
    }
}

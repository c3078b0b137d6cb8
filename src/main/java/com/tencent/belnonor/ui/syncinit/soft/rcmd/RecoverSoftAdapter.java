/*
 * Shows a flat list of RecoverSoftItem as checkable rows, using each item's visible field as its
 * checked state. setItems replaces the list and refreshes the view. Taps and selectAll change
 * visible on the items themselves. Each change sends message 5 to the handler, and getCheckedCount
 * and getCheckedItems read the state back.
 */
package com.tencent.belnonor.ui.syncinit.soft.rcmd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.pelnevio.PelneVioUtil;

import app.report2.SoftUseUploadController;

/**
 * 推荐列表适配
 */
public class RecoverSoftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Handler handler;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private List<RecoverSoftItem> items;

    public RecoverSoftAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        checkedDrawable = this.context.getResources().getDrawable(R.drawable.pimui_nine_top_checked);
        uncheckedDrawable = this.context.getResources().getDrawable(R.drawable.pimui_nine_top_not_check);
    }

    public void setItems(List<RecoverSoftItem> data) {
        // The first item is reported only when PelneVioUtil.isOfflineEnabled() is true and the
        // list is not empty.
        if(PelneVioUtil.isOfflineEnabled() && data != null && data.size() > 0) {
            SoftUseUploadController.reportStringParams(34832,false,"SyncinitSoftRcmdRVAdapter.setData",""+data.get(0));
        }
        // The caller's list is kept by reference, so toggles change the caller's items directly.
        items = data;
        notifyDataSetChanged();
        handler.sendEmptyMessage(5);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_top_recommend_item,
                parent, false);
        SoftViewHolder holder = new SoftViewHolder(view);
        holder.nameView = (TextView) view.findViewById(R.id.obterel_recommend_appname);
        holder.checkView = (ImageView) view.findViewById(R.id.obterel_recommend_check);
        holder.iconView = (ImageView) view.findViewById(R.id.obterel_recommend_icon);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecoverSoftItem item = items.get(position);
        SoftViewHolder holder = (SoftViewHolder) viewHolder;
        // The row shows packageName as its text and loads its icon from the summary field.
        holder.nameView.setText(item.packageName);
        Glide.with(context)
                .load(item.summary)
                .into(holder.iconView);
        if(item.visible) {
            holder.checkView.setImageDrawable(checkedDrawable);
        } else {
            holder.checkView.setImageDrawable(uncheckedDrawable);
        }
        // The bound position is stored on the row so the shared click listener knows which item to
        // flip.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            RecoverSoftItem item = items.get(position);
            item.visible = !item.visible;
            notifyItemRangeChanged(position, 1);
            handler.sendEmptyMessage(5);
        }
    };

    public void selectAll(boolean checked) {
        FileLog.logInfoByObject(this, "test_all_check selectAll " + checked);
        // With no list, nothing changes and no message is sent.
        if(items == null) {
            return;
        }
        for(RecoverSoftItem item : items) {
            item.visible = checked;
        }
        handler.sendEmptyMessage(5);
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        if(items == null) {
            return 0;
        }
        int count = 0;
        for (RecoverSoftItem item : items) {
            if (item.visible) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns null when no list was set, or else a new list, possibly empty, holding the same item
     * objects.
     */
    public List<RecoverSoftItem> getCheckedItems() {
        if(items == null) {
            return null;
        }
        List<RecoverSoftItem> list = new ArrayList<>();
        for (RecoverSoftItem item : items) {
            if (item.visible) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size() ;
    }

    private class SoftViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView checkView;

        public SoftViewHolder(View itemView) {
            super(itemView);
        }
    }
}

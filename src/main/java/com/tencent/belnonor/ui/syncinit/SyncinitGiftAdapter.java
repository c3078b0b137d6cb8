/*
 * RecyclerView adapter that lists app items with a checkbox each; the item's visible flag is its
 * selection state. Tapping either the row or the checkbox flips that flag, recounts all items and
 * reports the new count to the GiftSelectionListener. setItems swaps in the caller's list and
 * redraws every row. countChecked is public, so the host can read the count without waiting for a
 * tap.
 */
package com.tencent.belnonor.ui.syncinit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.BackupProgressTextView;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;

import app.util4.CollectionUtils;

import java.util.ArrayList;

public class SyncinitGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty rather than null, so getItemCount works before setItems. setItems keeps the
     * caller's list, so toggles here change the objects the caller holds.
     */
    private ArrayList<AppPackageSoftItem> items = new ArrayList<>();
    private Context context;
    /**
     * May be null; notifyCheckedChanged checks before calling it.
     */
    GiftSelectionListener listener;

    /**
     * Value from the last countChecked call; it is only current right after that call.
     */
    private int checkedCount = 0;

    public SyncinitGiftAdapter(Context context, GiftSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(ArrayList<AppPackageSoftItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows use one layout, so no view-type switch is needed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.syncinit_gift_item, parent, false);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!CollectionUtils.isCollectionEmpty(items)) {
            AppPackageSoftItem item = items.get(position);
            final GiftViewHolder viewHolder = ((GiftViewHolder) holder);
            // Shows packageName as the title and authorName as the subtitle, and gives summary to
            // Glide as the icon source.
            viewHolder.nameText.setText(item.packageName);
            viewHolder.descText.setText(item.authorName);
            Glide.with(context).load(item.summary).into(viewHolder.iconView);
            // Set on every bind, so a recycled holder shows this item's state and not the previous
            // item's.
            viewHolder.checkBox.setChecked(item.visible);
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row tap: reads the state before flipping it and passes it as the hidden
                    // flag. A checked box (true) is unchecked, and visible becomes false, matching
                    // the box.
                    boolean visible = viewHolder.checkBox.isChecked();
                    viewHolder.checkBox.setChecked(!visible);
                    // getAdapterPosition reads the holder's current position instead of the
                    // position captured at bind time.
                    setItemChecked(visible, viewHolder.getAdapterPosition());
                    notifyCheckedChanged();
                }
            });
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CheckBox has already toggled itself before onClick runs, so the negation
                    // gives the hidden flag: now checked means isHidden false, so visible becomes
                    // true.
                    boolean visible = !((CheckBox) view).isChecked();
                    setItemChecked(visible, viewHolder.getAdapterPosition());
                    notifyCheckedChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the inverse of isHidden as the item's visible flag.
     */
    private void setItemChecked(boolean isHidden, int position) {
        items.get(position).visible = !isHidden;
    }

    private void notifyCheckedChanged() {
        // Recounts the whole list on every toggle rather than adjusting by one.
        countChecked();
        if (listener != null) {
            listener.onCheckedCountChanged(checkedCount);
        }
    }

    public int countChecked() {
        // Reset before the loop so repeated calls do not accumulate; an empty list yields 0.
        checkedCount = 0;
        for (AppPackageSoftItem item : items) {
            if (item.visible) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Looks each child up once at creation so binding does not search the view tree; the cast
     * requires the layout root to be a RelativeLayout.
     */
    class GiftViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView iconView;
        TextView nameText;
        TextView descText;
        CheckBox checkBox;
        FrameLayout downloadLayout;
        Button normalDownloadButton;
        RelativeLayout downloadProgressLayout;
        ProgressBar downloadProgress;
        BackupProgressTextView downloadProgressText;

        GiftViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_app_name);
            descText = (TextView) itemView.findViewById(R.id.tv_app_des);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_recover_check);
            downloadLayout = (FrameLayout) itemView.findViewById(R.id.rl_download_layout);
            normalDownloadButton = (Button) itemView.findViewById(R.id.btn_recover_normal_download);
            downloadProgressLayout = (RelativeLayout) itemView.findViewById(R.id.rl_download_progress);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progressbar);
            downloadProgressText = (BackupProgressTextView) itemView.findViewById(R.id.tv_progress);
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface GiftSelectionListener {
        void onCheckedCountChanged(int checkedCount);
    }
}

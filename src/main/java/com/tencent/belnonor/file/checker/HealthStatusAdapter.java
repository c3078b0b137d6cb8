/*
 * Lists CheckItem scan steps in a RecyclerView, newest first. addItem puts each new item at index
 * 0 and updateLastItem replaces that same entry, so a step's state can only be swapped while it is
 * still the newest. Binding sets the title and maps the CheckState to status text, icon and
 * animation. SCANNING spins the icon until a later state clears it.
 */
package com.tencent.belnonor.file.checker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CollectionUtils;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描状态适配器
 */
public class HealthStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<CheckItem> items = new ArrayList<>();

    public HealthStatusAdapter(Context context) {
        this.context = context;
    }

    /**
     * Inserts at the top and notifies only that position, so RecyclerView animates one insert
     * instead of rebinding every row; any exception is printed and swallowed.
     */
    public void addItem(CheckItem item) {
        try {
            items.add(0, item);
            notifyItemInserted(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the newest item, at index 0. On an empty list set throws; the catch prints it and
     * the list stays unchanged.
     */
    public void updateLastItem(CheckItem item) {
        try {
            items.set(0, item);
            notifyItemChanged(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the root's layout_ attributes from the
        // XML are turned into layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemHealthStatus, parent, false);
        return new StatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StatusViewHolder vh = (StatusViewHolder) holder;
        vh.titleView.setText(items.get(position).title);
        // Resets the status color first because UNHEALTHY changes it, and a recycled holder would
        // otherwise keep that color for other states.
        vh.statusView.setTextColor(vh.defaultStatusColors);
        updateStatus(items.get(position).state, vh.iconView, vh.statusView);
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * An attached animation marks a running spin. SCANNING starts a new rotation only when none is
     * attached, so rebinding a scanning row does not restart it; HEALTHY and UNHEALTHY clear it.
     */
    private void updateStatus(CheckItem.CheckState state, ImageView icon, TextView status) {
        switch (state) {
            case SCANNING:
                Log.i("FileArrangeAdapter", "SCANNING: ");
                status.setText(R.string.statusScanning);
                if (icon.getAnimation() == null) {
                    icon.setImageDrawable(ContextCompat.getDrawable(context, R.color.scanningIcon));
                    Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.scanningAnim);
                    // One turn per 1000 ms, repeated without end (-1 is Animation.INFINITE), with
                    // each cycle restarting from the beginning.
                    rotateAnimation.setDuration(1000);
                    rotateAnimation.setRepeatCount(-1);
                    rotateAnimation.setRepeatMode(Animation.RESTART);
                    icon.startAnimation(rotateAnimation);
                }
                break;
            case HEALTHY:
                Log.i("FileArrangeAdapter", "HEALTHY: ");
                status.setText(R.string.statusHealthy);
                icon.clearAnimation();
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.color.healthyIcon));
                break;
            case UNHEALTHY:
                Log.i("FileArrangeAdapter", "UNHEALTHY: ");
                status.setText(R.string.statusUnhealthy);
                // Only UNHEALTHY changes the text color; onBindViewHolder restores the default
                // before each call.
                status.setTextColor(context.getResources().getColor(R.drawable.unhealthyTextColor));
                icon.setImageDrawable(ContextCompat.getDrawable(context, R.color.unhealthyIcon));
                icon.clearAnimation();
                break;
            default:
                status.setText("");
                break;
        }
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TextView statusView;

        ImageView iconView;

        ColorStateList defaultStatusColors;

        public StatusViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.statusTitle);
            statusView = itemView.findViewById(R.id.statusText);
            // Captured when the holder is created, before any bind can change the color, so it
            // keeps the layout's original colors for resets.
            defaultStatusColors = statusView.getTextColors();
            iconView = itemView.findViewById(R.id.statusIcon);
        }
    }
}

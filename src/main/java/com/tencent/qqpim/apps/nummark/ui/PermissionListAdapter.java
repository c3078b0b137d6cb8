/*
 * Shows one row per permission. Each bind checks the permission again and shows either a granted
 * icon or an enable button. The button starts a PermissionRequest for that row's key. For AUTO_RUN
 * and CAN_DRAW_OVERLAY, usage counts are reported on click, allow and deny. On allow, the row is
 * rebound and the optional listener gets the row index, and the page uses that to decide whether
 * to move on.
 */
package com.tencent.qqpim.apps.nummark.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;

class PermissionListAdapter extends RecyclerView.Adapter {

    private List<PermissionItem> items;
    /**
     * Optional; when null, a grant only refreshes its own row.
     */
    private PermissionGrantedListener listener;

    /**
     * Copies the list; null keeps the current items, and until a non-null list arrives
     * getItemCount is 0.
     */
    void setItems(List<PermissionItem> list) {
        if (list != null) {
            items = new ArrayList<>(list);
        }
    }

    void setListener(PermissionGrantedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_ident_permission, parent, false);
        return new PermissionItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final PermissionItem item = items.get(position);
        final PermissionItemHolder viewHolder = (PermissionItemHolder) holder;
        viewHolder.titleView.setText(item.title);
        viewHolder.descView.setText(item.description);
        viewHolder.iconView.setImageResource(item.iconRes);
        // Grant state comes from a fresh check at bind time rather than item.granted, so a rebind
        // reflects changes made outside the app.
        if (PermissionChecker.checkPermission(item.permissionName)) {
            viewHolder.enabledIcon.setVisibility(View.VISIBLE);
            viewHolder.enableButton.setVisibility(View.GONE);
        } else {
            viewHolder.enabledIcon.setVisibility(View.GONE);
            viewHolder.enableButton.setVisibility(View.VISIBLE);
            // The click listener is set only when the button is shown; a recycled holder's old
            // listener sits on a hidden button.
            viewHolder.enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only these two keys report a click count; other permissions are requested
                    // without one.
                    if (item.permissionName.equals("AUTO_RUN")) {
                        SoftUseUploadController.reportCount(37732, false);
                    } else if (item.permissionName.equals("CAN_DRAW_OVERLAY")) {
                        SoftUseUploadController.reportCount(37735, false);
                    }
                    new PermissionRequest.PermissionRequestBuilder()
                            .withContext(viewHolder.itemView.getContext())
                            .permissions(item.permissionName)
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    if (item.permissionName.equals("AUTO_RUN")) {
                                        SoftUseUploadController.reportCount(37733, false);
                                    } else if (item.permissionName.equals("CAN_DRAW_OVERLAY")) {
                                        SoftUseUploadController.reportCount(37736, false);
                                    }
                                    // Rebinding runs the fresh check again, so a granted row swaps
                                    // its enable button for the granted icon.
                                    notifyItemChanged(position);
                                    if (listener != null) {
                                        listener.onItemGranted(position);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> list) {
                                    if (item.permissionName.equals("AUTO_RUN")) {
                                        SoftUseUploadController.reportCount(37734, false);
                                    } else if (item.permissionName.equals("CAN_DRAW_OVERLAY")) {
                                        SoftUseUploadController.reportCount(37737, false);
                                    }
                                }
                            })
                            .build().request();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setItems has been given a non-null list.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    private static class PermissionItemHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView descView;
        TextView enableButton;
        ImageView enabledIcon;


        public PermissionItemHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_call_ident_permission_icon);
            titleView = view.findViewById(R.id.tv_call_ident_permission_title);
            descView = view.findViewById(R.id.tv_call_ident_permission_desc);
            enableButton = view.findViewById(R.id.tv_call_ident_permission_enable_button);
            enabledIcon = view.findViewById(R.id.iv_call_ident_permission_enabled);
        }
    }

    interface PermissionGrantedListener {
        /**
         * 某权限已被授权
         * @param position 权限索引
         */
        void onItemGranted(int position);
    }
}

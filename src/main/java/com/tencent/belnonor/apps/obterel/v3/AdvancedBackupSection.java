/*
 * Builds the advanced backup block of the software box page. loadData asks BackupAppLoader for
 * apps not yet backed up and keeps icons for at most three of them, taking important apps first
 * and filling up from the rest, then reports readiness to the listener. createView inflates the
 * block once and shows those icons in a horizontal list that cannot scroll. Taps on the block or
 * on its icons open the advanced backup screen.
 */
package com.tencent.belnonor.apps.obterel.v3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupHelper;
import com.tencent.belnonor.apps.obterel.v3.advbk.BackupAppLoader;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.ArrayList;
import java.util.List;

import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;
import app.util4.CollectionUtils;

class AdvancedBackupSection extends ObteRelSection {

    private TextView titleView;
    private TextView descView;
    private RecyclerView iconList;
    private List<Drawable> icons;
    /**
     * Created with the section and reused on each loadData call.
     */
    private BackupAppLoader appLoader = new BackupAppLoader();

    public AdvancedBackupSection(Context context) {
        super(context);
    }

    @Override
    void loadData(final BlockListener listener) {

        appLoader.loadUnbackedApps(new AdvancedBackupHelper.ClassifyCallback() {
            @Override
            public void onResult(List<LocalAppInfo> imports, List<LocalAppInfo> others) {
                // Each result gets a fresh list, so a repeated load replaces the earlier icons
                // instead of adding to them.
                icons = new ArrayList<>();
                if (!CollectionUtils.isCollectionEmpty(imports)) {
                    for (int i = 0; i < Math.min(3, imports.size()); i++) {
                        LocalAppInfo info = imports.get(i);
                        icons.add(info.getIcon());
                    }
                }

                // Example: two important apps and five others give others_count 1, so one icon
                // from others is added, for three in total.
                if (icons.size() < 3
                        && !CollectionUtils.isCollectionEmpty(others)) {
                    int others_count = 3 - icons.size();
                    for (int i = 0; i < Math.min(others_count, others.size()); i++) {
                        LocalAppInfo info = others.get(i);
                        icons.add(info.getIcon());
                    }
                }

                // This runs on whatever thread delivers onResult; the activity's listener moves
                // the view work onto the UI thread.
                listener.onBlockReady(AdvancedBackupSection.this);
            }
        });
    }

    /**
     * Both the block click and the icon touch listener call this, so both log the same count
     * before opening the screen.
     */
    private void openAdvancedBackup() {
        SoftUseUploadController.reportCount(37875, false);
        context.startActivity(new Intent(context, AdvancedBackupActivity.class));
    }

    @Override
    View createView() {
        // The view is built once and cached in the base field. Later calls return the same
        // instance, so the listeners below are attached only once.
        if (view == null) {
            // Inflated without a parent; the activity adds it to its container later.
            view = LayoutInflater.from(context).inflate(R.layout.obterel_v3_block_advanced_backup, null);
            titleView = view.findViewById(R.id.tv_obterel_advanced_backup_title);
            descView = view.findViewById(R.id.tv_obterel_advanced_backup_desc);
            iconList = view.findViewById(R.id.rv_obterel_advanced_backup_icons);
            iconList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            iconList.setAdapter(new RecyclerView.Adapter() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    ImageView icon = new ImageView(parent.getContext());
                    // Each icon is 30 by 30 dp, with a 10 dp gap to its right.
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                            ScreenUtil.dpToPx(30),
                            ScreenUtil.dpToPx(30));
                    params.rightMargin = ScreenUtil.dpToPx(10);
                    icon.setLayoutParams(params);
                    return new IconHolder(icon);
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    ((ImageView) holder.itemView).setImageDrawable(icons.get(position));
                }

                // This reads the icons that loadData filled. The activity calls createView only
                // after onBlockReady, so the list is set by then; the count is capped at three
                // again.
                @Override
                public int getItemCount() {

                    return Math.min(3, icons.size());
                }

                class IconHolder extends RecyclerView.ViewHolder {
                    IconHolder(View view) {
                        super(view);
                    }
                }
            });

            // Freezing the layout stops the icon row from scrolling.
            iconList.setLayoutFrozen(true);

            // Returning true intercepts every gesture on the list, so the icons never get their
            // own touches, and lifting the finger opens the screen.
            iconList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        openAdvancedBackup();
                    }
                    return true;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            // Covers taps on the rest of the block, outside the icon list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdvancedBackup();
                }
            });

            iconList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        openAdvancedBackup();
                    }
                    return true;
                }

                @Override
                public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            });

            // The activity reads this tag as an Integer to sort blocks by priority.
            view.setTag(priority());
        }

        return view;
    }

    /**
     * Lower values are placed earlier in the container.
     */
    @Override
    int priority() {
        return 1;
    }
}

/*
 * Shows one card per FileGroup in a RecyclerView and opens the arrangement screen for the group a
 * user taps. replaceGroups copies the caller's groups into the adapter's own list and redraws
 * everything. onBindViewHolder fills a card from the group's summary, title and description, plus
 * up to three preview file rows. Both the card and its action text send clicks to openGroup,
 * which, like openGroupByType, starts ArrangementActivity with the group's action text, a flag for
 * WECHAT_IMPORT_FILE and the type's int value. Each bind and each click also reports a usage
 * counter chosen by group type.
 */
package com.tencent.belnonor.file.checker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CollectionUtils;
import app.report2.SoftUseUploadController;
import fileicon.FileIconHelper;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件分组列表的适配器
 */
public class FileGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be an Activity, because openGroup and openGroupByType cast it to start
     * ArrangementActivity for a result.
     */
    private Context context;

    private List<FileGroup> groups = new ArrayList<>();

    public FileGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * reach the display until this is called again; notifyDataSetChanged rebinds every row.
     */
    public void replaceGroups(List<FileGroup> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.itemFileGroup, parent, false);
        return new GroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GroupViewHolder vh = (GroupViewHolder) holder;
        final FileGroup group = groups.get(position);
        // The top text shows the summary and the second line shows the title; the action view
        // below shows the description, not getActionText.
        vh.titleView.setText(group.getSummary(context));
        vh.subtitleView.setText(group.getTitle(context));
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time through getAdapterPosition, so it follows
                // moves made after binding; it can be -1 (RecyclerView.NO_POSITION) while the row
                // is being removed.
                openGroup(vh.getAdapterPosition());
            }
        });

        vh.actionView.setText(group.getDescription(context));
        vh.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroup(vh.getAdapterPosition());
            }
        });

        // Preview rows are none for an empty list, the first row for one file, and the first two
        // for two or more. Visibility is set in every branch because a recycled holder keeps the
        // previous group's state.
        if (!CollectionUtils.isCollectionEmpty(group.files)) {
            vh.firstContainer.setVisibility(View.VISIBLE);
            FileIconHelper.setFileIcon(vh.firstThumb, group.files.get(0).name);
            vh.firstName.setText(group.files.get(0).name);
            vh.firstSize.setText(group.getFirstDetail(context));
            vh.firstSize.setTextColor(group.getTextColor());
            if (group.files.size() > 1) {
                vh.secondContainer.setVisibility(View.VISIBLE);
                FileIconHelper.setFileIcon(vh.secondThumb, group.files.get(1).name);
                vh.secondName.setText(group.files.get(1).name);
                vh.secondSize.setText(group.getSecondDetail(context));
                vh.secondSize.setTextColor(group.getTextColor());
            } else {
                vh.secondContainer.setVisibility(View.GONE);
            }
        } else {
            vh.firstContainer.setVisibility(View.GONE);
            vh.secondContainer.setVisibility(View.GONE);
        }

        // The third row appears only for APK_FILE groups with at least three files, which meets
        // getThirdSize's need for index 2.
        if (group.type == FileGroupType.APK_FILE && group.files.size() > 2) {
            vh.thirdContainer.setVisibility(View.VISIBLE);
            FileIconHelper.setFileIcon(vh.thirdThumb, group.files.get(2).name);
            vh.thirdName.setText(group.files.get(2).name);
            vh.thirdSize.setText(group.getThirdSize());
            vh.thirdSize.setTextColor(group.getTextColor());
        } else {
            vh.thirdContainer.setVisibility(View.GONE);
        }

        // 上报分组曝光
        reportGroupExposure(group.type);
    }

    /**
     * 进入分组确认页面
     */
    private void openGroup(int adapterPosition) {

        // 上报点击
        SoftUseUploadController.reportCount(36596, false);

        // The generic click counter above is sent before this check, so a stale click is still
        // counted; an out-of-range position then starts nothing.
        if (adapterPosition < 0 || adapterPosition >= groups.size()) {
            return;
        }
        final FileGroup groupClick = groups.get(adapterPosition);
        // WECHAT_IMPORT_FILE groups pass true as the boolean argument, and every group also passes
        // its toInt value.
        ArrangementActivity.startActivityForResult((Activity) context, groupClick.getActionText(context),
                groupClick.type == FileGroupType.WECHAT_IMPORT_FILE, groupClick.type.toInt());

        // 上报点击
        reportGroupClick(groupClick.type);
    }

    /**
     * 外部调用，进入分组确认页面
     */
    public void openGroupByType(int type) {
        // Opens only the first group whose toInt value equals type. With no match it does nothing,
        // and unlike openGroup it sends no click counters.
        for (int i = 0; i < groups.size(); i++) {
            final FileGroup groupClick = groups.get(i);
            if (groupClick.type.toInt() == type) {
                ArrangementActivity.startActivityForResult((Activity) context, groupClick.getActionText(context),
                        groupClick.type == FileGroupType.WECHAT_IMPORT_FILE, groupClick.type.toInt());
                break;
            }
        }
    }

    /**
     * 上报分组的曝光
     */
    private void reportGroupExposure(FileGroupType type) {
        // Each listed type sends its own exposure counter. Because this runs on every bind, a
        // group that scrolls back into view or is rebound after replaceGroups is counted again.
        if (type == FileGroupType.BIG_FILE) {
            SoftUseUploadController.reportCount(36599, false);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            SoftUseUploadController.reportCount(36601, false);
        } else if (type == FileGroupType.RUBBISH_FILE) {
            SoftUseUploadController.reportCount(36603, false);
        } else if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            SoftUseUploadController.reportCount(36597, false);
        } else if (type == FileGroupType.APK_FILE) {
            SoftUseUploadController.reportCount(38107, false);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            SoftUseUploadController.reportCount(38279, false);
        }
    }

    /**
     * 上报分组点击
     */
    private void reportGroupClick(FileGroupType type) {
        // Click counters per type, separate from the exposure ids; a type not listed sends
        // nothing.
        if (type == FileGroupType.BIG_FILE) {
            SoftUseUploadController.reportCount(36600, false);
        } else if (type == FileGroupType.EXPIRE_FILE) {
            SoftUseUploadController.reportCount(36602, false);
        } else if (type == FileGroupType.RUBBISH_FILE) {
            SoftUseUploadController.reportCount(36604, false);
        } else if (type == FileGroupType.WECHAT_IMPORT_FILE) {
            SoftUseUploadController.reportCount(36598, false);
        } else if (type == FileGroupType.APK_FILE) {
            SoftUseUploadController.reportCount(38108, false);
        } else if (type == FileGroupType.WXEXPIRE_FILE) {
            SoftUseUploadController.reportCount(38280, false);
        }
    }

    @Override
    public int getItemCount() {

        if (CollectionUtils.isCollectionEmpty(groups)) {
            return 0;
        } else {
            return groups.size();
        }
    }

    /**
     * Looks up every child view once, when the card is created, so that each bind reuses the
     * references.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows the public itemView field inherited from RecyclerView.ViewHolder and holds the
         * same view.
         */
        public View itemView;

        public TextView titleView;

        public TextView subtitleView;

        public TextView actionView;

        public RelativeLayout firstContainer;

        public ImageView firstThumb;

        public TextView firstName;

        public TextView firstSize;

        public RelativeLayout secondContainer;

        public ImageView secondThumb;

        public TextView secondName;

        public TextView secondSize;

        public RelativeLayout thirdContainer;

        public ImageView thirdThumb;

        public TextView thirdName;

        public TextView thirdSize;

        public GroupViewHolder(@NonNull View view) {
            super(view);
            this.itemView = view;
            titleView = itemView.findViewById(R.id.groupSummaryText);
            subtitleView = itemView.findViewById(R.id.groupTitleText);
            actionView = itemView.findViewById(R.id.groupActionText);
            firstContainer = itemView.findViewById(R.id.firstFileLayout);
            firstThumb = itemView.findViewById(R.id.firstFileIcon);
            firstName = itemView.findViewById(R.id.firstFileName);
            firstSize = itemView.findViewById(R.id.firstFileDetail);
            secondContainer = itemView.findViewById(R.id.secondFileLayout);
            secondThumb = itemView.findViewById(R.id.secondFileIcon);
            secondName = itemView.findViewById(R.id.secondFileName);
            secondSize = itemView.findViewById(R.id.secondFileDetail);
            thirdContainer = itemView.findViewById(R.id.thirdFileLayout);
            thirdThumb = itemView.findViewById(R.id.thirdFileIcon);
            thirdName = itemView.findViewById(R.id.thirdFileName);
            thirdSize = itemView.findViewById(R.id.thirdFileDetail);
        }
    }
}

/*
 * Lists recommendation categories, at most six, each with its name and an icon chosen by that
 * name. A tap opens SoftwareCategoryActivity with the category name in TITLE_DATA and reports two
 * usage counts. setItems replaces the list and redraws.
 */
package com.tencent.belnonor.apps.obterel.category;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.RcmdCategory;

import java.util.List;

import app.util4.CollectionUtils;

import app.report2.SoftUseUploadController;

public class SoftwareCategoryAdapter extends RecyclerView.Adapter {
    /**
     * May be null until setItems is called; getItemCount treats null or empty as zero rows.
     */
    List<RcmdCategory> items;

    public void setItems(List<RcmdCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.obterel_category_item, viewGroup, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        final CategoryViewHolder categoryHolder = (CategoryViewHolder) viewHolder;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than using the bound index, since rows
                // can shift after binding; NO_POSITION means the row is no longer backed by data.
                int position = categoryHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String title = items.get(position).name;
                Intent intent = new Intent(v.getContext(), SoftwareCategoryActivity.class);
                intent.putExtra(SoftwareCategoryActivity.TITLE_DATA, title);
                v.getContext().startActivity(intent);
                SoftUseUploadController.reportCount(36421, false);
                // The second report carries the tapped category name as its only parameter.
                SoftUseUploadController.reportStringParams(36424, false, new String[]{title});
            }
        };
        // The adapter does not check that i is within items, since getItemCount never exceeds the
        // list size.
        categoryHolder.nameView.setText(items.get(i).name);
        categoryHolder.iconView.setImageResource(categoryIconRes(items.get(i).name));
        categoryHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        if (CollectionUtils.isCollectionEmpty(items)) {
            return 0;
        }
        // Caps the rows shown: 9 categories give 6 rows, 4 give 4.
        return items.size() <= 6 ? items.size() : 6;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView nameView;
        ImageView iconView;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tv_category_name);
            iconView = itemView.findViewById(R.id.iv_category_icon);
        }
    }

    /**
     * Exact match against five fixed labels, with the constant on the left so a null name is
     * handled. Any other or null name gets the tools icon.
     */
    private int categoryIconRes(String category) {
        String common = "常用";
        String life = "生活";
        String money = "理财";
        String video = "视频";
        String shop = "购物";
        if (common.equals(category)) {
            return R.drawable.icon_category_common;
        } else if (life.equals(category)) {
            return R.drawable.icon_category_life;
        } else if (money.equals(category)) {
            return R.drawable.icon_category_money;
        } else if (video.equals(category)) {
            return R.drawable.icon_category_video;
        } else if (shop.equals(category)) {
            return R.drawable.icon_category_shop;
        } else {
            return R.drawable.icon_category_tools;
        }
    }

}

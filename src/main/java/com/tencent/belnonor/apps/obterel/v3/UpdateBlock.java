/*
 * Shows a card of apps with updates, read from the cached list under KEY_CAN_UPDATE_SOFT_DATA, and
 * opens the update activity on any tap. loadData fills updateItems synchronously from the cache
 * and reports readiness to the listener right away. createView inflates the layout on its first
 * call, then on every call rebinds the details area, the count text and an icon row of up to three
 * items from updateItems. Taps on the card and on the frozen icon row both go through
 * openUpdateActivity.
 */
package com.tencent.belnonor.apps.obterel.v3;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelUpdateActivity;

import app.util4.CollectionUtils;
import cache.json.JsonListCache;
import common.display.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级区块
 */
class UpdateBlock extends ObteRelSection {

    private TextView descView;
    private RecyclerView iconList;
    private TextView updateButton;
    private View detailsLayout;

    /**
     * Starts empty so createView has a list before loadData runs; loadData replaces it with
     * whatever the cache returns, and getItemCount also copes with null.
     */
    private List<RecoverSoftItem> updateItems = new ArrayList<>();

    public UpdateBlock(Context context) {
        super(context);
    }

    @Override
    int priority() {
        // Priority 2, stored as the view's tag in createView.
        return 2;
    }

    @Override
    void loadData(BlockListener listener) {
        //更新区域，从缓存加载数据
        updateItems = JsonListCache.loadList("KEY_CAN_UPDATE_SOFT_DATA", RecoverSoftItem.class);

        if (listener != null) {
            listener.onBlockReady(this);
        }
    }

    @Override
    View createView() {
        // Inflation and wiring happen only on the first call; later calls just rebind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.obterel_v3_block_update, null);
            updateButton = (TextView) view.findViewById(R.id.tv_obterel_section_update_button);
            detailsLayout = view.findViewById(R.id.ll_obterel_section_update_details);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUpdateActivity();
                }
            });

            descView = (TextView) view.findViewById(R.id.obterel_section_update_desc);
            iconList = (RecyclerView) view.findViewById(R.id.obterel_section_update_rv);
            // A frozen layout and an item touch listener that returns true stop the row from
            // scrolling or handling taps per icon; an ACTION_UP seen there opens the update
            // screen, like a tap on the card.
            iconList.setLayoutFrozen(true);
            iconList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        openUpdateActivity();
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
            iconList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            iconList.setAdapter(new RecyclerView.Adapter() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // Cells are plain ImageViews built in code, 30dp square with a 10dp right
                    // margin, so no item layout is inflated.
                    ImageView iconView = new ImageView(parent.getContext());
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ScreenUtil.dpToPx(30.0F), ScreenUtil.dpToPx(30.0F));
                    params.rightMargin = ScreenUtil.dpToPx(10.0F);
                    iconView.setLayoutParams(params);
                    return new ItemViewHolder(iconView);
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    ImageView iconView = (ImageView) holder.itemView;
                    // Positions stay within the first three items because getItemCount caps the
                    // count.
                    RecoverSoftItem item = updateItems.get(position);
                    Glide.with(context).load(item.iconUrl).into(iconView);
                }

                @Override
                public int getItemCount() {
                    // At most three icons: with 7 updates the row shows 3, while the count text
                    // still says 7.
                    return updateItems == null ? 0 : Math.min(updateItems.size(), 3);
                }

                class ItemViewHolder extends RecyclerView.ViewHolder {
                    ItemViewHolder(View itemView) {
                        super(itemView);
                    }
                }
            });
            view.setTag(priority());
        }

        // 详情区域
        if (CollectionUtils.isCollectionEmpty(updateItems)) {
            // The details area is hidden when there is nothing to update.
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }

        // 数量
        if (CollectionUtils.isCollectionEmpty(updateItems)) {
            // An empty or missing list shows the all-latest text; otherwise the full list size is
            // formatted into the HTML description.
            descView.setText(R.string.obterel_update_counts_desc_all_latest);
        } else {
            int count = updateItems.size();
            descView.setText(Html.fromHtml(context.getString(R.string.obterel_update_counts_desc, count)));
        }

        // 显示图标
        if (iconList.getAdapter() != null) {
            // Rebinds the cells so the icons follow the most recently loaded list.
            iconList.getAdapter().notifyDataSetChanged();
        }
        return view;
    }

    private void openUpdateActivity() {
        Intent intent = new Intent(context, ObterelUpdateActivity.class);
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

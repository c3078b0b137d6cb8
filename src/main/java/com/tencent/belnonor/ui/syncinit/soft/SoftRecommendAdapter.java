/*
 * Feeds a list of recommended apps to a RecyclerView; each app row has a selectable check mark,
 * and position 0 can hold a special row. When packageItems is non-empty, position 0 is a gift row
 * hosting a horizontal GiftItemAdapter, and every later position is shifted down by one into
 * items. Otherwise, if SplashManager.splashInfo names the first item's app, position 0 becomes the
 * VIEW_TYPE_RED_PKG row, built from the splash data. Row heights are a share of the parent's
 * measured height, set by rowDivisor. Selection changes go through callback.listener.onAppChecked,
 * and reportedNames makes onAppUnchecked fire at most once for each app name.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.accesslayer.AppPackageSoftItem;
import com.tencent.belnonor.ui.accesslayer.RoundedCornerTransformation;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.splash2.AppRecommendInfo;
import app.splash2.SplashManager;
import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;

/**
 * 首次同步时的推荐应用和礼包列表适配器
 */
public class SoftRecommendAdapter extends RecyclerView.Adapter {

    private final int maxHeaderHeight = ScreenUtil.designWidthToPx(520.0F);
    /**
     * Height threshold for the gift row: any height above it is added to the bottom margin of the
     * gift row's top layout.
     */
    final private int headerMinHeight = ScreenUtil.designWidthToPx(210.0F);
    /**
     * Values returned by getItemViewType; ITEM is the fallback for every position not taken by the
     * special row.
     */
    final private int VIEW_TYPE_ITEM = 1;
    final private int VIEW_TYPE_RED_PKG = 2;
    final private int VIEW_TYPE_GIFT = 3;

    private List<SoftItem> items;
    private Context context;
    private List<AppPackageSoftItem> packageItems;
    private RequestOptions imageOptions;
    private Drawable uncheckedIcon;
    private Drawable checkedIcon;
    private SyncinitAppView.AppDataAdapter callback;
    private int maxVisibleCount = 16;
    /**
     * Rows per parent height. Each single row gets parentHeight / rowDivisor pixels and the gift
     * row twice that, so the value must be non-zero.
     */
    private int rowDivisor = 4;

    /**
     * Names already passed to onAppUnchecked, kept for the adapter's lifetime, so rebinding a row,
     * gift items included, reports nothing new.
     */
    private List<String> reportedNames = new ArrayList<>();

    public SoftRecommendAdapter(Context context, List<SoftItem> items, List<AppPackageSoftItem> appPkgItems, int maxVisibleCount, int rowDivisor, final SyncinitAppView.AppDataAdapter callback) {
        this.context = context;
        this.items = items;
        this.packageItems = appPkgItems;
        imageOptions = new RequestOptions().centerCrop().transform(new RoundedCornerTransformation(AppContext.context, 10));
        this.maxVisibleCount = maxVisibleCount;
        this.rowDivisor = rowDivisor;
        this.callback = callback;

        // Drawables used by the VIEW_TYPE_RED_PKG row; ordinary rows set the same images by
        // resource id instead.
        checkedIcon = context.getResources().getDrawable(R.drawable.pimui_nine_top_checked);
        uncheckedIcon = context.getResources().getDrawable(R.drawable.pimui_nine_top_not_check);
    }

    public List<AppPackageSoftItem> getPackageItems() {
        return packageItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Each creation of a holder of this type reports count 33125, so the count rises whenever
        // RecyclerView needs a new holder of this type.
        if (viewType == VIEW_TYPE_RED_PKG) {
            SoftUseUploadController.reportCount(33125, false);
            View v = LayoutInflater.from(context).inflate(R.layout.layout_top_red_pkg_item, parent, false);
            int parentHeight = parent.getMeasuredHeight();
            // The height comes from the parent's measured height: 1200 px with rowDivisor 4 gives
            // 300 px. Before the parent is measured, getMeasuredHeight returns 0.
            v.getLayoutParams().height = parentHeight / rowDivisor;

            RedPkgViewHolder holder = new RedPkgViewHolder(v);
            holder.iconView = (ImageView) v.findViewById(R.id.obterel_recommend_icon);
            holder.nameView = (TextView) v.findViewById(R.id.red_pkg_app_name);
            holder.checkView = (ImageView) v.findViewById(R.id.obterel_recommend_check);
            holder.descView = (TextView) v.findViewById(R.id.red_pkg_app_desc);
            // Both op fields are bound to the same op_img_view. Clicking it asks the listener to
            // clear the selection, and the bind later sets its image from SplashManager.
            holder.opIconView2 = (ImageView) v.findViewById(R.id.op_img_view);
            holder.opIconView = (ImageView) v.findViewById(R.id.op_img_view);
            holder.opIconView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null && callback.listener != null) {
                        callback.listener.onSelectionCleared();
                    }
                }
            });
            return holder;
        } else if (viewType == VIEW_TYPE_GIFT) {
            View giftView = LayoutInflater.from(context).inflate(R.layout.layout_syncinit_gift, parent, false);
            int parentHeight = parent.getMeasuredHeight();
            // The gift row spans two rows: 1200 px with rowDivisor 4 gives 600 px.
            giftView.getLayoutParams().height = (parentHeight / rowDivisor) * 2;
            if (giftView.getLayoutParams().height > headerMinHeight) {
                View topLayout = giftView.findViewById(R.id.toplayout);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
                // Height above headerMinHeight goes into the top layout's bottom margin on top of
                // 20 dp. If headerMinHeight were 400 px, a 600 px row would get 20 dp plus 200 px.
                lp.setMargins(0, 0, 0, ScreenUtil.dpToPx(20.0F) + giftView.getLayoutParams().height - headerMinHeight);
                topLayout.requestLayout();
            }
            GiftViewHolder holder = new GiftViewHolder(giftView);
            // The gift list scrolls horizontally; its adapter is attached at bind time, not here.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.giftList = giftView.findViewById(R.id.giftrv);
            holder.giftList.setLayoutManager(manager);

            holder.titleView = giftView.findViewById(R.id.title);
            return holder;
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_top_recommend_item, parent, false);
            int parentHeight = parent.getMeasuredHeight();
            v.getLayoutParams().height = parentHeight / rowDivisor;
            RecommendViewHolder holder = new RecommendViewHolder(v);
            holder.nameView = (TextView) v.findViewById(R.id.obterel_recommend_appname);
            holder.checkView = (ImageView) v.findViewById(R.id.obterel_recommend_check);
            holder.iconView = (ImageView) v.findViewById(R.id.obterel_recommend_icon);
            return holder;
        }
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView giftList;

        public GiftViewHolder(View itemView) {
            super(itemView);
        }
    }

    class RedPkgViewHolder extends RecommendViewHolder {
        public ImageView opIconView2;
        public TextView descView;

        public RedPkgViewHolder(View itemView) {
            super(itemView);
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView checkView;
        public ImageView opIconView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
        }

        public void updateCheckState(boolean isSelected) {
            if (checkView != null) {
                if (isSelected) {
                    checkView.setImageResource(R.drawable.pimui_nine_top_checked);
                } else {
                    checkView.setImageResource(R.drawable.pimui_nine_top_not_check);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        if (vh.getItemViewType() == VIEW_TYPE_RED_PKG) {
            // The shared click listener is attached before the early return, but it ignores views
            // without a SoftItem tag, so a row left unbound does nothing when clicked.
            vh.itemView.setOnClickListener(itemClickListener);
            if (SplashManager.splashInfo == null) {
                return;
            }
            final RedPkgViewHolder rvh = (RedPkgViewHolder) vh;
            RelativeLayout layout = (RelativeLayout) vh.itemView;
            layout.setPadding(ScreenUtil.dpToPx(15.0F), 0, ScreenUtil.dpToPx(15.0F), 0);

            // A direct index is correct here: this type appears only at position 0 when there are
            // no package items, so no offset applies.
            final SoftItem item = items.get(position);
            if (item == null) {
                return;
            }
            // The first bind of each name calls onAppUnchecked and records the name; callback
            // itself is dereferenced without a null check.
            if (callback.listener != null && !reportedNames.contains(item.name)) {
                callback.listener.onAppUnchecked(item.name);
                reportedNames.add(item.name);
            }

            // The title and the HTML description come from the splash info, not from the item.
            rvh.nameView.setText(SplashManager.splashInfo.appInfo.title);
            rvh.descView.setText(Html.fromHtml(SplashManager.splashInfo.description));

            // Only CHECK mode shows the check mark, drawn from item.visible. Other modes leave the
            // check view as the layout or a previous bind left it.
            switch (item.downloadMode) {
                case CHECK:
                    rvh.checkView.setVisibility(View.VISIBLE);
                    if (item.visible) {
                        rvh.checkView.setImageDrawable(checkedIcon);
                    } else {
                        rvh.checkView.setImageDrawable(uncheckedIcon);
                    }
                    break;
                default:
                    break;
            }

            // With no cached icon and an empty summary, the default icon is decoded once and
            // cached in item.icon. With a summary, the default icon is shown as a placeholder and
            // Glide loads summary into the view, without caching it on the item.
            if (item.icon == null) {
                if (TextUtils.isEmpty(item.summary)) {
                    item.icon = new BitmapDrawable(context.getResources(),
                            BitmapFactory.decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon));
                    rvh.iconView.setImageDrawable(item.icon);
                } else {
                    rvh.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                    Glide.with(AppContext.context)
                            .load(item.summary)
                            .apply(imageOptions)
                            .into(rvh.iconView);
                }
            } else {
                rvh.iconView.setImageDrawable(item.icon);
            }

            rvh.opIconView.setImageDrawable(SplashManager.getBackupDrawable());

            // itemClickListener reads both tags to find the item and the holder to refresh.
            rvh.itemView.setTag(R.id.syncinit_soft_item_tag_data, item);
            rvh.itemView.setTag(R.id.syncinit_soft_item_tag_holder, rvh);
        } else if (vh.getItemViewType() == VIEW_TYPE_GIFT) {
            vh.itemView.setOnClickListener(itemClickListener);
            final GiftViewHolder holder = (GiftViewHolder) vh;
            holder.titleView.getPaint().setFakeBoldText(true);
            holder.titleView.setText(R.string.syncinit_apppackage_title);

            // A new GiftItemAdapter is built on every bind of this row, backed by the same
            // packageItems list.
            GiftItemAdapter giftAdapter = new GiftItemAdapter(packageItems, context, rowDivisor, new GiftItemAdapter.OnItemActionListener() {
                @Override
                public void onClick(int pos) {
                    // When the listener accepts the toggle, the child view at pos is found through
                    // the layout manager, and its holder, stored under tag_obterel_view_holder, is
                    // redrawn from the item's visible flag.
                    if (callback.listener != null && callback.listener.onAppChecked(packageItems.get(pos).name)) {
                        RecyclerView.ViewHolder hd = (RecyclerView.ViewHolder) holder.giftList.getLayoutManager().findViewByPosition(pos).getTag(R.id.tag_obterel_view_holder);
                        ((GiftItemAdapter.GiftItemViewHolder) hd).setChecked(packageItems.get(pos).visible);
                    }
                }

                @Override
                public void onItemBound(int pos) {
                    // Gift items share reportedNames with the app rows, so each name is reported
                    // once whichever list shows it. The size check guards against positions beyond
                    // packageItems.
                    if (callback.listener != null && packageItems != null
                            && pos < packageItems.size()
                            && !reportedNames.contains(packageItems.get(pos).name)) {
                        callback.listener.onAppUnchecked(packageItems.get(pos).name);
                        reportedNames.add(packageItems.get(pos).name);
                    }
                }
            });
            holder.giftList.setAdapter(giftAdapter);
            giftAdapter.notifyDataSetChanged();
            holder.itemView.setTag(R.id.syncinit_gift_item_tag_holder, holder);
        } else {
            // With the gift row at position 0, app rows are shifted by one: adapter position 3
            // reads items[2].
            int pos = position;
            if (packageItems != null && packageItems.size() > 0) {
                pos--;
            }
            final SoftItem item = items.get(pos);
            if (item == null) {
                return;
            }
            if (callback.listener != null && !reportedNames.contains(item.name)) {
                callback.listener.onAppUnchecked(item.name);
                reportedNames.add(item.name);
            }
            final AppRecommendInfo info = SplashManager.splashInfo;
            final RecommendViewHolder rvh = (RecommendViewHolder) vh;

            //set TopRecommend item view data
            rvh.nameView.getPaint().setFakeBoldText(true);
            rvh.nameView.setVisibility(View.VISIBLE);
            rvh.iconView.setVisibility(View.VISIBLE);

            // The row shows the item's packageName, while selection and reporting use name.
            rvh.nameView.setText(item.packageName);
            switch (item.downloadMode) {
                case CHECK:
                    rvh.checkView.setVisibility(View.VISIBLE);
                    if (item.visible) {
                        rvh.checkView.setImageResource(R.drawable.pimui_nine_top_checked);
                    } else {
                        rvh.checkView.setImageResource(R.drawable.pimui_nine_top_not_check);
                    }
                    break;
                default:
                    break;
            }

            {
                if (item.icon == null) {
                    if (TextUtils.isEmpty(item.summary)) {
                        item.icon = new BitmapDrawable(context.getResources(),
                                BitmapFactory.decodeResource(context.getResources(), android.R.drawable.sym_def_app_icon));
                        rvh.iconView.setImageDrawable(item.icon);
                    } else {
                        rvh.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                        Glide.with(AppContext.context)
                                .load(item.summary)
                                .apply(imageOptions)
                                .into(rvh.iconView);
                    }
                } else {
                    rvh.iconView.setImageDrawable(item.icon);
                }
            }

            // add control
            rvh.checkView.setTag(R.id.syncinit_soft_item_tag_data, item);
            // Only the check mark toggles selection; the tags let the shared listener find the
            // item and the holder.
            rvh.checkView.setTag(R.id.syncinit_soft_item_tag_holder, rvh);
            rvh.checkView.setOnClickListener(itemClickListener);
            // Tapping elsewhere on the row opens the detail screen for the item, with entry scene
            // INIT and the SHOW_DOWNLOAD_BUTTON extra set to false.
            rvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = ObterelSoftwareDetailActivity.getJumpIntent(context, item, ObterelEntryScene.INIT, 0, false);
                    i.putExtra("SHOW_DOWNLOAD_BUTTON", false);
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the gift row: 8 items with package items give 9, and a null items
        // list with package items still gives 1 for the gift row alone.
        if (packageItems != null && packageItems.size() > 0) {
            return items != null ? (items.size() + 1) : 1;
        } else {
            return items == null ? 0 : items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Package items take precedence: when they are present, position 0 is always the gift row
        // and the VIEW_TYPE_RED_PKG row never appears.
        if (packageItems != null && packageItems.size() > 0) {
            if (position == 0) {
                return VIEW_TYPE_GIFT;
            }
        } else {
            AppRecommendInfo info = SplashManager.splashInfo;
            if (info != null) {
                // items has at least one entry here, because without package items getItemCount
                // returns items.size(). The special row is used only when that first item's name
                // equals the splash app's name.
                if (position == 0 && items.get(position).name.equals(info.appInfo.name)) {
                    return VIEW_TYPE_RED_PKG;
                }
            }
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Shared by the check marks and the VIEW_TYPE_RED_PKG row. The tagged item is looked up by
     * name in items, and the list's entry is used when one matches, so the check state is read
     * from the list's object. Selection only changes when onAppChecked returns true; the holder is
     * then redrawn from item.visible, and selecting the splash app reports count 33127.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoftItem tmp = (SoftItem) view.getTag(R.id.syncinit_soft_item_tag_data);
            if (tmp == null || TextUtils.isEmpty(tmp.name)) {
                return;
            }
            RecommendViewHolder rvh = (RecommendViewHolder) view.getTag(R.id.syncinit_soft_item_tag_holder);
            SoftItem item = tmp;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).name.equals(tmp.name)) {
                    item = items.get(i);
                    break;
                }
            }

            final String softName = item.name;
            if (callback.listener != null && callback.listener.onAppChecked(softName)) {
                rvh.updateCheckState(item.visible);
                if (SplashManager.splashInfo != null && item.visible && item.name.equals(SplashManager.splashInfo.appInfo.name)) {
                    SoftUseUploadController.reportCount(33127, false);
                }
            }
        }
    };

}

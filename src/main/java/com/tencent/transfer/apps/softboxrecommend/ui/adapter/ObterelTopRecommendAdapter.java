/*
 * Adapter for a grid of recommended apps, built on a base adapter that supplies mContext, mData,
 * mObserver and mDefaultBitmap. getView reuses or inflates a cell, binds its icon and name, hands
 * the check mark to reflushItemUi, and tells the observer that the item was shown. Selection is
 * stored only in each SoftItem's isCheck field, which select and selectAll change.
 * getSelectedDownloadItem reads that field to turn the checked items into DownloadItems for the
 * downloader.
 */
package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.transfer.apps.softboxrecommend.interfaces.IObterelHistoryAndRecommendAdapterObserver;
import com.tencent.transfer.apps.softboxrecommend.object.SoftItem;
import com.tencent.transfer.background.softwaredownload.download.object.DOWNLOAD_STATE;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.util.ImageManagerV2;

import java.util.ArrayList;
import java.util.List;

public class ObterelTopRecommendAdapter extends ObterelHistoryBaseAdapter {

    public ObterelTopRecommendAdapter(Context context, ArrayList softDataSource, IObterelHistoryAndRecommendAdapterObserver observer) {
        super(context, softDataSource, observer);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SoftItemViewHolder viewholder;

        if (view == null) {
            // The cell is inflated once and its holder is kept as the view tag, so a recycled view
            // skips the findViewById lookups.
            view = LayoutInflater.from(mContext).inflate(ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_layout_top_recommend_item"), null);
            viewholder = new SoftItemViewHolder();
            viewholder.name = (TextView) view.findViewById(ResourceIdUtils.getIdResIDByName(mContext, "obterel_recommend_appname"));
            viewholder.icon = (ImageView) view.findViewById(ResourceIdUtils.getIdResIDByName(mContext, "obterel_recommend_icon"));
            viewholder.check = (ImageView) view.findViewById(ResourceIdUtils.getIdResIDByName(mContext, "obterel_recommend_check"));
            view.setTag(viewholder);
        } else {
            viewholder = (SoftItemViewHolder) view.getTag();
        }

        SoftItem app = (SoftItem) getItem(position);
        if (app != null) {
            // Ignored items keep their grid slot but hide all of their content with INVISIBLE
            // rather than GONE, so the grid does not shift. No onShow is fired for them.
            if (app.ignoreRecover) {
                viewholder.name.setVisibility(View.INVISIBLE);
                viewholder.icon.setVisibility(View.INVISIBLE);
                viewholder.check.setVisibility(View.INVISIBLE);
            } else {
                viewholder.name.setVisibility(View.VISIBLE);
                viewholder.icon.setVisibility(View.VISIBLE);
                Drawable drawable = app.drawable;
                if (drawable == null) {
                    if (!TextUtils.isEmpty(app.iconUrl)) {
                        // The stock icon is set first so that a recycled cell does not keep
                        // showing the previous item's icon while the new one resolves.
                        viewholder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
                        Point size = getSpecialCoverSize(viewholder.icon);
                        // An icon URL such as "drawable/foo" is treated as a local resource: the
                        // first 9 characters are cut to leave "foo", which is looked up in this
                        // package's drawables.
                        if (app.iconUrl.startsWith("drawable")) {
                            String drawableStr = app.iconUrl.substring("drawable/".length(), app.iconUrl.length());
                            int id = mContext.getResources().getIdentifier(drawableStr, "drawable", mContext.getPackageName());
                            viewholder.icon.setImageResource(id);
                        } else {
                            // Any other URL is handed to ImageManagerV2, using the size returned
                            // by getSpecialCoverSize for the icon view.
                            ImageManagerV2.getInstance(mContext.getApplicationContext()).display(
                                    viewholder.icon,
                                    app.iconUrl,
                                    size.x,
                                    size.y);
                        }
                    } else {
                        // With no drawable and no URL, the default bitmap is wrapped and cached on
                        // the item, so later binds take the drawable branch directly.
                        app.drawable = new BitmapDrawable(mContext.getResources(), mDefaultBitmap);
                        viewholder.icon.setImageDrawable(app.drawable);
                    }
                } else {
                    viewholder.icon.setImageDrawable(drawable);
                }
                viewholder.name.setText(app.appName);
                reflushItemUi(viewholder, app);
                // This fires on every bind of a visible item, so an observer can receive the same
                // item many times while the grid scrolls.
                if (mObserver != null) {
                    mObserver.onShow(app, position);
                }
            }
        }
        return view;
    }

    /**
     * The check mark is hidden by default and shown only for app items in the CHECK state, with
     * its image picked by isCheck. Any other state leaves it GONE. The holder passed in must be a
     * SoftItemViewHolder.
     */
    @Override
    public void reflushItemUi(ObterelHistorySoftItemHolder _holder, SoftItem app) {
        if (app.ignoreRecover) return;
        SoftItemViewHolder holder = (SoftItemViewHolder) _holder;
        holder.check.setVisibility(View.GONE);
        switch (app.state) {
            case CHECK:
                if (app.isApp) {
                    holder.check.setVisibility(View.VISIBLE);
                    if (app.isCheck) {
                        holder.check.setImageResource(ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_nine_top_checked"));
                    } else {
                        holder.check.setImageResource(ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_nine_top_not_check"));
                    }
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Changes only the model and does not refresh the view, so the caller must redraw. The
     * position must be a valid index into mData.
     */
    public void select(int position, boolean select) {
        SoftItem app = (SoftItem) mData.get(position);
        app.isCheck = select;
    }

    public boolean isSelected(int position) {
        SoftItem app = (SoftItem) mData.get(position);
        return app.isCheck;
    }

    /**
     * Returns false for a null or empty list, otherwise true only when every item is checked.
     */
    public boolean isAllSelected() {
        if (mData == null || mData.size() < 1) {
            return false;
        }
        for (SoftItem info : (List<SoftItem>) mData) {
            if (info.isCheck == true) {
                continue;
            }
            return false;
        }
        return true;
    }

    public void selectAll(boolean selectAll) {
        // Selecting all returns early when every item is already checked. Deselecting always walks
        // the whole list.
        if (mData == null || mData.size() < 1 || (selectAll && isAllSelected())) {
            return;
        }

        for (SoftItem info : (List<SoftItem>) mData) {
            info.isCheck = selectAll;
        }
    }


    /**
     * Each checked item is also moved to WAITING as a side effect. A null or empty list gives an
     * empty result.
     */
    public List getSelectedDownloadItem(boolean isAutoDownload) {
        List itemList = new ArrayList();
        if (mData != null && mData.size() >= 1) {
            for (SoftItem softItem : (List<SoftItem>) mData) {
                if (softItem.isCheck) {
                    softItem.state = DOWNLOAD_STATE.WAITING;
                    DownloadItem item = new DownloadItem();
                    item.fileName = softItem.fileName;
                    // Sizes are multiplied by 1024 as a long, so 300 becomes 307200 and large
                    // values cannot overflow int arithmetic.
                    item.fileSize = softItem.fileSize * 1024L;
                    item.appName = softItem.appName;
                    item.packageName = softItem.packageName;
                    item.downloadUrl = softItem.apkUrl;
                    item.logoUrl = softItem.iconUrl;
                    item.isRecommend = softItem.isRecommend;
                    item.recommendMode = softItem.recommendMode;
                    item.recommendType = softItem.recommendType;
                    item.isObterel = true;
                    item.isUpdate = false;
                    item.versionCode = softItem.versionCode;
                    item.versionName = softItem.versionName;
                    item.certMD5 = softItem.CertMD5;
                    // Without auto-download, the item is limited to Wi-Fi.
                    item.isOnlyWifiDownload = !isAutoDownload;
                    item.template = DownloadItem.VIEW_STYLE.GRID;
                    item.sourceFrom = DownloadItem.SourceFrom.ONE_KEY_CARD;
                    item.fromWhich = softItem.fromWhich;
                    item.cmsCategoryId = softItem.cmsCategoryId;
                    item.cmsTopicId = softItem.cmsTopicId;
                    item.businessStream = softItem.businessStream;
                    item.cloudExt = softItem.cloudExt;
                    itemList.add(item);
                }
            }
        }
        return itemList;
    }

    /**
     * Adds the check image to the name and icon views that the base holder provides.
     */
    public static class SoftItemViewHolder extends ObterelHistorySoftItemHolder
    {

            public ImageView check; //选中标志
    }
}

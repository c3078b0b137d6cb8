/*
 * Feeds a grid either server album entries or local photos, chosen once by the type passed to the
 * constructor. Callers push a list through the matching setter; getCount and getItem read
 * whichever list fits the type. getView reuses one square cell layout and a view holder for both
 * types. For server entries it shows the cover, the name and the photo count. For local photos it
 * shows only the image, and the last cell carries a "+N" total overlay taken from SyncDataManager.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import app.gallery.rcmd.SyncDataManager;
import app.syncdata.GameInfoItem;
import app.syncdata.LocalDataItem;
import app.ui.util.ImageLoader;
import common.display.ScreenUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * Cells are square, sized to one third of the screen width; there is no per-item id.
 */
public class GalleryRcmdAdapter extends BaseAdapter {

    public static final String TAG = "a";

    /**
     * Values for itemType; any other value makes the adapter report zero items.
     */
    public static final int TYPE_SERVER = 0;
    public static final int TYPE_LOCAL = 1;

    private int itemType;
    /**
     * Only the list that matches itemType is read; the other one is ignored. Lists are kept by
     * reference, so callers must call notifyDataSetChanged after changing them.
     */
    private List<GameInfoItem> serverItems;
    private List<LocalDataItem> localItems;

    private Context context;

    // 3列适配
    private int itemWidth = 0;

    /**
     * The type is fixed for the adapter's lifetime because the cell layout is sized and configured
     * per type when views are inflated.
     */
    public GalleryRcmdAdapter(Context context, int type) {
        if (context == null) {
            throw new NullPointerException("context must NOT be null!");
        }
        this.context = context;
        this.itemType = type;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Two 1.5 dp gaps separate three columns. Example: a 1080 px screen where dpToPx(1.5f) is
        // 4 gives spaceWidth 8 and itemWidth (1080 - 8) / 3 = 357.
        int spaceWidth = ScreenUtil.dpToPx(1.5f) * 2;
        itemWidth = (screenWidth - spaceWidth) / 3;
    }

    public void setServerItems(List<GameInfoItem> items) {
        this.serverItems = items;
    }

    public void setLocalItems(List<LocalDataItem> items) {
        this.localItems = items;
    }

    @Override
    public int getCount() {
        // A list that has not been set counts as empty, so getView is never asked for a position
        // in a missing list.
        if (itemType == TYPE_SERVER) {
            if (serverItems == null) {
                return 0;
            }
            return serverItems.size();
        }

        switch (itemType) {
            case TYPE_SERVER:
                if (serverItems == null) {
                    return 0;
                }
                return serverItems.size();
            case TYPE_LOCAL:
                if (localItems == null) {
                    return 0;
                }
                return localItems.size();
            default:
                return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        switch (itemType) {
            case TYPE_SERVER:
                if (serverItems == null) {
                    return null;
                }
                // An out-of-range index throws from List.get; positions come from getCount, so
                // they stay inside the list.
                return serverItems.get(i);
            case TYPE_LOCAL:
                if (localItems == null) {
                    return null;
                }
                return localItems.get(i);
            default:
                return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so the grid cannot tell items apart by id.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        ItemViewHolder holder;
        // Sizing and the bottom view's visibility are applied only when a cell is first inflated;
        // recycled cells keep what they got then, which holds because one adapter never changes
        // type.
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_gallery_rcmd_grid, parent, false);
            View outerLayout = v.findViewById(R.id.gallery_item_outer_layout);
            View bottomView = v.findViewById(R.id.gallery_item_album_bottom);
            if (itemType == TYPE_LOCAL) {
                outerLayout.getLayoutParams().width = itemWidth;
                outerLayout.getLayoutParams().height = itemWidth;

                bottomView.setVisibility(View.GONE);
            } else {
                outerLayout.getLayoutParams().width = itemWidth;
                outerLayout.getLayoutParams().height = itemWidth;

                bottomView.setVisibility(View.VISIBLE);
            }

            holder = new ItemViewHolder();

            holder.coverIv = (ImageView) v.findViewById(R.id.gallery_rcmd_server_item_cover_iv);
            holder.nameTv = (TextView) v.findViewById(R.id.gallery_rcmd_server_item_name_tv);
            holder.totalTv = (TextView) v.findViewById(R.id.gallery_rcmd_server_item_total_tv);
            holder.moreTv = (TextView) v.findViewById(R.id.gallery_more_tv);
            holder.detailLayout = v.findViewById(R.id.gallery_album_detail_layout);

            // The holder saves repeated findViewById lookups when a cell is recycled.
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ItemViewHolder) convertView.getTag();
        }

        int count = 0;
        switch (itemType) {
            case TYPE_SERVER:
                FileLog.logInfo(TAG, "TYPE_SERVER");
                GameInfoItem data = (GameInfoItem) getItem(pos);
                // The server total is read here, but the "+N" label below is shown only for local
                // items.
                count = SyncDataManager.getInstance().getServerTotalCount();

                FileLog.logInfo(TAG, "isEncrypt=" + data.encrypted);
                // The key goes to the loader only for encrypted entries; plain covers get null.
                byte[] encryptKey = data.encrypted ? data.signBytes : null;

                // Before the cell has been laid out, getWidth and getHeight return 0, so the first
                // bind can pass zero target sizes.
                ImageLoader.getInstance(context).display(holder.coverIv,
                        data.coverUrl,
                        holder.coverIv.getWidth(),
                        holder.coverIv.getHeight(),
                        data.sign,
                        encryptKey);
                holder.nameTv.setVisibility(View.VISIBLE);
                holder.totalTv.setVisibility(View.VISIBLE);
                holder.nameTv.setText(data.name);
                holder.totalTv.setText(data.count + "张");
                holder.detailLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_LOCAL:
                FileLog.logInfo(TAG, "TYPE_LOCAL");
                LocalDataItem local = (LocalDataItem) getItem(pos);
                count = SyncDataManager.getInstance().getLocalCount();
                // Local items hold their image source in value, and Glide loads it directly.
                Glide.with(context)
                        .load(local.value)
                        .into(holder.coverIv);
                // INVISIBLE keeps the text views' space in the layout, while the detail block is
                // removed entirely with GONE.
                holder.nameTv.setVisibility(View.INVISIBLE);
                holder.totalTv.setVisibility(View.INVISIBLE);
                holder.detailLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Only the last local cell shows the total. Example: with 5 local items and
        // getLocalCount() returning 20, position 4 shows "+20". Every other cell hides the label
        // so a recycled cell does not keep it.
        if (pos == getCount() - 1 && itemType == TYPE_LOCAL) {
            holder.moreTv.setText("+" + count);
            holder.moreTv.setVisibility(View.VISIBLE);
        } else {
            holder.moreTv.setVisibility(View.GONE);
        }
        v.setTag(holder);

        return v;
    }

    /**
     * Caches one cell's child views, set as the root view's tag.
     */
    private class ItemViewHolder {
        ImageView coverIv;
        TextView nameTv;
        TextView totalTv;

        TextView moreTv;
        View detailLayout;
    }
}

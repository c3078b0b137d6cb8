/*
 * Binds a list of AlbumItem objects to rows that each show a FourImageView preview, the album
 * name, a selected-of-total count and a checkbox button. Layout, view, string, drawable and colour
 * ids are looked up by name through ResourceIdUtils, and each new row keeps its child views in a
 * ViewHolder stored as the row's tag. Every bind writes the row position into the button and row
 * tags, so the two shared click listeners can report the current position and item to the
 * IListViewAdapterObsv. Preview images are requested from the ImageManager for the context, and
 * callers lock and unlock that manager through stopLoadImage and loadImage.
 */
package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.component.AlbumItem;
import com.tencent.transfer.ui.component.FourImageView;
import com.tencent.transfer.ui.component.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class FourImageAdapter extends BaseAdapter {

    /**
     * Backing list; every element must be an AlbumItem because getView casts each one, and the
     * list must be non-null because getCount reads its size.
     */
    private List            urls;

    private Context         mContext;

    private LayoutInflater  inflater;

    /**
     * Receives row and checkbox taps; when it is null, taps are ignored.
     */
    IListViewAdapterObsv    mObsv;

    /**
     * One listener instance serves every row's checkbox button. It reads the position from the
     * view tag that getView rewrites on each bind, so a recycled button reports the row it shows
     * now, not the row it was created for.
     */
    private final View.OnClickListener mButtonListener  = new View.OnClickListener() {

                                                            @Override
                                                            @SuppressWarnings("rawtypes")
                                                            public void onClick(View v) {
                                                                int position = (Integer) v.getTag();
                                                                if (null != mObsv) {
                                                                    mObsv.onClickButton(position, v, getItem(position));
                                                                }
                                                            }

                                                        };

    /**
     * Shared listener for taps on a whole row's layout; it reads the position from the same tag
     * scheme as the button listener but calls onClick instead of onClickButton.
     */
    private final View.OnClickListener mListener        = new View.OnClickListener() {

                                                            @Override
                                                            @SuppressWarnings("rawtypes")
                                                            public void onClick(View v) {
                                                                int position = (Integer) v.getTag();
                                                                if (null != mObsv) {
                                                                    mObsv.onClick(position, v, getItem(position));
                                                                }
                                                            }

                                                        };

    public FourImageAdapter(Context context, IListViewAdapterObsv i, List url) {
        mContext = context;
        mObsv = i;
        urls = url;
        // The inflater is resolved once here and reused for every new row that getView inflates.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child views are looked up once and kept in a ViewHolder set as the row's tag; a recycled
        // row gets its holder back from that tag.
        if (convertView == null) {
            int four = ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_four_media_list_layout");

            convertView = inflater.inflate(four, null);

            int id1 = ResourceIdUtils.getIdResIDByName(mContext, "four_image_view");
            int id2 = ResourceIdUtils.getIdResIDByName(mContext, "four_name");
            int id3 = ResourceIdUtils.getIdResIDByName(mContext, "four_count");
            int id4 = ResourceIdUtils.getIdResIDByName(mContext, "four_choose_btn");
            int id5 = ResourceIdUtils.getIdResIDByName(mContext, "four_item_relative_layout");

            holder = new ViewHolder(this);
            holder.imageView = (FourImageView) convertView.findViewById(id1);
            holder.textViewName = (TextView) convertView.findViewById(id2);
            holder.textViewCount = (TextView) convertView.findViewById(id3);
            holder.button = (ImageButton) convertView.findViewById(id4);
            holder.layout = (RelativeLayout) convertView.findViewById(id5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Everything below runs on every bind because a recycled row still holds the previous
        // album's position, size, images, text and checkbox state; clearImages runs before any new
        // image request.
        holder.imageView.setPosition(position);
        // The size passed is the album's full item count, while at most four preview images are
        // requested below.
        holder.imageView.setSize(((AlbumItem) urls.get(position)).getItems().size());
        holder.imageView.clearImages();
        holder.textViewName.setText(((AlbumItem) urls.get(position)).photoAlbumName);
        // The count text is a format resource filled with the album's selectNum and photoNum, in
        // that order.
        int selectid = ResourceIdUtils.getStringResIDByName(mContext, "transfer_four_select_count");
        holder.textViewCount.setText(convertView
            .getContext()
            .getResources()
            .getString(selectid, ((AlbumItem) urls.get(position)).selectNum, ((AlbumItem) urls.get(position)).photoNum));

        // The checkbox drawable is chosen from isSelected on each bind, so flipping that flag and
        // refreshing the adapter updates the button.
        if (((AlbumItem) urls.get(position)).isSelected) {
            int checked = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_checkbox_on");
            holder.button.setImageResource(checked);
        } else {
            int check = ResourceIdUtils.getDrawableResIDByName(mContext, "transfer_checkbox_off");
            holder.button.setImageResource(check);
        }
        // Only items whose path starts with albumPath are used, and there are at most four, so the
        // branches below handle one, two, three, and four or zero entries; with no match the loop
        // runs zero times and no image is requested for the cleared view.
        List tmpList = getImageUrl(((AlbumItem) urls.get(position)).albumPath, ((AlbumItem) urls.get(position)).getItems());
        // Each request passes the same view and position but different size arguments by count:
        // one image uses 100 and 100, two use 49 and 100 each, three use 49 and 100 for the first
        // and 49 and 49 for the others, and four use 49 and 49 each.
        if (tmpList.size() == 1) {
            ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(0), 100, 100, 1);
        } else if (tmpList.size() == 2) {
            ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(0), 49, 100, 1);
            ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(1), 49, 100, 1);
        } else if (tmpList.size() == 3) {
            ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(0), 49, 100, 1);
            ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(1), 49, 49, 1);
            ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(2), 49, 49, 1);
        } else {
            for (int i = 0; i < tmpList.size(); i++) {
                ImageManager.from(mContext).displayImage(holder.imageView, position, (String) tmpList.get(i), 49, 49, 1);
            }
        }
        int id6 = ResourceIdUtils.getColorResIDByName(mContext, "transfer_pack_backgroud");

        // The tags must be rewritten on every bind because the shared listeners read the position
        // from them; a tag left from an earlier bind would report the wrong item.
        holder.button.setOnClickListener(mButtonListener);
        holder.button.setTag(position);
        holder.layout.setOnClickListener(mListener);
        holder.layout.setBackgroundColor(convertView.getContext().getResources().getColor(id6));
        holder.layout.setTag(position);
        return convertView;
    }

    // Collects at most four entries of the list that lie under the given path
    private List getImageUrl(String path, List list) {
        List tmpList = new ArrayList();

        // Scans in list order and stops at the fourth match. For example, with path /a and items
        // /a/1, /b/2, /a/3 the result is /a/1 and /a/3. Every element must be a String, and path
        // must be non-null for startsWith.
        for (int i = 0; i < list.size(); i++) {
            if (((String) list.get(i)).startsWith(path)) {
                tmpList.add((String) list.get(i));
                if (tmpList.size() == 4) {
                    break;
                }
            }

        }
        return tmpList;

    }

    /**
     * Calls unlock on the context's ImageManager; it is the counterpart of stopLoadImage, which
     * calls lock.
     */
    public void loadImage() {
        ImageManager.from(mContext).unlock();
    }

    public void stopLoadImage() {
        ImageManager.from(mContext).lock();
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; the adapter reference is
     * set once at construction.
     */
    static class ViewHolder {
        FourImageView     imageView;
        TextView      textViewName;
        TextView      textViewCount;
        ImageButton   button;
        RelativeLayout layout;
        final FourImageAdapter adapter;

        ViewHolder(FourImageAdapter fourimageadapter) {
            adapter = fourimageadapter;
        }
    }
}

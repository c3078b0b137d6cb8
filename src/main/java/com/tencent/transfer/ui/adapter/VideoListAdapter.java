/*
 * Backs a list of videos in which every element is a SingleItem whose fileName is a file path.
 * getView builds or reuses a row, looks up layout, view, drawable and colour ids by name through
 * ResourceIdUtils, and fills the name, date and size from the file on disk. The checkbox image
 * follows isSelected, and the thumbnail is requested from the shared ImageManager. Checkbox and
 * row clicks pass the position and item to the IListViewAdapterObsv. loadImage and stopLoadImage
 * unlock and lock that same ImageManager.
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

import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.component.ImageManager;
import com.tencent.transfer.ui.component.OneImageView;
import com.tencent.transfer.ui.component.SingleItem;
import com.tencent.transfer.ui.util.TimeAndSizeUtil;

import java.io.File;
import java.util.List;

/**
 * 视频信息适配器
 */
public class VideoListAdapter extends BaseAdapter {
    private Context mContext = null;

    /**
     * Each element is cast to SingleItem in getView. The list reference is stored as given, so
     * later changes to it show up on the next rebind.
     */
    private List urls = null;

    private LayoutInflater inflater;

    IListViewAdapterObsv mObsv = null;

    public VideoListAdapter(Context context, IListViewAdapterObsv mObsv, List table) {
        super();
        this.mContext = context;
        this.mObsv = mObsv;
        urls = table;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int pos) {
        return urls.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        View tempview = null;
        // A new row resolves its layout and child ids by resource name at runtime and caches the
        // views in a ViewHolder stored as the row's tag. A recycled row reads the holder back from
        // that tag.
        if (convertView == null) {
            int resId = ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_video_list_layout");
            tempview = inflater.inflate(resId, null);

            int videoIconImageId = ResourceIdUtils.getIdResIDByName(mContext, "video_image_view");
            int transferVideoItemNameId = ResourceIdUtils.getIdResIDByName(mContext,
                    "video_name");
            int transferVideoItemTimeId = ResourceIdUtils.getIdResIDByName(mContext,
                    "video_date");
            int transferVideoItemSizeId = ResourceIdUtils.getIdResIDByName(mContext,
                    "video_size");
            int transferVideoCheckButtonId = ResourceIdUtils.getIdResIDByName(mContext, "video_choose_btn");
            int transferVideoLayoutId = ResourceIdUtils.getIdResIDByName(mContext, "video_item_relative_layout");
            holder = new ViewHolder(this);
            holder.imageView = (OneImageView) tempview.findViewById(videoIconImageId);
            holder.textViewName = (TextView) tempview.findViewById(transferVideoItemNameId);
            holder.textViewDate = (TextView) tempview.findViewById(transferVideoItemTimeId);
            holder.textViewSize = (TextView) tempview.findViewById(transferVideoItemSizeId);
            holder.button = (ImageButton) tempview.findViewById(transferVideoCheckButtonId);
            holder.layout = (RelativeLayout) tempview.findViewById(transferVideoLayoutId);
            tempview.setTag(holder);
        } else {
            tempview = convertView;
            holder = (ViewHolder) tempview.getTag();
        }

        // Reset to a 120 by 100 placeholder with the current position before displayImage below is
        // asked for a thumbnail of the same size.
        holder.imageView.fillPlaceholder(120, 100);
        holder.imageView.setPosition(position);

        String fullFileName = ((SingleItem) urls.get(position)).fileName;
        String simpleFileName = FileUtil.getFileNameByPath(fullFileName);
        // File.length and lastModified both return 0 for a missing file, so such a row still binds
        // and shows the formatted zero size and date.
        long fileSize = new File(fullFileName).length();
        long lastModifiedDate = new File(fullFileName).lastModified();
        
        String size = TimeAndSizeUtil.convertMediaByteSizeToString(fileSize);
        String time = TimeAndSizeUtil.convertToDate(lastModifiedDate);
        // The checkbox image is set on every bind because a recycled row still holds the image of
        // the item it showed before.
        if (((SingleItem) urls.get(position)).isSelected) {
            int resOn = ResourceIdUtils.getDrawableResIDByName(mContext,
                    "transfer_checkbox_on");
            holder.button.setImageResource(resOn);
        } else {
            int resOff = ResourceIdUtils.getDrawableResIDByName(mContext,
                    "transfer_checkbox_off");
            holder.button.setImageResource(resOff);
        }

        holder.textViewName.setText(simpleFileName);
        holder.textViewDate.setText(time);
        holder.textViewSize.setText(size);
        
        ImageManager.from(mContext).displayImage(holder.imageView, position,
                ((SingleItem) urls.get(position)).fileName, 120, 100,
                2);

        // The position is written into the tags on every bind, since a reused row may have shown
        // another index. Both shared listeners read the position back from these tags.
        holder.button.setOnClickListener(mButtonListener);
        holder.button.setTag(Integer.valueOf(position));
        holder.layout.setOnClickListener(mListener);
        // The background colour is reset on each bind, looked up by name and read through the
        // row's own context.
        int transferPackBackgroud =  ResourceIdUtils.getColorResIDByName(mContext, "transfer_pack_backgroud");
        int color = tempview.getContext().getResources().getColor(transferPackBackgroud);
        holder.layout.setBackgroundColor(color);
        holder.layout.setTag(Integer.valueOf(position));
        return tempview;
    }

    /**
     * Reads the Integer position tag, fetches the item at that position and forwards both to
     * onClickButton. Nothing happens when no observer was given.
     */
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mObsv != null) {
                mObsv.onClickButton(position, v, getItem(position));
            }
        }
    };

    /**
     * Same lookup as the checkbox listener, but a click anywhere on the row layout goes to onClick
     * instead.
     */
    private final View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mObsv != null) {
                mObsv.onClick(position, v, getItem(position));
            }
        }
    };

    /**
     * 继续加载图片通知
     */
    public void loadImage() {
        // Obtains ImageManager for this context and unlocks it, the counterpart of lock in
        // stopLoadImage.
        ImageManager.from(mContext).unlock();
    }

    /**
     * 暂停加载图片通知
     */
    public void stopLoadImage() {
        ImageManager.from(mContext).lock();
    }
}

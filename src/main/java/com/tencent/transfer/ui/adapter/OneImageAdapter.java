/*
 * Binds SingleItem objects to rows that each show a OneImageView thumbnail, sized with imageLength
 * in both dimensions, and a pair of checked and unchecked overlays. The constructor registers a
 * scroll listener on the given AbsListView. That listener calls lock on the context's ImageManager
 * while the user drags or flings, and it calls unlock through loadImage once scrolling goes idle.
 * Tapping a row reports its tagged position and item to the IListViewAdapterObsv. updateView and
 * updateAllVisibleView refresh only the check overlays of rows already on screen, mapping list
 * positions to child indexes through the first visible position, so selection changes show without
 * rebinding images.
 */
package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.component.ImageManager;
import com.tencent.transfer.ui.component.OneImageView;
import com.tencent.transfer.ui.component.SingleItem;

import java.util.List;

public class OneImageAdapter extends BaseAdapter {

    /**
     * Every element must be a SingleItem; getView, updateView and updateAllVisibleView all cast
     * items to it.
     */
    private List                   urls;

    Context                    mContext;

    private LayoutInflater         inflater;

    /**
     * Passed as both dimensions to the placeholder fill and to every image request.
     */
    private int                    imageLength;

    /**
     * Receives row taps; when it is null, taps are ignored.
     */
    IListViewAdapterObsv           mObsv;

    private final View.OnClickListener        mListener  = new View.OnClickListener() {

                                                              @Override
                                                              @SuppressWarnings("rawtypes")
                                                              public void onClick(View v) {
                                                                  int position = (Integer) v.getTag();
                                                                  if (null != mObsv) {
                                                                      mObsv.onClick(position, v, getItem(position));
                                                                  }
                                                              }

                                                          };

    /**
     * The list this adapter serves; it supplies the visible position range and the child views
     * that the update methods work on.
     */
    private AbsListView            mListView;

    /**
     * Holds the row last bound at position 0.
     */
    private ViewHolder zeroViewHolder;

    public OneImageAdapter(Context context, IListViewAdapterObsv i, List url, AbsListView listview, int length) {
        mContext = context;
        mObsv = i;
        urls = url;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLength = length;
        mListView = listview;
        // Field initialisers run before the constructor body, so onScrollListener is already set
        // here; registering it replaces any scroll listener the list had before.
        mListView.setOnScrollListener(onScrollListener);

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views cached in a ViewHolder only when nothing is
        // recycled; otherwise the holder comes back from the tag.
        if (convertView == null) {
            int one = ResourceIdUtils.getLayoutResIDByName(mContext, "transfer_one_media_list_layout");
            convertView = inflater.inflate(one, null);
            int id1 = ResourceIdUtils.getIdResIDByName(mContext, "one_image_view");
            int id2 = ResourceIdUtils.getIdResIDByName(mContext, "click_layout");
            int id3 = ResourceIdUtils.getIdResIDByName(mContext, "unclick_layout");
            int id4 = ResourceIdUtils.getIdResIDByName(mContext, "one_item_relative_layout");

            holder = new ViewHolder(this);
            holder.imageView = (OneImageView) convertView.findViewById(id1);
            holder.checkImageView = (RelativeLayout) convertView.findViewById(id2);
            holder.unCheckImageView = (RelativeLayout) convertView.findViewById(id3);
            holder.layout = (RelativeLayout) convertView.findViewById(id4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder fill and the position are applied on every bind, before the new image
        // request, because a recycled row still carries the previous item's view state.
        holder.imageView.fillPlaceholder(imageLength, imageLength);
        holder.imageView.setPosition(position);
        boolean isCheck = ((SingleItem) urls.get(position)).isSelected;
        // Overlay visibility follows isSelected: a selected item shows the checked layout and
        // hides the unchecked one, and an unselected item does the reverse.
        holder.setIsCheck(isCheck);

        // The first item's image is loaded whenever its row is bound
        if (urls.size() > 1) {
            // With more than one item, every bind requests the image for its own position; binding
            // position 0 also records that holder in zeroViewHolder.
            if (position == 0) {
                zeroViewHolder = holder;
                ImageManager.from(mContext).displayImage(holder.imageView, position, ((SingleItem) urls.get(position)).fileName, imageLength, imageLength, 1);
            } else if (position == 1) {
                ImageManager.from(mContext).displayImage(holder.imageView, position, ((SingleItem) urls.get(position)).fileName, imageLength, imageLength, 1);
            } else {
                ImageManager.from(mContext).displayImage(holder.imageView, position, ((SingleItem) urls.get(position)).fileName, imageLength, imageLength, 1);
            }
        } else if (position == 0 && parent.getChildCount() == 0) {
            ImageManager.from(mContext).displayImage(holder.imageView, position, ((SingleItem) urls.get(position)).fileName, imageLength, imageLength, 1);

        }

        int four = ResourceIdUtils.getColorResIDByName(mContext, "transfer_pack_backgroud");

        holder.layout.setBackgroundColor(convertView.getContext().getResources().getColor(four));
        // The tag is rewritten on each bind because the shared listener reads the position from
        // it.
        holder.layout.setOnClickListener(mListener);
        holder.layout.setTag(position);

        return convertView;

    }

    /**
     * Called from the scroll listener when scrolling becomes idle; image loading resumes through
     * unlock on the context's ImageManager.
     */
    final void loadImage() {
        int m_start = mListView.getFirstVisiblePosition();
        int m_end = mListView.getLastVisiblePosition();
        if (m_end >= getCount()) {
            m_end = getCount() - 1;
        }
        ImageManager.from(mContext).unlock();
    }

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
                                                        @Override
                                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                        }

                                                        @Override
                                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                            // Dragging and flinging both call lock and only the
                                                            // idle state leads to unlock, so the ImageManager
                                                            // stays locked from the start of a drag until
                                                            // scrolling stops.
                                                            switch (scrollState) {
                                                                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                                                    ImageManager.from(mContext).lock();
                                                                    break;
                                                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                                                    loadImage();
                                                                    break;
                                                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                                                                    ImageManager.from(mContext).lock();
                                                                    break;
                                                            }
                                                        }
                                                    };

    /**
     * Refreshes one row's overlays from its item's isSelected flag. The child index is the
     * position minus the first visible position; for example, first visible 5 and position 7 give
     * child 2. A position above the visible range gives a negative offset and is skipped, and one
     * past the range finds no child and is skipped too.
     */
    public void updateView(int position) {
        int start = mListView.getFirstVisiblePosition();
        if (position - start >= 0) {
            View v = mListView.getChildAt(position - start);
            if (v != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                boolean isCheck = ((SingleItem) urls.get(position)).isSelected;

                holder.setIsCheck(isCheck);
            }
        }
    }

    /**
     * Walks each on-screen row and resets its overlays from the matching item. For example, with
     * first visible 3 and last visible 6 the loop visits children 0 to 3 and items 3 to 6. If the
     * last visible position is below the first, nothing runs.
     */
    public void updateAllVisibleView() {
        int start = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();

        if (end >= start) {

            for (int i = 0; i < end - start + 1; i++) {
                ViewHolder holder;
                View v = mListView.getChildAt(i);
                if (v != null) {
                    holder = (ViewHolder) v.getTag();
                    boolean isCheck = ((SingleItem) urls.get(i + start)).isSelected;
                    holder.setIsCheck(isCheck);
                }

            }
        }
    }

    /**
     * Caches the row's child views; setIsCheck maps a selection flag to the two overlays and is
     * used by getView and both update methods.
     */
    static final class ViewHolder {
        OneImageView     imageView;
        RelativeLayout layout;
        RelativeLayout checkImageView;
        RelativeLayout unCheckImageView;
        final OneImageAdapter adapter;

        void setIsCheck(boolean flag) {
            // INVISIBLE keeps the hidden overlay's space in the layout, so toggling between the
            // two states does not shift the row's contents.
            if (flag) {
                checkImageView.setVisibility(android.view.View.VISIBLE);
                unCheckImageView.setVisibility(android.view.View.INVISIBLE);
            } else {
                checkImageView.setVisibility(android.view.View.INVISIBLE);
                unCheckImageView.setVisibility(android.view.View.VISIBLE);
            }
        }

        ViewHolder(OneImageAdapter oneimageadapter) {
            adapter = oneimageadapter;
        }
    }
}

/*
 * Shows media files in a grid grouped under month headers, with optional checkboxes for
 * multi-select. addPhotos turns a photo list into one flat items list where each header is
 * followed by the photos of its month, and the header's count records how many follow. The
 * view-type, span, binding and selection methods all read that layout. Checked state lives on each
 * PhotoInfo and is changed by the photo checkbox, the header's group button, toggleSelectAll or
 * updatePhoto. A RecyclerView with a GridLayoutManager must be set before this adapter, since
 * attaching installs a span lookup that widens headers to four spans.
 */
package com.tencent.belnonor.file.ui.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util4.CollectionUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.photos.data.MediaUtils;
import com.tencent.belnonor.file.ui.photos.data.PhotoInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 媒体文件列表适配器
 *
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat display list in which each header item is followed directly by its count photo items,
     * in the order addPhotos appended them; indexes here are adapter positions.
     */
    private List<PhotoListItem> items = new ArrayList<>();
    /**
     * Used only as the Glide request context when binding photo thumbnails.
     */
    private Context context;

    // 选择模式
    private boolean selectionMode;

    // 全选状态
    private boolean allSelected;

    /**
     * 构造方法
     *
     * @param context       上下文
     * @param selectionMode 是否为选择模式
     */
    public PhotoGridAdapter(Context context, boolean selectionMode) {
        // selectionMode is fixed here and only decides whether photo checkboxes are shown; nothing
        // else in the adapter changes it.
        this.context = context;
        this.selectionMode = selectionMode;
    }

    /**
     * 全选状态
     *
     * @return true or false
     */
    public boolean isAllSelected() {
        // Counts only photo items, so headers never affect the result; with no photos both counts
        // are 0 and the method returns true.
        int selected = 0;
        int total = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == PhotoListItem.TYPE_PHOTO) {
                total++;
                if (items.get(i).photo.isChecked()) {
                    selected++;
                }
            }
        }

        return selected == total;
    }

    /**
     * 切换全选状态
     */
    public void toggleSelectAll() {
        // 取反
        allSelected = !isAllSelected();
        // allSelected is taken from the photos' current checked state, not from its own previous
        // value.
        for (int i = 0; i < items.size(); i++) {
            // If 3 of 5 photos are checked, isAllSelected is false, so all five become checked; a
            // second call then unchecks all of them.
            if (items.get(i).type == PhotoListItem.TYPE_PHOTO) {
                items.get(i).photo.setChecked(allSelected);
            }
        }
        // Redraws everything so header button texts and all checkboxes show the new state; no
        // OnCheckedListener call is made here.
        notifyDataSetChanged();
    }

    /**
     * 获取待展示列表
     *
     * @return list
     */
    public List<PhotoListItem> getItems() {
        // Returns the adapter's own list, not a copy; edits through it change what is shown but
        // send no notify call.
        return items;
    }

    /**
     * 获取已选媒体文件列表
     *
     * @return list
     */
    public List<PhotoListItem> getSelectedPhotos() {
        // Collects checked photo items in display order, leaving out headers; the result is a new
        // list, so changing it does not touch the adapter.
        List<PhotoListItem> checkedItems = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            PhotoListItem item = items.get(i);
            if (item.type == PhotoListItem.TYPE_PHOTO && item.photo.isChecked()) {
                checkedItems.add(item);
            }
        }

        return checkedItems;
    }

    /**
     * 添加图片到列表中
     *
     * @param photos 图片列表
     */
    public void addPhotos(List<PhotoInfo> photos) {
        // listItem holds the header of the group being filled; it is null only until the first
        // photo, which opens a new group. No notify call is made, so the caller must notify after
        // adding.
        PhotoListItem listItem = null;
        // 按照拍摄年月构建列表
        for (int i = 0; i < photos.size(); i++) {
            // 遍历第一条数据，按照年月插入一条标题并插入一条照片
            if (i == 0) {
                // Each call starts a new header for its first photo, and later headers appear only
                // when the month changes, so same-month photos should be adjacent in the input.
                // For months A, A, B the result is header A (count 2), photo, photo, header B
                // (count 1), photo.
                String date = formatMonthTitle(photos.get(0));
                listItem = new PhotoListItem(PhotoListItem.TYPE_HEADER, date);
                items.add(listItem);

                PhotoListItem photoItem = new PhotoListItem(PhotoListItem.TYPE_PHOTO, photos.get(i));
                items.add(photoItem);
                continue;
            }

            String date = formatMonthTitle(photos.get(i));
            // 拍摄年月发生改变时，需要在节点插入一条新的标题，并调整计数器
            if (!date.equals(listItem.title)) {
                // 插入一条新标题
                listItem = new PhotoListItem(PhotoListItem.TYPE_HEADER, date);
                items.add(listItem);

                PhotoListItem photoItem = new PhotoListItem(PhotoListItem.TYPE_PHOTO, photos.get(i));
                items.add(photoItem);
            } else {
                // The header already counts the photo added with it (count starts at 1), so count
                // is raised only for later photos of the same month.
                listItem.count++;
                // 插入一条照片
                PhotoListItem photoItem = new PhotoListItem(PhotoListItem.TYPE_PHOTO, photos.get(i));
                items.add(photoItem);
            }
        }
    }

    /**
     * 格式化标题文本
     *
     * @param photoInfo info
     * @return data string
     */
    private String formatMonthTitle(PhotoInfo photoInfo) {
        // Multiplying by 1000 treats getModifyTime as seconds since the epoch and gives the
        // milliseconds Date expects.
        long createTime = photoInfo.getModifyTime() * 1000L;
        // 获取拍摄时间的年月
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(createTime));

        // Calendar.getInstance uses the device's default time zone, so photos near a month
        // boundary group by local time; MONTH is zero-based, hence the +1 giving 1 to 12.
        return calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
    }

    /**
     * 同步指定照片的选中状态
     *
     * @param photoInfo 照片信息
     */
    public void updatePhoto(PhotoInfo photoInfo) {
        // Matches by local path and does not stop at the first hit, so every item with that path
        // takes the new checked state.
        for (int i = 0; i < items.size(); i++) {
            PhotoListItem item = items.get(i);
            if (item.type == PhotoListItem.TYPE_PHOTO) {
                // The payload 0 passed to notifyItemChanged routes the refresh through the payload
                // overload of onBindViewHolder, which only resets the checkbox instead of
                // reloading the image.
                if (item.photo.getLocalPath().equals(photoInfo.getLocalPath())) {
                    // 执行数据变更
                    item.photo.setChecked(photoInfo.isChecked());
                    // 通知指定位置列表项更新
                    notifyItemChanged(i, 0);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it is TYPE_HEADER or TYPE_PHOTO; anything that
        // is not a header gets the photo layout.
        if (viewType == PhotoListItem.TYPE_HEADER) {
            View menuView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_header, parent, false);

            return new PhotoGridAdapter.HeaderViewHolder(menuView);
        }

        View menuView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new PhotoGridAdapter.PhotoViewHolder(menuView);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type mirrors each item's type field, which lets onCreateViewHolder pick the
        // layout and onBindViewHolder cast the holder.
        if (isHeaderPosition(position)) {
            return PhotoListItem.TYPE_HEADER;
        }
        return PhotoListItem.TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 判定指定位置的列表项是否为标题
     *
     * @param position 位置
     * @return true or false
     */
    public boolean isHeaderPosition(int position) {
        // Throws for a position outside the list, as List.get does, so callers pass adapter
        // positions only.
        PhotoListItem item = items.get(position);
        return item.type == PhotoListItem.TYPE_HEADER;
    }


    /**
     * 判定媒体文件分组是否全选
     *
     * @param headerPosition 组标题位置
     * @param header         组标题
     * @return true or false
     */
    private boolean isGroupAllSelected(int headerPosition, PhotoListItem header) {
        int selected = 0;
        // Scans the count items right after the header; a header at 4 with count 3 checks
        // positions 5, 6 and 7. Since count is at least 1, a group is never empty.
        for (int i = headerPosition + 1; i < headerPosition + header.count + 1; i++) {
            if (items.get(i).type == PhotoListItem.TYPE_PHOTO && items.get(i).photo.isChecked()) {
                selected++;
            }
        }
        return selected == header.count;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == PhotoListItem.TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleText.setText(items.get(position).title);

            // Group selection is recomputed at every bind, so the button text stays correct after
            // any notifyDataSetChanged.
            boolean allSelected = isGroupAllSelected(position, items.get(position));
            // 按钮文本状态切换
            headerViewHolder.selectButton.setText(allSelected ? "取消选择" : "选择");

            // 选择按钮控制某一个分组多选效果
            headerViewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured from the bind, since
                    // items can shift after the view was bound.
                    int adapterPosition = holder.getAdapterPosition();
                    PhotoListItem header = items.get(adapterPosition);
                    // If every photo in the group is checked the click unchecks them all,
                    // otherwise it checks them all, matching the button text.
                    header.setChecked(!isGroupAllSelected(adapterPosition, header));

                    for (int i = adapterPosition + 1; i < adapterPosition + header.count + 1; i++) {
                        if (items.get(i).type == PhotoListItem.TYPE_PHOTO) {
                            items.get(i).photo.setChecked(header.isChecked());
                        }
                    }

                    // A full refresh is used because both this header's text and the checkboxes of
                    // its photos change.
                    notifyDataSetChanged();

                    if (checkedListener != null) {
                        checkedListener.onChecked();
                    }
                }
            });

        } else {
            PhotoGridAdapter.PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            PhotoInfo photoInfo = items.get(position).photo;

            // The placeholder shows while Glide loads the image from the local path.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.photo_placeholder);
            // The transition name set next is built from the adapter position, so position 7 gives
            // "7_image" and the name changes if the item moves.
            Glide.with(context).load(photoInfo.getLocalPath()).apply(options).into(photoViewHolder.photoImage);
            // 设置转场动画名称
            ViewCompat.setTransitionName(photoViewHolder.photoImage, String.valueOf(position) + "_image");

            // Checkboxes are hidden outside selection mode, but their checked state is still
            // bound.
            photoViewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            photoViewHolder.checkBox.setChecked(photoInfo.isChecked());
            photoViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the PhotoInfo of the item now at this holder's position; the full
                    // refresh afterwards also updates the group header's button text.
                    PhotoListItem photoListItem = items.get(photoViewHolder.getAdapterPosition());
                    PhotoInfo checkedPhoto = photoListItem.photo;
                    checkedPhoto.setChecked(!checkedPhoto.isChecked());

                    if (checkedListener != null) {
                        checkedListener.onChecked();
                    }
                    notifyDataSetChanged();
                }
            });

            // 单击照片之后
            photoViewHolder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The whole list item, not just its PhotoInfo, is handed to the listener
                        // together with the holder, whose photoImage carries the transition name.
                        itemClickListener.onClick(photoViewHolder, items.get(photoViewHolder.getAdapterPosition()));
                    }
                }
            });

            // The duration strip is shown only for videos and hidden otherwise; both branches are
            // needed because recycled holders keep the visibility of their last bind.
            if (photoInfo.isVideo()) {
                photoViewHolder.dateContainer.setVisibility(View.VISIBLE);
                // MediaUtils.formatDuration receives the duration divided by 1000 with the
                // remainder truncated, so 65,500 becomes 65.
                String durationString = MediaUtils.formatDuration(photoInfo.getDuration() / 1000L);
                photoViewHolder.dateText.setText(durationString);
            } else {
                photoViewHolder.dateContainer.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The RecyclerView must already have a GridLayoutManager when setAdapter runs, since the
        // layout manager is cast and used here at once.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take 4 spans and photos 1, so a header fills a whole row when the grid
                // has 4 columns.
                if (isHeaderPosition(position)) {
                    return 4;
                }
                return 1;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // 假如payloads不为空，并且更新类型不是标题类型
        // 则只刷新选中状态，不执行全局更新
        if (!CollectionUtils.isCollectionEmpty(payloads) && !isHeaderPosition(position)) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            PhotoInfo photoInfo = this.items.get(position).photo;
            photoViewHolder.checkBox.setChecked(photoInfo.isChecked());
        } else {
            // 全局更新，保证列表一致性
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView selectButton;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.header_title);
            selectButton = itemView.findViewById(R.id.header_select);
        }
    }

    /**
     * dateText and dateContainer show a video's duration, not a date; onBindViewHolder fills or
     * hides them.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView photoImage;
        public TextView dateText;
        public LinearLayout dateContainer;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.photo_check);
            photoImage = itemView.findViewById(R.id.photo_image);
            dateText = itemView.findViewById(R.id.photo_video_duration);
            dateContainer = itemView.findViewById(R.id.photo_video_info);
        }
    }

    /**
     * Optional; when null, taps on photos are ignored.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public interface OnItemClickListener {
        void onClick(PhotoViewHolder holder, PhotoListItem photoInfo);
    }

    /**
     * Optional; called after a checkbox or group button changes selection, but not after
     * toggleSelectAll or updatePhoto.
     */
    private OnCheckedListener checkedListener;

    public void setOnCheckedListener(OnCheckedListener l) {
        this.checkedListener = l;
    }

    public interface OnCheckedListener {
        void onChecked();
    }
}

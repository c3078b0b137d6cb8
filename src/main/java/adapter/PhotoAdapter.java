package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.belnonor.R;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.GridConfig;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.PhotoPreloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import callback.ItemLongClickListener;
import gridadapter.ItemBinder;
import holder.ImageViewHolder;
import holder.TipViewHolder;
import item.PhotoItem;
import listener.FragmentHost;
import model.ImageItem;

/**
 * A photo grid of cloud photos: a tip row (type 0) over one cell per photo (type 1). While it
 * edits, a tap on a cell's check mark selects the photo; the item binder of the current mode says
 * which photos it takes and dresses their cells.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ListPreloader.PreloadModelProvider<PhotoItem>, ListPreloader.PreloadSizeProvider<PhotoItem> {
    private final Activity activity;
    private final int cellSize;
    private final List<PhotoItem> items = new ArrayList<>();
    private final Map<ViewMode, ItemBinder> binders = new EnumMap<>(ViewMode.class);

    public ViewMode mode = ViewMode.NONE;
    private boolean editMode;
    private boolean released;
    private AdapterListener.SelectChangeListener selectChangeListener;
    private AdapterListener.ScrollToTopListener scrollToTopListener;
    private AdapterListener.AdapterEventListener adapterEventListener;
    private FragmentHost onItemClickListener;
    private ItemLongClickListener onItemLongClickListener;

    public PhotoAdapter(Activity activity, PhotoPreloader<PhotoItem> preloader) {
        this.activity = activity;
        this.cellSize = GridConfig.getInstance(activity).getItemHeight();
    }

    public void setSelectChangeListener(AdapterListener.SelectChangeListener listener) {
        selectChangeListener = listener;
    }

    public void setScrollToTopListener(AdapterListener.ScrollToTopListener listener) {
        scrollToTopListener = listener;
    }

    public void setAdapterEventListener(AdapterListener.AdapterEventListener listener) {
        adapterEventListener = listener;
    }

    public void setOnItemClickListener(FragmentHost listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setItemBinder(ViewMode viewMode, ItemBinder binder) {
        binders.put(viewMode, binder);
    }

    /** "init" replaces the photos with the event's, "add" appends them; then the list hears the tag. */
    @SuppressWarnings("unchecked")
    public void handleEvent(AdapterEvent event) {
        if (event == null || released) {
            return;
        }
        ArrayList<ImageItem> data = event.data instanceof ArrayList ? (ArrayList<ImageItem>) event.data : new ArrayList<ImageItem>();
        if ("init".equals(event.tag)) {
            items.clear();
        }
        if (items.isEmpty() && !data.isEmpty()) {
            PhotoItem tip = new PhotoItem(PhotoItem.TYPE_HEADER, null, null);
            tip.stats = new PhotoItem.Stats();
            items.add(tip);
        }
        for (ImageItem image : data) {
            PhotoItem photo = new PhotoItem(PhotoItem.TYPE_PHOTO, image.info, null);
            photo.image = image;
            items.add(photo);
        }
        updateStats();
        notifyDataSetChanged();
        if (adapterEventListener != null) {
            adapterEventListener.onDataLoaded(event.tag);
        }
    }

    private void updateStats() {
        for (PhotoItem item : items) {
            if (item.stats == null) {
                continue;
            }
            item.stats.total = getDataCount();
            for (ViewMode viewMode : ViewMode.values()) {
                int count = 0;
                for (PhotoItem photo : items) {
                    if (photo.itemType == PhotoItem.TYPE_PHOTO && accepts(photo, viewMode)) {
                        count++;
                    }
                }
                item.stats.setCount(viewMode, count);
            }
        }
    }

    private boolean accepts(PhotoItem item, ViewMode viewMode) {
        ItemBinder binder = binders.get(viewMode);
        return binder == null || binder.accept(item, viewMode);
    }

    public PhotoItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<PhotoItem> getPhotoItems() {
        return new ArrayList<>(items);
    }

    public ArrayList<ImageItem> getImageItems() {
        ArrayList<ImageItem> images = new ArrayList<>();
        for (PhotoItem item : items) {
            if (item.image instanceof ImageItem) {
                images.add((ImageItem) item.image);
            }
        }
        return images;
    }

    /** The row of the photo with this id, or -1. */
    public int getPosition(String imageId) {
        for (int i = 0; i < items.size(); i++) {
            PhotoItem item = items.get(i);
            if (item.info != null && TextUtils.equals(item.info.getImageId(), imageId)) {
                return i;
            }
        }
        return -1;
    }

    /** The place of the photo with this id among the photos, or -1. */
    public int indexOfImage(String imageId) {
        List<ImageItem> images = getImageItems();
        for (int i = 0; i < images.size(); i++) {
            if (TextUtils.equals(images.get(i).getImageId(), imageId)) {
                return i;
            }
        }
        return -1;
    }

    public int getDataCount() {
        return getImageItems().size();
    }

    public boolean hasData() {
        return !items.isEmpty();
    }

    public void clear() {
        items.clear();
    }

    public void release() {
        released = true;
        items.clear();
        binders.clear();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (scrollToTopListener != null) {
            scrollToTopListener.onStopScroll();
        }
        notifyDataSetChanged();
    }

    public void setMode(ViewMode viewMode) {
        mode = viewMode;
        notifyDataSetChanged();
    }

    /** Selects or unselects the photo of the row, when the mode takes it. */
    public void toggleItem(int position) {
        PhotoItem item = getItem(position);
        if (item == null || item.itemType != PhotoItem.TYPE_PHOTO || !accepts(item, mode)) {
            return;
        }
        item.selected = !item.selected;
        notifyItemChanged(position);
        onSelectionChanged();
    }

    /** Unselects all when all are selected, else selects every photo the mode takes. */
    public void toggleAll() {
        boolean select = !isAllSelected();
        for (PhotoItem item : items) {
            if (item.itemType == PhotoItem.TYPE_PHOTO && accepts(item, mode)) {
                item.selected = select;
            }
        }
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public void resetSelection() {
        for (PhotoItem item : items) {
            item.selected = false;
        }
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public boolean isAllSelected() {
        int selectable = 0;
        for (PhotoItem item : items) {
            if (item.itemType == PhotoItem.TYPE_PHOTO && accepts(item, mode)) {
                selectable++;
            }
        }
        return selectable > 0 && getSelectedItems().size() == selectable;
    }

    public ArrayList<AbsImageInfo> getSelectedItems() {
        ArrayList<AbsImageInfo> selected = new ArrayList<>();
        for (PhotoItem item : items) {
            if (item.selected && item.info != null) {
                selected.add(item.info);
            }
        }
        return selected;
    }

    private void onSelectionChanged() {
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChanged(isAllSelected(), getSelectedItems().size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (viewType == PhotoItem.TYPE_PHOTO) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.LTGRAY);
            cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView mask = new TextView(parent.getContext());
            mask.setGravity(Gravity.CENTER);
            mask.setTextColor(Color.WHITE);
            mask.setBackgroundColor(0x99000000);
            mask.setVisibility(View.GONE);
            cell.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView check = new TextView(parent.getContext());
            check.setId(R.id.item_check);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            check.setVisibility(View.GONE);
            int checkSize = Math.max(cellSize / 4, 48);
            cell.addView(check, new FrameLayout.LayoutParams(checkSize, checkSize, Gravity.TOP | Gravity.END));
            holder = new ImageViewHolder(cell, imageView, check, mask);
            check.setOnClickListener(clickOn(holder));
        } else {
            TextView tip = new TextView(parent.getContext());
            tip.setId(R.id.item_action);
            tip.setTextColor(Color.DKGRAY);
            int padding = Math.max(cellSize / 8, 8);
            tip.setPadding(padding, padding, padding, padding);
            tip.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TipViewHolder(tip);
        }
        holder.itemView.setOnClickListener(clickOn(holder));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || onItemLongClickListener == null) {
                    return false;
                }
                onItemLongClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        return holder;
    }

    private View.OnClickListener clickOn(final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder cell = (ImageViewHolder) holder;
            cell.setChecked(editMode, item.selected);
            if (!released && !activity.isFinishing()) {
                getPreloadRequestBuilder(item).into(cell.imageView);
            }
        }
        ItemBinder binder = binders.get(mode);
        if (binder != null) {
            binder.bind(item, mode, holder);
        }
    }

    @NonNull
    @Override
    public List<PhotoItem> getPreloadItems(int position) {
        PhotoItem item = getItem(position);
        return item == null || item.info == null ? Collections.<PhotoItem>emptyList() : Collections.singletonList(item);
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull PhotoItem item) {
        return Glide.with(activity).load(new File(item.info.getThumbPath()))
                .signature(item.info.getCacheKey()).override(cellSize, cellSize).centerCrop();
    }

    @Override
    public int[] getPreloadSize(@NonNull PhotoItem item, int adapterPosition, int perItemPosition) {
        return new int[]{cellSize, cellSize};
    }
}

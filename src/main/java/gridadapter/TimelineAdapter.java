package gridadapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.GridConfig;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.PhotoPreloader;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.ItemViewHolder;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.SelectManager;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.SelectSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adapter.ViewMode;
import callback.FragmentHost;
import item.PhotoItem;
import model.PhotoLoadRequest;
import model.PhotoModel;

/**
 * The photo grid of the select screen: the photos grouped under a header per day (view type 0)
 * and one cell per photo (view type 1). Tapping a photo toggles it, tapping a header toggles the
 * whole day. The selection is the select session's (SelectSession.selectedImages, kept alike in
 * SelectManager.selectedItems for the screen's title).
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ListPreloader.PreloadModelProvider<PhotoModel>, ListPreloader.PreloadSizeProvider<PhotoModel> {
    private static final int SELECTED_TINT = 0x803F7FFF;

    private final Activity activity;
    private final boolean allowSelectUploaded;
    private final boolean allowUploading;
    private final int cellSize;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final Map<ViewMode, ItemBinder> itemBinders = new EnumMap<>(ViewMode.class);
    private final List<PhotoItem> items = new ArrayList<>();

    private ViewMode viewMode = ViewMode.NONE;
    private AdapterCallbacks.DataChangeListener dataChangeListener;
    private AdapterCallbacks.SelectionListener selectionListener;
    private FragmentHost fragmentHost;
    private boolean released;

    public TimelineAdapter(Activity activity, PhotoPreloader<PhotoModel> imageLoader, boolean allowSelectUploaded,
            boolean allowUploading) {
        this.activity = activity;
        this.allowSelectUploaded = allowSelectUploaded;
        this.allowUploading = allowUploading;
        this.cellSize = GridConfig.getInstance(activity).getItemHeight();
    }

    public void setDataChangeListener(AdapterCallbacks.DataChangeListener listener) {
        dataChangeListener = listener;
    }

    public void setSelectionListener(AdapterCallbacks.SelectionListener listener) {
        selectionListener = listener;
    }

    public void setFragmentHost(FragmentHost host) {
        fragmentHost = host;
    }

    public void setItemBinder(ViewMode mode, ItemBinder binder) {
        itemBinders.put(mode, binder);
    }

    /** Shows the request's photos, a header before the first photo of each day. */
    public void loadData(PhotoLoadRequest<AbsImageInfo> request) {
        if (released) {
            if (selectionListener != null) {
                selectionListener.onLoadCancelled();
            }
            return;
        }
        if (selectionListener != null) {
            selectionListener.onLoadStarted(request.option);
        }
        items.clear();
        String day = null;
        if (request.images != null) {
            for (AbsImageInfo info : request.images) {
                String infoDay = dayFormat.format(new Date(info.dateTaken > 0 ? info.dateTaken : info.addedTime));
                if (!infoDay.equals(day)) {
                    day = infoDay;
                    items.add(new PhotoItem(PhotoItem.TYPE_HEADER, null, day));
                }
                items.add(new PhotoItem(PhotoItem.TYPE_PHOTO, info, day));
            }
        }
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(items);
        }
        if (selectionListener != null) {
            if (getSelectAllState() != 2) {
                selectionListener.onShowChooseAll();
            }
            selectionListener.onDataLoaded(request.option);
        }
    }

    public PhotoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    /** Position of the photo with this id, -1 when it is not shown. */
    public int findPosition(String id) {
        for (int i = 0; i < items.size(); i++) {
            AbsImageInfo info = items.get(i).info;
            if (info != null && id != null && (id.equals(info.getId()) || id.equals(info.getImageId()))) {
                return i;
            }
        }
        return -1;
    }

    /** Toggles the photo at position, or, on a header, selects its day (or clears it when all of it is selected). */
    public void toggleSelection(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        PhotoItem item = items.get(position);
        if (item.itemType == PhotoItem.TYPE_PHOTO) {
            if (isSelectable(item)) {
                setSelected(item.info, !isSelected(item.info));
                notifyItemChanged(position);
            }
            return;
        }
        List<PhotoItem> day = new ArrayList<>();
        boolean allSelected = true;
        for (int i = position + 1; i < items.size() && items.get(i).itemType == PhotoItem.TYPE_PHOTO; i++) {
            PhotoItem photo = items.get(i);
            if (isSelectable(photo)) {
                day.add(photo);
                allSelected &= isSelected(photo.info);
            }
        }
        for (PhotoItem photo : day) {
            setSelected(photo.info, !allSelected);
        }
        notifyItemRangeChanged(position, day.size() + 1);
    }

    public void selectAll(boolean select) {
        for (PhotoItem item : items) {
            if (item.itemType == PhotoItem.TYPE_PHOTO && isSelectable(item)) {
                setSelected(item.info, select);
            }
        }
        notifyDataSetChanged();
    }

    /** 0: some selectable photo is not selected; 1: all selectable photos are; 2: none is selectable. */
    public int getSelectAllState() {
        boolean any = false;
        for (PhotoItem item : items) {
            if (item.itemType == PhotoItem.TYPE_PHOTO && isSelectable(item)) {
                any = true;
                if (!isSelected(item.info)) {
                    return 0;
                }
            }
        }
        return any ? 1 : 2;
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public void release() {
        released = true;
        dataChangeListener = null;
        selectionListener = null;
        fragmentHost = null;
    }

    /** The view mode's item binder decides; without one, the upload state and the two allow flags do. */
    private boolean isSelectable(PhotoItem item) {
        ItemBinder binder = itemBinders.get(viewMode);
        if (binder != null) {
            return binder.accept(item, viewMode);
        }
        if (item.info == null || item.info.uploadState == UploadState.NOT_UPLOAD.toInt()) {
            return item.info != null;
        }
        return item.info.uploadState == UploadState.UPLOADED.toInt() ? allowSelectUploaded : allowUploading;
    }

    private static boolean isSelected(AbsImageInfo info) {
        return SelectSession.selectedImages != null && SelectSession.selectedImages.contains(info);
    }

    private static void setSelected(AbsImageInfo info, boolean selected) {
        if (SelectSession.selectedImages == null) {
            return;
        }
        if (SelectManager.selectedItems == null) {
            SelectManager.selectedItems = new LinkedHashSet<>();
        }
        if (selected) {
            if (!SelectSession.selectedImages.contains(info)) {
                SelectSession.selectedImages.add(info);
            }
            SelectManager.selectedItems.add(info);
        } else {
            SelectSession.selectedImages.remove(info);
            SelectManager.selectedItems.remove(info);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (viewType == PhotoItem.TYPE_PHOTO) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
            holder = new ItemViewHolder(imageView, imageView);
        } else {
            TextView header = new TextView(parent.getContext());
            header.setTextColor(Color.DKGRAY);
            int padding = cellSize / 8;
            header.setPadding(padding, padding, padding, padding);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new RecyclerView.ViewHolder(header) {
            };
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && selectionListener != null) {
                    selectionListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        if (!(holder instanceof ItemViewHolder)) {
            ((TextView) holder.itemView).setText(item.title);
            return;
        }
        ImageView imageView = ((ItemViewHolder) holder).imageView;
        if (isSelected(item.info)) {
            imageView.setColorFilter(SELECTED_TINT);
        } else {
            imageView.clearColorFilter();
        }
        imageView.setAlpha(isSelectable(item) ? 1f : 0.5f);
        if (fragmentHost != null && fragmentHost.isFragmentReady()) {
            getPreloadRequestBuilder(new PhotoModel(item.info, cellSize, cellSize)).into(imageView);
        }
        ItemBinder binder = itemBinders.get(viewMode);
        if (binder != null) {
            binder.bind(item, viewMode, holder);
        }
    }

    @NonNull
    @Override
    public List<PhotoModel> getPreloadItems(int position) {
        if (position < 0 || position >= items.size() || items.get(position).info == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new PhotoModel(items.get(position).info, cellSize, cellSize));
    }

    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull PhotoModel model) {
        return Glide.with(activity).load(new File(model.info.getThumbPath()))
                .signature(model.info.getCacheKey()).override(model.width, model.height).centerCrop();
    }

    @Override
    public int[] getPreloadSize(@NonNull PhotoModel model, int adapterPosition, int perItemPosition) {
        return new int[]{model.width, model.height};
    }
}

/*
 * Shows the transfer station's cloud images in a grid RecyclerView and switches the list between a
 * browsing mode and a selection (edit) mode. onViewCreated reads edit_type from the arguments, and
 * setupViews builds a PhotoAdapter with one ItemBinder for ViewMode.NORMAL and one for
 * ViewMode.NONE. setupViews also registers with EventBus, makes this fragment the
 * CloudImageManager callback, requests a load and applies the initial editor mode. Loaded data
 * comes back through onDataReady, onDataLoaded, onResultTip and onErrorCode, which feed the
 * adapter and pick a screen state in setViewState. Click, long-press, back-key and bottom-bar
 * handlers all share editType and the adapter's edit mode, and onDestroyView undoes the
 * registration and the callback.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.ui.CloudShellPhotoViewActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.TransferStationActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragment;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.GridConfig;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.NCGridLayoutManager;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.SpaceItemDecoration;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.PhotoPreloader;
import com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.tips.TipsManager;

import com.tencent.belnonor.R;

import callback.SelectionCallback;

import model.ImageItem;

import adapter.AdapterListener;
import adapter.AdapterEvent;
import gridadapter.ItemBinder;
import adapter.PhotoAdapter;
import adapter.ViewMode;

import com.tencent.gallerymanager.gtssdk.internal.ui.base.ActivityCallback;
import listener.FragmentHost;
import callback.ItemLongClickListener;

import holder.ImageViewHolder;
import holder.TipViewHolder;

import item.PhotoItem;

import util.ListUtils;
import app.report2.SoftUseUploadController;
import util.ToastUtils;
import util.ActionLauncher;
import com.tencent.gallerymanager.gtssdk.internal.util.DisplayUtil;

import com.bumptech.glide.Glide;

import manager.CloudImageManager;

import event.MessageEvent;

import operation.OperationHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 中转站列表
 */
public class TransferPhotoFragment extends BaseFragment implements View.OnClickListener, SelectionCallback<ImageItem>, AdapterListener.AdapterEventListener {
    private static final String TAG = "TransferPhotoFragment";
    // 列表布局管理器
    private NCGridLayoutManager gridLayoutManager;
    // 列表相关
    private RecyclerView recyclerView;
    /**
     * Holds the rows, selection state and view mode; it is only created in setupViews, which is
     * why most handlers check it for null first.
     */
    private PhotoAdapter adapter;
    // 错误显示图片
    ImageView errorImage;
    // 空显示图片
    ImageView emptyImage;
    // 提示文字
    TextView tipTitle;
    TextView tipSubtitle;
    /**
     * Visible only in the empty state, where setViewState registers this fragment as its click
     * listener so onClick can open the add page.
     */
    private TextView actionButton;

    // 全选按钮
    private TextView selectAllButton;
    /**
     * Starts at 5, the type that clears selection and leaves edit mode. setEditorMode overwrites
     * it on every call it accepts.
     */
    private int editType = 5;

    // 编辑模式回调
    private ActivityCallback editorHost;

    // 父容器
    private BaseFragmentTintBarActivity tintBarActivity;

    // 列表单击事件类
    private FragmentHost itemClickListener = new FragmentHost() {
        @Override
        public synchronized void onItemClick(View view, int position) {
            // What a tap does depends on the adapter's edit mode and on the row's view type; type
            // 1 rows are images, and other rows only react in browse mode to their item_action
            // view.
            if (adapter != null) {
                if (adapter.isEditMode()) {
                    // In edit mode only image rows react: a tap on the check box toggles selection
                    // in place, and a tap anywhere else opens a selectable preview.
                    if (1 == adapter.getItemViewType(position)) {
                        if (view.getId() == R.id.item_check) {
                            toggleItemSelection(position);
                        } else {
                            String shellId = adapter.getItem(position).image.getShellId();
                            // Only items whose itemType is 1 are collected, so the preview pages
                            // through images and skips tip and header rows.
                            ArrayList<PhotoItem> shellinfos = new ArrayList<>();
                            for (PhotoItem photo : adapter.getPhotoItems()) {
                                if (photo.itemType == 1)
                                    shellinfos.add(photo);
                            }
                            // Both flags are true unless the adapter is in UPLOAD mode; selection
                            // changes made in the preview come back through onItemSelectChanged
                            // and are mapped to list positions by image id.
                            SelectCommonPhotoViewActivity.startActivityShellsWithCallBack(tintBarActivity, shellId, adapter.mode != ViewMode.UPLOAD, adapter.mode != ViewMode.UPLOAD, 80, shellinfos, new SelectCommonPhotoViewActivity.SelectCallback() {
                                @Override
                                public void onItemSelectChanged(AbsImageInfo AbsImageInfo, boolean isSelected) {
                                    // getPosition may return -1 for an image no longer listed;
                                    // toggleItemSelection ignores negative positions.
                                    toggleItemSelection(adapter.getPosition(AbsImageInfo.getImageId()));
                                }
                            });
                        }
                    }
                } else {
                    if (adapter != null) {
                        if (1 == adapter.getItemViewType(position)) {
                            // Outside edit mode an image tap opens the shell viewer with every
                            // image item; any exception from the launch is only printed, so the
                            // list stays as it was.
                            try {
                                String shellId = adapter.getItem(position).image.getShellId();
                                ArrayList<ImageItem> info = adapter.getImageItems();
                                CloudShellPhotoViewActivity.startActivityWithShells(tintBarActivity, shellId, null, info, 80);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On a non-image row only the item_action view reacts. Row 0 is
                            // rebound first, then setEditorMode gets type 3, which falls to its
                            // default branch, so it only records editType and notifies the host
                            // without switching the adapter into edit mode.
                            if (view.getId() == R.id.item_action) {
                                if (position == 0)
                                    adapter.notifyItemChanged(0);
                                setEditorMode(position, 3);
                                toggleItemSelection(position);
                            }
                        }
                    }
                }
            }
        }
    };

    // 列表长按事件类
    private ItemLongClickListener itemLongClickListener = new ItemLongClickListener() {

        @Override
        public synchronized void onItemLongClick(View view, int position) {
            if (adapter != null) {
                // Vibrates for 50 ms on every long press before deciding what to do.
                DisplayUtil.vibrate(50L);
                // In edit mode a long press toggles the row. Otherwise it enters edit mode 15 with
                // the pressed row preselected; setEditorMode shows a toast and does nothing when
                // the list is empty.
                if (adapter.isEditMode()) {
                    toggleItemSelection(position);
                } else {
                    setEditorMode(position, 15);
                }
            }
        }
    };

    /* ---------------------------------- basic logic --------------------------------------------*/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a BaseFragmentTintBarActivity or this cast throws; setupViews later
        // finds select_all and action_desc through it.
        tintBarActivity = (BaseFragmentTintBarActivity) getActivity();

        // Falls back to 5 (browse, no selection) when there are no arguments or they lack
        // edit_type.
        int type = 5;
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("edit_type", 5);
        }
        // editorHost stays null when the activity does not implement ActivityCallback, and every
        // host notification in this class is then skipped.
        if (getActivity() instanceof ActivityCallback)
            editorHost = (ActivityCallback) getActivity();
        // Must run after tintBarActivity is set, because setupViews looks up the select_all button
        // on the activity.
        setupViews(view, type);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Halts any fling still running while the fragment is paused.
        if (recyclerView != null)
            recyclerView.stopScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tear-down mirrors setupViews: the adapter is released, the EventBus registration is
        // removed, the manager is stopped and its callback cleared, so later load results no
        // longer reach this fragment.
        if (adapter != null)
            adapter.release();
        if (recyclerView != null)
            recyclerView.stopScroll();
        EventBus.getDefault().unregister(this);
        CloudImageManager.getInstance().stop();
        CloudImageManager.getInstance().setCallback((SelectionCallback<ImageItem>) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_transfer_photo, container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void markReleased() {
        super.markReleased();
        // Reports to the host, under pseudo scroll state 3, whether the list is at the top: dy is
        // 0 when getScrollOffset is 0 and 1 otherwise.
        if (editorHost != null) {
            if (getScrollOffset() == 0)
                editorHost.onChildScrolledChanged(3, 0, 0);
            else
                editorHost.onChildScrolledChanged(3, 0, 1);
        }
    }

    /* ---------------------------------- init views --------------------------------------------*/
    // 界面查找
    private void setupViews(View view, int type) {
        // With a null view nothing is registered and adapter stays null, so the null-guarded
        // handlers become no-ops.
        if (view == null)
            return;
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        // select_all belongs to the activity's layout, not to this fragment's view.
        selectAllButton = (TextView) tintBarActivity.findViewById(R.id.select_all);
        errorImage = (ImageView) view.findViewById(R.id.error_image);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        tipTitle = (TextView) view.findViewById(R.id.tip_title);
        tipSubtitle = (TextView) view.findViewById(R.id.tip_subtitle);
        actionButton = (TextView) view.findViewById(R.id.action_button);
        // Keeps image loads 30 items ahead of the visible rows once it is attached to the list
        // further down.
        PhotoPreloader<PhotoItem> preloader = new PhotoPreloader<>(this);
        preloader.setPreloadCount(30);
        adapter = new PhotoAdapter(getActivity(), preloader);
        // The adapter reports every selection change; updateEditorTitle turns it into the frame
        // title, the editor mode and the select-all label.
        adapter.setSelectChangeListener(new AdapterListener.SelectChangeListener() {
            @Override
            public void onSelectChanged(boolean z, int count) {
                updateEditorTitle(z, count);
            }
        });
        // The NORMAL binder serves edit mode, because setEditorMode types 4 and 15 switch the
        // adapter to ViewMode.NORMAL.
        adapter.setItemBinder(ViewMode.NORMAL, new ItemBinder() {
            @Override
            public boolean accept(PhotoItem photoItem, ViewMode viewMode) {
                if (adapter == null)
                    return false;
                if (photoItem == null)
                    return false;
                return photoItem.itemType == 1;
            }

            @Override
            public void bind(PhotoItem item, ViewMode mode, RecyclerView.ViewHolder holder) {
                // Inside this branch accept returns true whenever the adapter exists, so the mask
                // flag passed to setMask is false.
                if (item.itemType == 1) {
                    boolean z = accept(item, mode);
                    ((ImageViewHolder) holder).setMask(!z, "");
                }
                if (item.itemType == 0) {
                    // The tip is flagged when the count for this mode differs from the total. With
                    // total 10 and count 7, an otherCount of 3 gives tip_complete (7 + 3 = 10),
                    // while an otherCount of 2 gives tip_partial.
                    boolean z = item.stats.getCount(mode) != item.stats.total;
                    String desc;
                    switch (mode) {
                        case NONE:
                            desc = getContext().getString(R.string.tip_default);
                            break;
                        default:
                            if (item.stats.getCount(mode) + item.stats.otherCount == item.stats.total) {
                                desc = getContext().getString(R.string.tip_complete);
                            } else {
                                desc = getContext().getString(R.string.tip_partial);
                            }
                            break;
                    }
                    ((TipViewHolder) holder).setTip(z, desc);
                }
            }
        });

        // The NONE binder serves browse mode: images are never masked, and tip rows get
        // tip_default only in NONE mode and an empty string in any other mode.
        adapter.setItemBinder(ViewMode.NONE, new ItemBinder() {
            @Override
            public boolean accept(PhotoItem photoItem, ViewMode viewMode) {
                if (adapter == null)
                    return false;
                if (photoItem == null)
                    return false;
                return photoItem.itemType == 1;
            }

            @Override
            public void bind(PhotoItem item, ViewMode mode, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    ((ImageViewHolder) holder).setMask(false, "");
                }
                if (item.itemType == 0) {
                    boolean z = item.stats.getCount(mode) != item.stats.total;
                    String desc = "";
                    switch (mode) {
                        case NONE:
                            desc = getContext().getString(R.string.tip_default);
                            break;
                        default:
                            break;
                    }
                    // The holder is cast only after an instanceof check, unlike the NORMAL binder,
                    // which casts directly.
                    if (holder instanceof TipViewHolder)
                        ((TipViewHolder) holder).setTip(z, desc);
                }
            }
        });

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        // The adapter also reports its own events back to this fragment through
        // AdapterEventListener.
        adapter.setAdapterEventListener(this);
        // Lets the adapter halt an ongoing scroll of the list.
        adapter.setScrollToTopListener(new AdapterListener.ScrollToTopListener() {
            @Override
            public void onStopScroll() {
                recyclerView.stopScroll();
            }
        });
        gridLayoutManager = new NCGridLayoutManager(getActivity(), GridConfig.getInstance(getActivity()).getSpanCount());
        gridLayoutManager.setTag("transfer_station_manager");
        // Item types 0, 2 and 4, and positions with no item, span the whole row; every other type
        // takes one cell. With 4 spans a tip row fills 4 cells and images sit 4 per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                PhotoItem item = adapter.getItem(position);
                if (item != null) {
                    int type = item.itemType;
                    if (type != 0 && type != 2 && type != 4) {
                        return 1;
                    }
                    return GridConfig.getInstance(getActivity()).getSpanCount();
                }
                return GridConfig.getInstance(getActivity()).getSpanCount();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(true, GridConfig.getInstance(getActivity()).getItemSpacing(), false));
        // Change animations are disabled so notifyItemChanged calls, such as selection toggles,
        // rebind rows in place instead of cross-fading.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if ((animator instanceof SimpleItemAnimator)) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // 滑动事件监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null && editorHost != null) {
                    if (adapter.isEditMode()) {
                        editorHost.onChildScrolledChanged(recyclerView.getScrollState(), dx, dy);
                        editorHost.onChildScrolledChanged(3, dx, dy);
                    } else {
                        editorHost.onChildScrolledChanged(recyclerView.getScrollState(), dx, dy);
                        editorHost.onChildScrolledChanged(3, 0, getScrollOffset());
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (editorHost != null) {
                    // Only the change to idle is forwarded, with zero deltas.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        editorHost.onChildScrolledChanged(RecyclerView.SCROLL_STATE_IDLE, 0, 0);
                }
            }
        });
        // 释放联动处理
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Clears the Glide request of a recycled image holder so a reused view never shows
                // a stale load; this is skipped when the fragment is not ready.
                if (holder.getItemViewType() == 1 && isFragmentReady()) {
                    ImageViewHolder viewHolder = (ImageViewHolder) holder;
                    Glide.with(TransferPhotoFragment.this).clear(viewHolder.imageView);
                }
            }
        });
        // Integer division. getItemSize must not be 0.
        int rowsPerScreen = getResources().getDisplayMetrics().heightPixels / GridConfig.getInstance(getActivity()).getItemHeight();
        // Sizes the pool for image holders to three screens of rows. For example, a 2000 px screen
        // and 250 px items give 8 rows, and with 4 spans that allows 4 * 8 * 3 = 96 holders.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, GridConfig.getInstance(getActivity()).getSpanCount() * rowsPerScreen * 3);
        // With no item view cache, every off-screen holder goes through the pool and the recycler
        // listener above, which clears its Glide load.
        recyclerView.setItemViewCacheSize(0);
        preloader.attach(recyclerView, adapter, adapter);
        // The callback is set before load is requested so that load results reach this fragment.
        CloudImageManager.getInstance().setCallback(this);
        reloadData();
        // Runs right after the load request; for type 4 or 15 it refuses with a toast if the
        // adapter has no items at that moment.
        setEditorMode(-1, type);
    }

    /* ---------------------------------- basic operate --------------------------------------------*/

    private synchronized void reloadData() {
        System.currentTimeMillis();
        // Results come back through this fragment's callback methods: onDataReady, onDataLoaded,
        // onResultTip and onErrorCode.
        CloudImageManager.getInstance().load();
    }

    public PhotoAdapter readFromArguments() {
        // Returns null until setupViews has built the adapter.
        return adapter;
    }

    private void toggleItemSelection(int pos) {
        // Callers pass -1 to mean no row.
        if (pos > -1)
            adapter.toggleItem(pos);
    }


    @Override
    public void onViewReady(View v) {
        // Dispatches the host's button clicks by view id. Edit enters mode 15 with nothing
        // preselected, cancel returns to mode 5, and FIRST_ACTION_ID has no effect.
        int vid = v.getId();
        if (vid == R.id.edit_button) {
            setEditorMode(-1, 15);
        } else if (vid == R.id.cancel_button) {
            setEditorMode(-1, 5);
        } else if (vid == R.id.select_all) {
            toggleSelectAll(v);
        } else if (vid == ConciseBottomActionBar.FIRST_ACTION_ID) {

        } else if (vid == ConciseBottomActionBar.NARROW_ACTION_ID) {
            handleBottomAction(v);
        } else if (vid == ConciseBottomActionBar.THIRD_ACTION_ID) {
            handleBottomAction(v);
        } else if (vid == ConciseBottomActionBar.WIDE_ACTION_ID) {
            performBatchAction(v);
        }
    }

    private void handleBottomAction(View v) {
        // In browse mode (editType 5) the narrow and third bottom buttons first enter edit mode 4
        // instead of acting on anything.
        if (editType != 5) {
            performBatchAction(v);
        } else {
            setEditorMode(-1, 4);
        }
    }

    private void performBatchAction(View v) {
        if (tintBarActivity == null)
            return;
        if (adapter == null)
            return;
        if (v == null)
            return;

        // Does nothing when no item is selected.
        if (ListUtils.isEmpty(adapter.getSelectedItems()))
            return;
        // The action is chosen from the activity's action_desc text and the button id, with the
        // first branch tested first. action_disabled text or the narrow button does nothing, even
        // if the text reads action_enabled; otherwise action_enabled text or the third button
        // starts the operation.
        String descString = ((TextView) tintBarActivity.findViewById(R.id.action_desc)).getText().toString();
        int id = v.getId();
        if (getString(R.string.action_disabled).equals(descString) || id == ConciseBottomActionBar.NARROW_ACTION_ID) {
        } else if (getString(R.string.action_enabled).equals(descString) || id == ConciseBottomActionBar.THIRD_ACTION_ID) {
            // Starts the operation on the selected items, keyed by the lifecycle key. onFinish
            // posts the return to browse mode onto the UI thread; onCancel and onError leave the
            // mode unchanged.
            ActionLauncher.startOperation(tintBarActivity, adapter.getSelectedItems(), getLifecycleHelper().getKey(), new OperationHelper.OperationCallback() {
                @Override
                public void onSuccess(ArrayList<AbsImageInfo> list) {
                    SoftUseUploadController.reportCount(36677, false);
                }

                @Override
                public void onFinish() {
                    tintBarActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEditorMode(-1, 5);
                        }
                    });
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError() {

                }
            });
            // This report is sent right after the operation starts, whatever its outcome, as long
            // as the list has items.
            if (adapter.getItemCount() > 0) {
                SoftUseUploadController.reportCount(36668, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the empty-state action_button is handled here. The add page opens only for a
        // TransferStationActivity host, and the report is sent while the list is empty.
        if (vId == R.id.action_button) {
            if (tintBarActivity != null && tintBarActivity instanceof TransferStationActivity) {
                ActionLauncher.openAddPage(tintBarActivity, getItemCount());
            }
            if (adapter.getItemCount() < 1)
                SoftUseUploadController.reportCount(36664, false);
        }
    }

    public int getItemCount() {
        // Returns 0 before the adapter exists.
        if (adapter != null)
            return adapter.getItemCount();
        else
            return 0;
    }

    /**
     * Runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.type) {
            case 1:
                // For type 1 events from source 9200002, a successful CloudImageInfo that is not
                // already listed and is transferable is added both to the manager and to the
                // adapter.
                if (event != null && event.sourceType == 9200002) {
                    if (event.isSuccess() && event.data instanceof CloudImageInfo) {
                        CloudImageInfo info = (CloudImageInfo) event.data;
                        // 如果云端称列表里面已存在，则忽略此消息
                        int indexCloud = adapter.indexOfImage(info.getImageId());
                        if (indexCloud == -1) {
                            // 是否符合添加到中转站
                            ArrayList<CloudImageInfo> imageItems = new ArrayList<>();
                            if (info.isTransferable()) {
                                if (info.sourceType == 9200002) {
                                    imageItems.add(info);
                                    CloudImageManager.getInstance().addImage(info);
                                }
                            }
                            if (imageItems.size() > 0) {
                                // Each CloudImageInfo is wrapped in an ImageItem and handed to the
                                // adapter as one "add" event; the list never holds more than one
                                // entry here.
                                ArrayList<ImageItem> becomes = new ArrayList<>(imageItems.size());
                                for (CloudImageInfo cloudImageInfo : imageItems) {
                                    becomes.add(new ImageItem(cloudImageInfo));
                                }
                                AdapterEvent aevent = new AdapterEvent("add");
                                aevent.data = becomes;
                                adapter.handleEvent(aevent);
                            }
                        }
                    }
                }
                break;
            // Types 13 and 21 are ignored; 17 and 22 rebind every row and close the loading
            // dialog; any other type only closes the dialog.
            case 13:
            case 21:
                break;
            case 17:
            case 22:
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                dismissLoadingDialog();
                break;
            default:
                dismissLoadingDialog();
                break;
        }
    }

    // 管理全选
    private void toggleSelectAll(View v) {
        TextView tv = (TextView) v;

        // The button's current label decides the intent. toggleAll runs only when isAllSelected
        // disagrees with that label, so a tap that matches the current state changes nothing.
        if (tv.getText().equals(getString(R.string.select_all))) {
            if (!adapter.isAllSelected()) {
                // 选择了一半的情况
                adapter.toggleAll();
            }
        } else if (tv.getText().equals(getString(R.string.unselect_all))) {
            if (adapter.isAllSelected()) {
                // 取消全部选择
                adapter.toggleAll();
            }
        }
    }

    /* ---------------------------------- end --------------------------------------------*/
    /*                          Event callbacks                */


    @Override
    public void onInfoMessage(String message) {

    }

    @Override
    public void onWarningMessage(String message) {

    }

    private void updateEditorTitle(boolean selectAll, int count) {
        // Skipped when there is no host or the fragment is not ready. With a selection the title
        // shows the formatted count and the host gets editor mode 10; with none it gets mode 11
        // and the plain transfer title.
        if (editorHost != null && isFragmentReady()) {
            if (count > 0) {
                editorHost.onUpdateFrameTitle(String.format(getString(R.string.selected_count_format), count), 2);
                editorHost.onChildCallEditorMode(10);
            } else {
                editorHost.onChildCallEditorMode(11);
                editorHost.onUpdateFrameTitle(getString(R.string.transfer_title), 2);
            }

            // 更新全选视图
            if (selectAllButton != null) {
                // The label offers unselect_all while everything is selected and select_all
                // otherwise.
                if (selectAll)
                    selectAllButton.setText(getString(R.string.unselect_all));
                else
                    selectAllButton.setText(getString(R.string.select_all));
            }
        }
    }

    public void setEditorMode(int pos, int type) {
        // Types 4 and 15 are refused on an empty list before editType changes. Type 5 clears the
        // selection and leaves edit mode, and any other type, such as 3 from a row tap, is only
        // recorded and passed to the host.
        if (adapter != null && (type == 4 || type == 15) && adapter.getItemCount() < 1) {
            ToastUtils.show(R.string.no_items_toast, 1);
            return;
        }
        editType = type;
        // editType is updated before this check, so it changes even when the adapter is missing.
        if (adapter != null) {
            // On every accepted call the host gets the new type and the title is reset to
            // transfer_title.
            if (editorHost != null) {
                editorHost.onChildCallEditorMode(type);
                editorHost.onUpdateFrameTitle(getString(R.string.transfer_title), 2);
            }
            switch (type) {
                case 5:
                    adapter.resetSelection();
                    adapter.setEditMode(false);
                    adapter.setMode(ViewMode.NONE);
                    break;
                case 4:
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.show(R.string.no_items_toast, 1);
                        return;
                    }
                    // Types 4 and 15 change the adapter in the same way: clear the selection,
                    // enter edit mode, switch to the NORMAL binder and select pos when it is not
                    // -1. They differ only in the value stored in editType and sent to the host.
                    adapter.resetSelection();
                    adapter.setEditMode(true);
                    adapter.setMode(ViewMode.NORMAL);
                    toggleItemSelection(pos);
                    break;
                case 15:
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.show(R.string.no_items_toast, 1);
                        return;
                    }
                    adapter.resetSelection();
                    adapter.setEditMode(true);
                    adapter.setMode(ViewMode.NORMAL);
                    toggleItemSelection(pos);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back leaves edit mode and consumes the key; otherwise it returns false so the activity
        // handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.isEditMode()) {
                setEditorMode(-1, 5);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onDataLoaded(String tag) {
        // Needs a non-empty tag. With data the list is shown; for the "init" tag the default tips
        // are set one second later from the current image items, and this cast assumes a
        // TransferStationActivity host. Without data the empty state is shown.
        if (isFragmentReady() && isActivityAlive() && !TextUtils.isEmpty(tag)) {
            if (adapter.getDataCount() > 0 || adapter.hasData()) {
                setViewState(0);
                if (tag.equalsIgnoreCase("init")) {
                    tintBarActivity.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((TransferStationActivity) tintBarActivity).setDefaultTips(adapter.getImageItems());
                        }
                    }, 1000);
                }
            } else {
                setViewState(1);
            }
        }
    }

    @Override
    public void onResultTip(boolean isShow, int tipTextId, int pos, int total) {
        if (!isActivityAlive() || !isFragmentReady())
            return;
        if (isShow) {
            // When total is above 2, pos and total are formatted into the tip string; otherwise
            // the raw string is shown.
            if (total > 2)  {
                showLoadingDialog(String.format(getString(tipTextId), pos, total));
            } else {
                showLoadingDialog(getString(tipTextId));
            }
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onErrorCode(final int errCode) {
        // Handled on the UI thread. Codes 0 and -3 show the list. 1010 shows the error state with
        // a session toast and keeps the items. 1002 clears the items and shows state 3. Any other
        // code clears the items and shows state 2.
        if (isActivityAlive() && isFragmentReady() && tintBarActivity != null) {
            tintBarActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    if (errCode == 0) {
                        setViewState(0);
                    } else if (errCode == -3) {
                        setViewState(0);
                    } else if (errCode == 1010) {
                        setViewState(2);
                        ToastUtils.show(R.string.toast_session_error);
                    } else if (errCode == 1002) {
                        setViewState(3);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtils.show(R.string.error_unavailable);
                    } else {
                        setViewState(2);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtils.show(R.string.load_failed);
                    }
                }
            });
        }
    }

    @Override
    public boolean onDataReady(ArrayList<ImageItem> data) {
        // Returns false, leaving the data unapplied, when the activity or fragment is not ready.
        if (isActivityAlive() && isFragmentReady()) {
            // A non-null list is passed to the adapter as an "init" event; an empty list leads to
            // the empty state and null to the error state with a toast.
            if (data != null) {
                AdapterEvent event = new AdapterEvent("init");
                event.data = data;
                adapter.handleEvent(event);
                if (data.size() > 0) {
                    setViewState(0);
                } else {
                    setViewState(1);
                }
            } else {
                setViewState(2);
                ToastUtils.show(R.string.load_failed);
            }
            dismissLoadingDialog();
            return true;
        }
        return false;
    }

    /**
     * 获取列表滚动偏移量
     */
    private int getScrollOffset() {
        // Returns 0 before layout, when there is no adapter, or when the list is empty.
        if (recyclerView == null || gridLayoutManager == null || adapter == null || adapter.getItemCount() < 1)
            return 0;
        View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            int itemHeight = firstView.getHeight();
            int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
            // Converts the first visible position to a row number through the span lookup, so
            // full-width rows count as one row each; the first child's height is taken as every
            // row's height.
            int firstRow = gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(firstPosition, gridLayoutManager.getSpanCount());
            // Offset is (first row + 1) * first child height - its decorated bottom, floored
            // at 0. Example: row 2, height 300, bottom 120 gives 900 - 120 = 780.
            return ((firstRow + 1) * itemHeight - gridLayoutManager.getDecoratedBottom(firstView)) > -1 ? ((firstRow + 1) * itemHeight - gridLayoutManager.getDecoratedBottom(firstView)) : 0;
        }
        return 0;
    }

    /**
     * @param state 视图显示状态，0表示正常，1为空，2、3为错误
     */
    private void setViewState(int state) {
        // Dereferences the views found in setupViews without null checks, so it must only run
        // after setupViews has completed. The bottom bar is enabled only in state 0.
        switch (state) {
            case 0:// 正常
                actionButton.setVisibility(View.GONE);
                errorImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                tipTitle.setVisibility(View.GONE);
                tipSubtitle.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (tintBarActivity instanceof TransferStationActivity) {
                    ((TransferStationActivity) tintBarActivity).setBottomBatState(true);
                }
                SoftUseUploadController.reportCount(36665, false);

                break;
            case 1: //空
                if (tintBarActivity instanceof TransferStationActivity) {
                    ((TransferStationActivity) tintBarActivity).setBottomBatState(false);
                }
                recyclerView.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this);
                errorImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                tipSubtitle.setVisibility(View.VISIBLE);
                tipTitle.setVisibility(View.VISIBLE);
                tipSubtitle.setText(getString(R.string.empty_subtitle));
                tipTitle.setText(getString(R.string.empty_title));
                // Empty and error states both update tip 24.
                TipsManager.getInstance().updateTips(24);
                SoftUseUploadController.reportCount(36663, false);

                break;
            case 2:     // 错误
            case 3:
                if (tintBarActivity instanceof TransferStationActivity) {
                    ((TransferStationActivity) tintBarActivity).setBottomBatState(false);
                }
                actionButton.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                tipSubtitle.setVisibility(View.VISIBLE);
                tipTitle.setVisibility(View.VISIBLE);
                tipTitle.setText(getString(R.string.error_title));
                // States 2 and 3 differ only in the subtitle text.
                if (state == 3)
                    tipSubtitle.setText(getString(R.string.error_unavailable));
                else
                    tipSubtitle.setText(getString(R.string.error_subtitle));
                TipsManager.getInstance().updateTips(24);

                break;
            default:
                break;
        }

    }
}

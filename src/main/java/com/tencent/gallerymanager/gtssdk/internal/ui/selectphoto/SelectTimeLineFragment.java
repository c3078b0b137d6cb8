/*
 * Shows a grid timeline of photos and headers from which the user picks items, and hands the
 * result on through the shared SelectSession singleton. onCreateView reads the pending scroll
 * target. onViewCreated registers for EventBus and builds the views, the grid and the adapter.
 * onResume then loads the image list into the adapter on every resume. The adapter reports back
 * through onDataLoaded, onDataChanged, onItemClick and onViewReady, which preselect items, scroll,
 * toggle selection and refresh the host title. confirmSelection either submits the selection or
 * opens the editor. SelectSession.options and SelectSession.selectedImages are read throughout,
 * and the EventBus registration is undone in onDestroyView.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.ImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragment;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.GridConfig;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.NCGridLayoutManager;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.SpaceItemDecoration;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.PhotoPreloader;

import gridadapter.AdapterCallbacks;
import gridadapter.ItemBinder;
import gridadapter.TimelineAdapter;
import adapter.ViewMode;

import app.gallery.MediaUtils;
import com.tencent.gallerymanager.gtssdk.internal.util.NetworkUtil;
import com.tencent.qqpim.ui.util.ToastUtil;

import com.tencent.gallerymanager.gtssdk.internal.account.AccountManager;
import com.tencent.belnonor.R;
import sync.DataSyncManager;
import com.tencent.gallerymanager.gtssdk.internal.account.FeatureType;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.ActivityCallback;
import callback.FragmentHost;
import item.PhotoItem;

import events.ImageEvent;
import model.PhotoLoadRequest;
import model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's selection listener and fragment host, so clicks, load progress and
 * select-all state all come back into this fragment.
 */
public class SelectTimeLineFragment extends BaseFragment implements View.OnClickListener, AdapterCallbacks
    .SelectionListener, FragmentHost {
    /**
     * Argument key whose value names a DataSyncManager image list to show instead of the timeline.
     */
    public static String EXTRA_FOLDER_DIR_KEY = "EXTRA_FOLDER_DIR";
    /**
     * Argument key for an int; any value above 0 turns on the preselect-and-badge branch in
     * onDataLoaded.
     */
    public static String EXTRA_GOLD_TASK_KEY = "EXTRA_GOLD_TASK_VALUE";

    private RecyclerView recyclerView;
    private PhotoPreloader<PhotoModel> imageLoader;
    private TimelineAdapter adapter;
    private NCGridLayoutManager layoutManager;
    private boolean allowSelectUploaded = false; // 是否允许选择已备份的图
    private boolean allowUploading = false;// 是否允许选择正在上传的图

    // 确定
    private TextView confirmText;
    private TextView selectedCountText;
    private View selectAllLayout;
    private View uploadLayout;
    private TextView titleText;
    private ImageView originalQualityCheck;
    private TextView editText;

    /**
     * The source list handed to the adapter, not the user's picks; the picks live in
     * SelectSession.selectedImages.
     */
    private ArrayList<AbsImageInfo> selectedImages = null;
    /**
     * Id of an item to scroll to once data arrives; it is cleared only after a successful scroll,
     * so later data changes do not jump back.
     */
    private String pendingScrollTarget = null;

    /**
     * Stays null when the activity does not implement ActivityCallback.
     */
    private ActivityCallback host;

    // 积分任务
    private int goldTaskValue;
    /**
     * Makes sure the automatic toggle in onDataLoaded happens once, even though data is reloaded
     * on each resume.
     */
    private boolean goldTaskPreselected = false;

    private TextView hintText;
    private RelativeLayout cloudBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before any view exists, so the scroll can run as soon as the adapter first reports
        // its data.
        pendingScrollTarget = SelectSession.getInstance().options.pendingScrollTarget;
        return inflater.inflate(R.layout.fragment_select_time_line, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof ActivityCallback) {
            host = (ActivityCallback) getActivity();
        }

        // Paired with the unregister in onDestroyView; ImageEvent handlers run on the main thread.
        EventBus.getDefault().register(this);
        initViews(view);
    }


    /**
     * Picks the list in priority order. First comes a non-empty folder key from the arguments.
     * Next come preset images, but only when there are no arguments at all. The timeline list is
     * the fallback. Lists from DataSyncManager are wrapped in a new ArrayList, while the preset
     * list is used as is.
     */
    private void readFromArguments() {
        Bundle args = getArguments();

        if (args != null) {
            String key = args.getString(EXTRA_FOLDER_DIR_KEY);
            if (!TextUtils.isEmpty(key)) {
                selectedImages = new ArrayList<>(DataSyncManager.getInstance().getImages(key));
            }
            // 如果是积分任务,传过来的积分值
            goldTaskValue = args.getInt(EXTRA_GOLD_TASK_KEY, 0);
        } else if (SelectSession.getInstance().options.hasPresetImages
            && SelectSession.getInstance().options.presetImages != null) {
            selectedImages = SelectSession.getInstance().options.presetImages;
        }

        if (selectedImages == null) {
            selectedImages = new ArrayList<>(DataSyncManager.getInstance().getImages("xx_media_type_timeline"));
        }

        // Needs adapter to exist already; onViewCreated runs initViews before onResume calls this
        // method.
        PhotoLoadRequest<AbsImageInfo> requestParams = new PhotoLoadRequest<>(selectedImages, "option_common_init");
        adapter.loadData(requestParams);
    }

    private void initViews(View root) {
        allowSelectUploaded = SelectSession.getInstance().options.allowSelectUploaded;
        allowUploading = SelectSession.getInstance().options.allowUploading;


        recyclerView = root.findViewById(R.id.recycler_view);

        selectAllLayout = root.findViewById(R.id.select_all_layout);
        selectAllLayout.setOnClickListener(this);

        titleText = root.findViewById(R.id.title_text);
        titleText.setText(SelectSession.getInstance().options.title);

        View cancelView = root.findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(this);
        uploadLayout = root.findViewById(R.id.upload_layout);
        selectedCountText = root.findViewById(R.id.selected_count_text);
        confirmText = root.findViewById(R.id.confirm_text);
        confirmText.setText(SelectSession.getInstance().options.title);
        confirmText.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        editText = root.findViewById(R.id.edit_text);
        originalQualityCheck = root.findViewById(R.id.original_quality_check);

        // Restores the saved original-quality choice only when both the provider and the settings
        // are present; otherwise the check keeps its default state.
        if(AccountManager.getInstance().getSettingsProvider()!=null &&
            AccountManager.getInstance().getSettingsProvider().getSettings()!=null) {
            originalQualityCheck.setSelected(AccountManager.getInstance().getSettingsProvider().getSettings().getBoolean(
                "UPLOAD_QUALITY_ORIGINAL", false));
        }

        // Three layouts: upload options with the quality toggle, an edit mode with "use directly"
        // and "edit" buttons, or a plain confirm and cancel bar.
        if (SelectSession.getInstance().options.showUploadOptions) {
            cancelView.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.VISIBLE);
            confirmText.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            originalQualityCheck.setVisibility(View.VISIBLE);
        } else {
            if (SelectSession.getInstance().options.showEditOption) {
                cancelView.setVisibility(View.GONE);
                confirmText.setVisibility(View.VISIBLE);
                confirmText.setText("直接使用");
                editText.setVisibility(View.VISIBLE);
                editText.setText("编辑");
                editText.setOnClickListener(this);
                originalQualityCheck.setVisibility(View.INVISIBLE);
            } else {
                uploadLayout.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                confirmText.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                originalQualityCheck.setVisibility(View.GONE);
            }

        }

        // Flips the check and writes it under the same key read above, so the choice persists
        // across screens.
        originalQualityCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalQualityCheck.setSelected(!originalQualityCheck.isSelected());

                if(AccountManager.getInstance().getSettingsProvider()!=null &&
                    AccountManager.getInstance().getSettingsProvider().getSettings()!=null) {
                    AccountManager.getInstance().getSettingsProvider().getSettings().putBoolean("UPLOAD_QUALITY_ORIGINAL",
                        originalQualityCheck.isSelected());
                }
            }
        });

        // Select-all makes no sense in single-select mode, so it is hidden there.
        selectAllLayout.setVisibility(SelectSession.getInstance().options.singleSelect ? View.GONE : View.VISIBLE);

        imageLoader = new PhotoPreloader<>(this);
        // Uses the same span count that the span lookup returns for full-row headers, so headers
        // fill exactly one row.
        layoutManager = new NCGridLayoutManager(getActivity(), GridConfig.getInstance(getActivity()).getSpanCount());
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setTag("select_time_line");

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Positions outside the adapter's range, or a lookup before adapter is assigned,
                // get a single cell instead of failing.
                if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
                    return 1;
                }

                // view types 0 and 2 are headers spanning the whole row
                int itemViewType = adapter.getItem(position).itemType;
                if (itemViewType == 0 || itemViewType == 2) {
                    return GridConfig.getInstance(getActivity()).getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        // Created after the span lookup; the lookup reads the adapter field lazily and its null
        // check covers the gap.
        adapter = new TimelineAdapter(getActivity(), imageLoader, allowSelectUploaded,
            allowUploading);

        // Every data change retries the pending scroll, because the target may only show up in a
        // later batch.
        adapter.setDataChangeListener(new AdapterCallbacks.DataChangeListener() {
            @Override
            public void onDataChanged(List items) {
                scrollToPendingTarget();
            }
        });

        // Decides selectability by upload state. Items not uploaded can always be picked. Uploaded
        // items depend on allowSelectUploaded. Uploading, waiting, paused or failed items depend
        // on allowUploading. Items without info, or in any other state, can never be picked. bind
        // adds nothing.
        adapter.setItemBinder(ViewMode.NONE, new ItemBinder() {
            @Override
            public boolean accept(PhotoItem item, ViewMode viewMode) {
                if (item.info == null) {
                    return false;
                }

                if (item.info.uploadState == UploadState.NOT_UPLOAD.toInt()) {
                    return true;
                } else if (item.info.uploadState == UploadState.UPLOADED.toInt()) {
                    return allowSelectUploaded;
                }else if (item.info.uploadState == UploadState.UPLOADING.toInt()
                    || item.info.uploadState == UploadState.WAITING.toInt()
                    || item.info.uploadState == UploadState.UPLOAD_PAUSE.toInt()
                    || item.info.uploadState == UploadState.UPLOAD_FAIL.toInt()){
                    return allowUploading;
                }

                return false;
            }

            @Override
            public void bind(PhotoItem item, ViewMode viewMode, RecyclerView.ViewHolder holder) {

            }
        });
        adapter.setFragmentHost((FragmentHost) this);
        adapter.setSelectionListener((AdapterCallbacks.SelectionListener) this);

        // With change animations off, notifyItemChanged from selection or events redraws a cell
        // without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(true,
            GridConfig.getInstance(getActivity()).getItemSpacing(), false));

        // Photo cells are view type 1; their Glide request is cleared on recycle so a reused cell
        // does not show an old image, but only while the fragment is ready.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder.getItemViewType() == 1 && SelectTimeLineFragment.this.isFragmentReady()) {
                    ItemViewHolder holder = (ItemViewHolder) viewHolder;

                    Glide.with(getContext()).clear(holder.imageView);
                }
            }
        });

        // keep about three screens of photo cells in the pool
        int maxCount = this.getResources().getDisplayMetrics().heightPixels / GridConfig.getInstance(getActivity()).getItemHeight();
        // For example, a screen 1920 px high with items 240 px high gives 8 rows by integer
        // division. With 4 columns that is 32 cells per screen, times 3 = 96 pooled cells.
        maxCount = maxCount * GridConfig.getInstance(getActivity()).getSpanCount() * 3;
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, maxCount);
        // With no view cache, off-screen cells go straight to the pool, where the recycler
        // listener above clears their images.
        recyclerView.setItemViewCacheSize(0);

        // Attached after the adapter and layout manager are set, so the preloader works against
        // the final grid.
        imageLoader.attach(recyclerView, adapter, adapter);

        hintText = root.findViewById(R.id.hint_text);
        hintText.setText(SelectSession.getInstance().options.hintText);
        cloudBar = root.findViewById(R.id.cloud_bar);
        // The cloud bar is only ever made visible here: when the session asks for it, or when the
        // option is on and the timeline list is empty. Otherwise the layout's own visibility
        // stays.
        if (SelectSession.getInstance().shouldShowCloudBar()) {
            cloudBar.setVisibility(View.VISIBLE);
        }
        if (SelectSession.getInstance().options.showCloudBarWhenEmpty && MediaUtils.isEmpty(DataSyncManager.getInstance().getImages("xx_media_type_timeline"))) {
            cloudBar.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToPendingTarget() {
        if (!TextUtils.isEmpty(pendingScrollTarget)) {
            // findPosition gives -1 for an unknown id; the bounds check leaves the target pending
            // for a later data change.
            int pos = adapter.findPosition(pendingScrollTarget);
            if (pos > -1 && pos < adapter.getItemCount()) {
                pendingScrollTarget = null;
                layoutManager.scrollToPositionWithOffset(pos, 0);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume refreshes the list when the user comes back to this screen.
        readFromArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Adapter data is dropped and released before unregistering from EventBus.
        if (adapter != null) {
            adapter.clearData();
            adapter.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(View sourceView, int position) {

        // Clicks are ignored until the session's selection list exists.
        if (SelectSession.selectedImages == null) {
            return;
        }

        if (1 == adapter.getItemViewType(position)) {
            // In single-select mode a photo tap toggles it and submits at once, then finishes the
            // activity if finishOnDone is set.
            if (SelectSession.getInstance().options.singleSelect) {
                adapter.toggleSelection(position);// 只选择图片
                // 单选
                SelectSession.getInstance().submit(getActivity());
                if (SelectSession.getInstance().options.finishOnDone) {
                    getActivity().finish();
                }
            } else {
                adapter.toggleSelection(position);// 只选择图片
                updateTitle();
            }

        } else if (adapter.getItemViewType(position) == 0) {
            adapter.toggleSelection(position);
            updateTitle();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The edit button opens the editor; confirm, upload and cancel all go down the submit
        // path.
        if (viewId == R.id.edit_text) {
            confirmSelection(true);
        } else if (viewId == R.id.confirm_text || viewId == R.id.upload_layout || viewId == R.id.cancel_view) {
            confirmSelection(false);
        }
    }

    /**
     * Checks run in order: upload permission (only when an account service exists), a non-null
     * selection, then a non-empty one. If checkNetwork is set, network availability comes next.
     * The argument only picks between submitting and opening the editor. With finishOnDone, the
     * activity finishes and the session is released.
     */
    private void confirmSelection(boolean changeUploadQuality) {
        if (AccountManager.getInstance().getAccountService() != null && !AccountManager.getInstance().getAccountService().isAllowed(FeatureType.UPLOAD)) {
            ToastUtil.showToastRes(R.string.upload_not_allowed, Toast.LENGTH_SHORT);
            return;
        }
        if (SelectSession.selectedImages == null) {
            return;
        }
        if (SelectSession.selectedImages.size() <= 0) {
            ToastUtil.showToastRes(R.string.no_media_selected, Toast.LENGTH_SHORT);
            return;
        }
        if (SelectSession.getInstance().options.checkNetwork) {
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                ToastUtil.showToastRes(R.string.network_unavailable, Toast.LENGTH_SHORT);
                return;
            }
            // A logged-out user is sent to login with a hint toast, but the submission below still
            // goes ahead.
            if (AccountManager.getInstance().getLoginState() != null
                && !AccountManager.getInstance().getLoginState().isLoggedIn()
                && AccountManager.getInstance().getAccountService() != null) {
                AccountManager.getInstance().getAccountService().login();
                ToastUtil.showToastRes(R.string.login_hint, Toast.LENGTH_SHORT);
            }
            if (!changeUploadQuality) {
                SelectSession.getInstance().submit(getActivity());
            } else {
                SelectSession.getInstance().openEditor(getActivity());
            }
            if (SelectSession.getInstance().options.finishOnDone) {
                getActivity().finish();
                SelectSession.getInstance().release();
            }
        } else {
            if (!changeUploadQuality) {
                SelectSession.getInstance().submit(getActivity());
            } else {
                SelectSession.getInstance().openEditor(getActivity());
            }
            if (SelectSession.getInstance().options.finishOnDone) {
                getActivity().finish();
                SelectSession.getInstance().release();
            }

        }
    }

    @Override
    public void onViewReady(View view) {
        // Select-all state 0 selects everything, 1 clears the selection, and any other state does
        // nothing. The title is refreshed afterwards.
        if (view.getId() == R.id.select_all_button) {
            if (SelectSession.selectedImages == null) {
                return;
            }
            switch (adapter.getSelectAllState()) {
                case 0:
                    adapter.selectAll(true);
                    break;
                case 1:
                    adapter.selectAll(false);
                    break;
                default:
            }
            updateTitle();
        }
    }


    /**
     * Maps select-all state to the host title: 0 shows "select all", 1 shows "deselect all", 2
     * shows an empty label.
     */
    private void updateTitle() {
        if (SelectSession.selectedImages == null) {
            return;
        }
        if (this.isActivityAlive() && adapter != null) {
            switch (adapter.getSelectAllState()) {
                case 0:
                    host.onUpdateFrameTitle(getString(R.string.select_all), SelectCloudPhotoActivity.REFRESH_TITLE);
                    break;
                case 1:
                    host.onUpdateFrameTitle(getString(R.string.deselect_all), SelectCloudPhotoActivity.REFRESH_TITLE);
                    break;
                case 2:
                    host.onUpdateFrameTitle("", SelectCloudPhotoActivity.REFRESH_TITLE);
                    break;
                default:
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        // For event type 6, each image's cell is redrawn by id; ids not found in the adapter are
        // skipped.
        if (event.getEventType() == 6) {
            if (event.images != null && event.images.size() > 0) {
                for (int i = 0; i < event.images.size(); i++) {
                    ImageInfo imgInfo = event.images.get(i);
                    int index = adapter.findPosition(imgInfo.getId());
                    if(index>=0){
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }


    @Override
    public void onShowChooseAll() {
        // Asks the host to show its choose-all control, with an empty title.
        host.onUpdateFrameTitle("", SelectCloudPhotoActivity.SHOW_CHOOSE_ALL);
    }

    @Override
    public void onDataLoaded(String key) {
        //选择全部
        if (SelectSession.getInstance().options.selectAllOnLoad) {
            adapter.selectAll(true);
            SelectSession.getInstance().options.selectAllOnLoad = false;
        }

        //积分任务
        if (goldTaskValue > 0 && adapter.getItemCount() > 1) {
            if (!goldTaskPreselected) {
                adapter.toggleSelection(1);
                goldTaskPreselected = true;
            }
            selectedCountText.setVisibility(View.VISIBLE);
            selectedCountText.setText(String.valueOf("+" + goldTaskValue));
        } else {
            selectedCountText.setVisibility(View.GONE);
        }

        // Only refreshes the title while both the fragment and its activity are usable.
        if (this.isFragmentReady() && this.isActivityAlive()) {
            updateTitle();
        }
    }

    @Override
    public void onLoadStarted(String key) {

    }

    @Override
    public void onLoadFailed(String key) {

    }

    @Override
    public void onLoadCancelled() {

    }
}

/*
 * Grid screen for picking local photos and videos to upload. onCreate shows a spinner and asks
 * LocalPhotosLoader for the list. The loader's callback either shows the empty view or builds a
 * PhotoGridAdapter and reveals the grid and buttons. Tapping a photo opens
 * PhotoBrowserLocalFragment over the grid, and checkbox changes made there come back through
 * EventBus to refresh the adapter and labels. Upload turns each selected file into a serialized
 * ItemInfo, held as a list of integers, and hands them all to the listener stored by start.
 */
package com.tencent.belnonor.file.ui.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.model.ItemInfo;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.photos.data.LocalPhotosLoader;
import com.tencent.belnonor.file.ui.photos.data.PhotoInfo;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import fragments.ByteArrayUtil;
import file.localpath.LocalFileFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import common.display.StatusBarUtil;
import common.display.StatusBarUtil2;
import app.util4.CollectionUtils;

/**
 * @description 本地图片选择页面;
 */
public class PhotosSelectActivity extends AppCompatActivity implements View.OnClickListener, PhotoGridAdapter.OnCheckedListener, PhotoGridAdapter.OnItemClickListener {

    private List<PhotoInfo> photos;
    private PhotoGridAdapter adapter;
    private ImageView loadingView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The last browser opened, kept so that pause, resume and destroy reach its video player.
     */
    PhotoBrowserLocalFragment browserFragment;
    private TextView uploadButton;
    private TextView titleText;
    private TextView selectAllButton;
    private ImageView backButton;

    /**
     * The listener goes into a static field, shared by every instance and held until the next
     * start call replaces it.
     */
    public static void start(Activity activity, int requestCode, OnUploadListener listener) {
        Intent intent = new Intent(activity, PhotosSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
        uploadListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_select);
        initViews();
        // initViews has already started the spinner, and the load callback stops it.
        loadPhotos();
        StatusBarUtil.setStatusBarDarkMode(PhotosSelectActivity.this, true);
        StatusBarUtil2.setStatusBarColor(PhotosSelectActivity.this, getResources().getColor(R.color.default_status_bar));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Stops the browser player's progress updates as the screen goes away.
        if (browserFragment != null) {
            browserFragment.releaseResources();
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.photos_select_back);
        titleText = findViewById(R.id.photos_select_title);
        emptyView = findViewById(R.id.photos_select_empty);
        uploadButton = findViewById(R.id.photos_select_upload);
        loadingView = findViewById(R.id.photos_select_loading);
        selectAllButton = findViewById(R.id.photos_select_all);
        recyclerView = findViewById(R.id.photos_select_recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(this));
        recyclerView.hasFixedSize();
        selectAllButton.setOnClickListener(PhotosSelectActivity.this);
        backButton.setOnClickListener(PhotosSelectActivity.this);
        uploadButton.setOnClickListener(PhotosSelectActivity.this);
        startLoading();
    }

    /**
     * Spins the loading image about its centre once every 1.2 s, repeating until stopLoading
     * clears the animation.
     */
    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1200L);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        loadingView.startAnimation(rotateAnim);
    }

    private void stopLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.clearAnimation();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.photos_select_all) {
            // adapter exists only after a non-empty load, so before then the tap does nothing.
            if (adapter != null) {
                adapter.toggleSelectAll();
                updateSelectionUi();
            }
        } else if (view.getId() == R.id.photos_select_back) {
            finish();
        } else if (view.getId() == R.id.photos_select_upload) {
            uploadAction();
        }
    }

    /**
     * 选择上传
     */
    public void uploadAction() {
        // The upload button becomes visible only after a non-empty load, which is also when
        // adapter is assigned.
        List<PhotoListItem> selectedPhotos = adapter.getSelectedPhotos();
        List<List<Integer>> result = new ArrayList<>();
        for (PhotoListItem photoListItem : selectedPhotos) {
            ItemInfo itemInfo = getFileInfo(LocalFileFactory.createLocalFileInfo(photoListItem.photo.getLocalPath()));
            // Each file becomes its ItemInfo serialized with UTF-8, then converted to an integer
            // list by ByteArrayUtil.
            List<Integer> infoList = ByteArrayUtil.toIntList(itemInfo.toByteArray("UTF-8"));
            result.add(infoList);
        }
        callUploadToShareSpace(result);
    }

    /**
     * Field mapping as written: the size goes into duration, the file name into id, uniqueId into
     * author and the path into url; createTime is the current time and updateTime is 0.
     */
    public ItemInfo getFileInfo(LocalFileInfo localFileInfo) {
        ItemInfo item = new ItemInfo();
        item.type = localFileInfo.from;
        item.cover = "";
        item.duration = localFileInfo.size;
        item.createTime = System.currentTimeMillis();
        item.subtitle = "";
        item.updateTime = 0L;
        item.url = localFileInfo.path;
        /*文件名*/
        item.id = localFileInfo.name;
        /*标题*/
        item.title = "";
        item.author = localFileInfo.uniqueId;
        return item;
    }


    private void loadPhotos() {
        LocalPhotosLoader loader = LocalPhotosLoader.getInstance();
        // The callback stops the spinner in both outcomes; photos keeps the loader's list, which
        // the browser later indexes.
        loader.loadPhotos(this, list -> {
            stopLoading();
            if (CollectionUtils.isCollectionEmpty(list)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                selectAllButton.setVisibility(View.VISIBLE);
                uploadButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                photos = list;
                adapter = new PhotoGridAdapter(PhotosSelectActivity.this, true);
                adapter.setOnCheckedListener(PhotosSelectActivity.this);
                adapter.setOnItemClickListener(PhotosSelectActivity.this);
                adapter.addPhotos(list);
                recyclerView.setAdapter(adapter);
                updateSelectionUi();
            }
        });

    }

    @Override
    public void onClick(PhotoGridAdapter.PhotoViewHolder holder, PhotoListItem photoListItem) {
        // Only photo-type items found in the loaded list open the browser. pos indexes photos
        // rather than adapter positions, since the adapter also checks item types.
        if (photos != null
                && photoListItem.type == PhotoListItem.TYPE_PHOTO
                && photos.contains(photoListItem.photo)) {
            int pos = photos.indexOf(photoListItem.photo);
            browserFragment = PhotoBrowserLocalFragment.newInstance(photos,
                    pos, this);

            // Fade transitions need API 21; on older devices the browser opens without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                browserFragment.setEnterTransition(new Fade());
                browserFragment.setExitTransition(new Fade());
            }

            // Adding rather than replacing keeps the grid underneath, and the back-stack entry
            // lets the fragment's back button and system back close it. The shared element name
            // matches the transition name the fragment gives its image.
            getSupportFragmentManager()
                    .beginTransaction()
                    .addSharedElement(holder.photoImage, pos + "picture")
                    .add(R.id.photos_select_fragment_container, browserFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onChecked() {
        updateSelectionUi();
    }

    /**
     * Delivered on the main thread; adapter.updatePhoto brings the grid in line with a checkbox
     * change made in the browser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhotoCheckedEvent photoCheckedEvent) {
        if (photoCheckedEvent.photoInfo != null) {
            adapter.updatePhoto(photoCheckedEvent.photoInfo);
            updateSelectionUi();
        }
    }

    private void updateSelectionUi() {
        int totalCount = adapter.getItems().size();
        int selectedCount = adapter.getSelectedPhotos().size();
        // The upload label shows the selected count, for example 选好了(3). Select-all switches to
        // its cancel label when everything is selected, and upload is disabled when nothing is.
        String uploadText = "选好了(" + selectedCount + ")";
        boolean isAllSelected = adapter.isAllSelected();
        selectAllButton.setText(isAllSelected ? "取消全选" : "全选");
        uploadButton.setText(uploadText);
        uploadButton.setEnabled(selectedCount != 0);
    }

    public void callUploadToShareSpace(List<List<Integer>> itemInfoList) {
        // Without a listener from start, the selection is dropped; the activity stays open either
        // way.
        if (uploadListener != null) {
            uploadListener.onUpload(PhotosSelectActivity.this, itemInfoList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The browser's video follows the activity through pause and resume.
        if (browserFragment != null) {
            browserFragment.pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (browserFragment != null) {
            browserFragment.resumePlayer();
        }
    }

    /**
     * 上传监听
     */
    public interface OnUploadListener {
        void onUpload(Activity activity, List<List<Integer>> itemInfoList);
    }

    static OnUploadListener uploadListener;

}

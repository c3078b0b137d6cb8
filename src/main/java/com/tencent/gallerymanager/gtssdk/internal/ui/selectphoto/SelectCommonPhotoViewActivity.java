/*
 * Shows a swipeable full-screen preview of a photo list handed over through IntentDataHolder,
 * where the user can toggle each photo's selection and each change is reported back through
 * SelectCallback. In shell mode every ShellImageInfo entry is resolved to a cloud record through
 * CloudImageManager, and the selection set holds the shell objects. Otherwise the AbsImageInfo
 * entries are used directly and selection holds them. Each pager page is either a cached
 * BigPhotoView2, used for images with an original, or a PhotoView loaded by Glide as a thumbnail
 * followed by a screen-sized preview. onPageSelected loads the current page, prepares its
 * neighbours and refreshes the select icon or upload text. Taps and finished loads move barStatus
 * between its three states, which drive the top bar and status bar.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.collection.SparseArrayCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import com.tencent.belnonor.R;

import manager.CloudImageManager;

import shell.ShellImageInfo;

import item.PhotoItem;

import com.tencent.gallerymanager.gtssdk.internal.util.DisplayUtil;
import util.IntentDataHolder;
import com.tencent.wscl.wslib.platform.DeviceProps;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageSpec;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageUtils;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CosDMConfig;
import com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.bigphotoview.BigPhotoListeners;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.bigphotoview.BigPhotoView2;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.FullScreenLoadingView;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.PhotoViewPager;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.CloudImageModel;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.PhotoPreloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 使用自定义Glide模型加载云端图片
 * 大图显示完毕之后才去显示顶部状态栏
 */
public class SelectCommonPhotoViewActivity extends BaseFragmentTintBarActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "SelectCommonPhotoViewActivity";

    private View backView;
    private ImageView selectIcon;
    private TextView uploadStatusText;
    private TextView selectCountText;
    private PhotoViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Screen size captured in initViews and used as the requested width and height of every
     * PREVIEW CloudImageModel.
     */
    private int screenHeight;
    private int screenWidth;
    private View topBar;
    /**
     * Last page passed to onPageSelected; load callbacks read it so neighbour reloads centre on
     * the page now shown, not on the page whose load finished.
     */
    private int currentPosition;
    /**
     * Starts as the id of the photo to open with; onPageSelected overwrites it with the current
     * page's id, which then decides Glide priority and whether a finished preview may show the top
     * bar.
     */
    private String photoId;

    /**
     * BigPhotoView2 instances keyed by pager position; newLargePhotoView puts entries and
     * destroyItem removes them, so instantiateItem and preloading reuse one view per position.
     */
    private SparseArrayCompat<BigPhotoView2> bigPhotoViews = new SparseArrayCompat<>();

    /**
     * Selected shell entries; allocated by parseIntent only in shell mode, so it stays null in the
     * other mode and only shell-mode paths touch it.
     */
    public Set<ShellImageInfo> mSelectShellList;
    /**
     * Selected image entries; allocated by parseIntent only outside shell mode, mirroring
     * mSelectShellList.
     */
    public Set<AbsImageInfo> mSelectList;
    private boolean isShellMode;
    /**
     * getCloudImageInfo only performs lookups when this equals 80 and returns null for any other
     * value; the non-shell launcher never sends key_from, so the default applies there.
     */
    private int fromType = 80; // 记录从哪里进入大图浏览

    private SelectCallback selectCallback;
    private ArrayList<AbsImageInfo> imageInfoList = new ArrayList<>();
    private ArrayList<ShellImageInfo> shellList = new ArrayList<>();
    /**
     * Both flags default to true, which allows selection in every upload state unless the launcher
     * passes false.
     */
    private boolean isUploadingSelect = true;
    private boolean isUploadedSelect = true;

    /**
     * 查看大图时选中状态变化的回调
     */
    public interface SelectCallback {
        /**
         * Called after the selection set has changed and the icon has been updated; in shell mode
         * the argument is the resolved cloud record, which can be null when no lookup matched.
         */
        void onItemSelectChanged(AbsImageInfo absImageInfo, boolean isSelect);
    }

    /**
     * 启动预览图片的Activity
     *
     * @param isUploadedSelect 是否可以选择已上传的图片
     */
    public static void startActivityWithCallBack(Activity context, String photoId, boolean isUploadedSelect,
            boolean isUploadingSelect, ArrayList<PhotoItem> photoItems, SelectCallback selectCallback) {
        // The item list and callback travel through IntentDataHolder, not as extras, and
        // parseIntent reads them back with the same keys; is_shell_mode is false and key_from is
        // left unset. Any exception from starting the activity is caught and printed, so the
        // caller simply stays on screen.
        Intent intent = new Intent(context, SelectCommonPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("is_uploading_select", isUploadingSelect);
        intent.putExtra("is_uploaded_select", isUploadedSelect);
        intent.putExtra("is_shell_mode", false);
        IntentDataHolder.putData(intent, IntentDataHolder.KEY_PHOTO_ITEMS, photoItems);
        IntentDataHolder.putData(intent, IntentDataHolder.KEY_SELECT_CALLBACK, selectCallback);
        try {
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.photo_view_enter, R.anim.photo_view_exit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shell-mode launcher: same hand-over as startActivityWithCallBack plus key_from. Because
     * getCloudImageInfo resolves nothing unless fromType is 80, other values make every page an
     * empty layout and leave the select icon untouched.
     */
    public static void startActivityShellsWithCallBack(Activity context, String photoId, boolean isUploadedSelect,
            boolean isUploadingSelect, int fromType, ArrayList<PhotoItem> imageShellList, SelectCallback selectCallback) {
        Intent intent = new Intent(context, SelectCommonPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("is_shell_mode", true);
        intent.putExtra("key_from", fromType); // 记录操作进行相册查看是从哪里进入
        intent.putExtra("is_uploading_select", isUploadingSelect);
        intent.putExtra("is_uploaded_select", isUploadedSelect);
        IntentDataHolder.putData(intent, IntentDataHolder.KEY_PHOTO_ITEMS, imageShellList);
        IntentDataHolder.putData(intent, IntentDataHolder.KEY_SELECT_CALLBACK, selectCallback);
        try {
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.photo_view_enter, R.anim.photo_view_exit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parseIntent must run before setContentView so the activity finishes without inflating
     * anything when no item list is available; initViews must run before initStatusBar because the
     * latter resizes topBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 处理意图，如果意图获取失败 那么结束
        if (!parseIntent(savedInstanceState)) {
            finish();
            return;
        }
        // 初始化布局
        setContentView(R.layout.activity_select_common_photo_view);
        // 初始化VIEW
        initViews();
        readFromIntent();
        initStatusBar();
        setStatusBarColor(R.color.photo_view_status_bar);
    }

    // 主要读取的是beans
    @SuppressWarnings("unchecked")
    private boolean parseIntent(Bundle savedInstanceState) {
        // Extras are read inside a catch-all, so a failure leaves the field defaults (true, true,
        // false, 80) in place. Only a missing item list makes this return false.
        Intent intent = getIntent();
        try {
            this.photoId = intent.getStringExtra("photo_id");
            this.isUploadedSelect = intent.getBooleanExtra("is_uploaded_select", true);
            this.isUploadingSelect = intent.getBooleanExtra("is_uploading_select", true);
            this.isShellMode = intent.getBooleanExtra("is_shell_mode", false);
            this.fromType = intent.getIntExtra("key_from", 80);
        } catch (Throwable e) {
        }
        // Items are looked up by key alone, not from this intent, so the data is whatever was last
        // stored under KEY_PHOTO_ITEMS.
        ArrayList<PhotoItem> beans = (ArrayList<PhotoItem>) IntentDataHolder.getData(IntentDataHolder.KEY_PHOTO_ITEMS);
        if (beans == null) {
            return false;
        }
        // Both branches keep the list order for the pager and seed the selection set from each
        // item's selected flag, so the screen opens with the caller's current selection.
        if (isShellMode) {
            mSelectShellList = new HashSet<>();
            for (PhotoItem item : beans) {
                ShellImageInfo shell = item.image;
                shellList.add(shell);
                if (item.selected) {
                    mSelectShellList.add(shell);
                }
            }
        } else {
            mSelectList = new HashSet<>();
            for (PhotoItem item : beans) {
                AbsImageInfo image = item.info;
                imageInfoList.add(image);
                if (item.selected) {
                    mSelectList.add(image);
                }
            }
        }
        // May be null when the launcher passed none; every call site checks before invoking it.
        selectCallback = (SelectCallback) IntentDataHolder.getData(IntentDataHolder.KEY_SELECT_CALLBACK);
        return true;
    }

    /**
     * Order matters: the adapter is attached before scrollToPhoto so setCurrentItem has pages to
     * move to, and updateSelectCount relies on the selection set created in parseIntent.
     */
    private void initViews() {
        topBar = findViewById(R.id.top_bar);
        screenWidth = DeviceProps.getScreenWidth(this);
        screenHeight = DeviceProps.getScreenHeight(this);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(this);
        selectIcon = (ImageView) findViewById(R.id.select_icon);
        selectIcon.setOnClickListener(this);
        uploadStatusText = (TextView) findViewById(R.id.upload_status);
        selectCountText = (TextView) findViewById(R.id.select_count);
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        scrollToPhoto();
        pagerAdapter.notifyDataSetChanged();
        updateSelectCount();
    }

    /**
     * 滑动到显示列表中第几张照片
     */
    private void scrollToPhoto() {
        // Linear search for the first entry whose id equals photoId ignoring case. Example: a
        // match at index 3 calls setCurrentItem(3), which fires onPageSelected(3) through the
        // listener; a match at index 0 or an empty photoId leaves the pager where it starts, so
        // only the index-0 case calls onPageSelected directly.
        if (isShellMode) {
            if (shellList == null || TextUtils.isEmpty(photoId))
                return;
            for (int i = 0; i < shellList.size(); i++) {
                String id1 = shellList.get(i).getImageId();
                String id2 = photoId;
                if (!TextUtils.isEmpty(id1) && !TextUtils.isEmpty(id2) && id1.equalsIgnoreCase(id2)) {
                    viewPager.setCurrentItem(i);
                    if (i == 0) { // setCurrentItem到第一页时不会触发onPageSelected
                        onPageSelected(0);
                    }
                    break;
                }
            }
        } else {
            if (imageInfoList == null || TextUtils.isEmpty(photoId))
                return;
            for (int i = 0; i < imageInfoList.size(); i++) {
                AbsImageInfo imageBean = imageInfoList.get(i);
                if (imageBean != null) {
                    String id1 = imageBean.getImageId();
                    String id2 = photoId;
                    if (!TextUtils.isEmpty(id1) && !TextUtils.isEmpty(id2) && id1.equalsIgnoreCase(id2)) {
                        viewPager.setCurrentItem(i);
                        if (i == 0) { // setCurrentItem到第一页时不会触发onPageSelected
                            onPageSelected(0);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 依次从CloudImageManager按key、shell信息和传送站查询图片详情
     *
     * @return bean info
     */
    private CloudImageInfo getCloudImageInfo(ShellImageInfo shell) {
        // Tries three lookups in order (by cloud key, by shell object, then the transfer-station
        // image by cloud key) and stops at the first non-null result. It returns null when
        // fromType is not 80 or all three lookups miss.
        CloudTransferStationImageInfo shellImageInfo = null;
        if (fromType == 80) {
            shellImageInfo = CloudImageManager.getInstance().findByKey(shell.getCloudKey());
            if (shellImageInfo == null) {
                shellImageInfo = CloudImageManager.getInstance().findByShell(shell);
            }
            // 传送站的图片
            if (shellImageInfo == null) {
                shellImageInfo = CloudImageManager.getInstance().findTransferStationImage(shell.getCloudKey());
            }
        }
        return shellImageInfo;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // do nothing
    }

    /**
     * 滑动至某一页
     * 滑动到该页后需要做以下事：1.载入当前页的大图 2.预加载下一页和上一页 3.更新顶部选择和上传状态
     */
    @Override
    public void onPageSelected(int position) {
        // Runs on every page change and once from scrollToPhoto. If the resolved record is null it
        // returns early, so preloading and the select-icon refresh are skipped for that page.
        currentPosition = position;
        AbsImageInfo imageInfo;
        ShellImageInfo shellImageInfo = null;
        if (isShellMode) {
            if (shellList == null)
                return;
            shellImageInfo = shellList.get(position);
            imageInfo = getCloudImageInfo(shellImageInfo);
        } else {
            if (imageInfoList == null)
                return;
            imageInfo = imageInfoList.get(position);
        }
        if (imageInfo == null)
            return;
        // Updated before any loading so Glide priority and the tag check in the preview listener
        // compare against this page.
        photoId = imageInfo.getImageId();
        BigPhotoView2 bigPhotoView = bigPhotoViews.get(position);

        // Only images with an original use BigPhotoView2: it is created if not cached, marked as
        // selected and told to load; other pages rely on the Glide request started in
        // instantiateItem.
        if (CloudImageUtils.isImage(imageInfo)) {
            if (imageInfo.hasOriginal()) {
                if (bigPhotoView == null)
                    bigPhotoView = newLargePhotoView(position);
                bigPhotoView.setViewSelect(true);
                bigPhotoView.loadImage();
            }
        }
        // 预先加载相邻图片
        preloadAdjacentPhotos(position, false);

        // Neighbour views were just prepared without loading. getCurrentImageInfo reads the
        // pager's current item, which matches position here, and in shell mode it resolves the
        // record again through getCloudImageInfo.
        AbsImageInfo absImageInfo = getCurrentImageInfo();
        if (absImageInfo != null) {
            // Three outcomes: still uploading and uploading items may not be picked, or already
            // uploaded and uploaded items may not be picked, hide the icon and show an explanatory
            // text. Otherwise the icon is shown and its selected state is taken from the mode's
            // selection set, checked with the shell object in shell mode and the record otherwise.
            if (!isUploadingSelect && isUploadingStatus(absImageInfo)) {
                // 如果正处于上传状态，而又不可以选择上传状态的，则隐藏选择框
                if (selectIcon.getVisibility() == View.VISIBLE)
                    selectIcon.setVisibility(View.GONE);
                if (uploadStatusText.getVisibility() != View.VISIBLE)
                    uploadStatusText.setVisibility(View.VISIBLE);
                uploadStatusText.setText(R.string.uploading_cannot_select);
            } else if (absImageInfo.uploadState == UploadState.UPLOADED.toInt() && !isUploadedSelect) {
                // 如果处于已上传状态，且不允许选择的，隐藏选择框
                if (selectIcon.getVisibility() == View.VISIBLE)
                    selectIcon.setVisibility(View.GONE);
                if (uploadStatusText.getVisibility() != View.VISIBLE)
                    uploadStatusText.setVisibility(View.VISIBLE);
                uploadStatusText.setText(R.string.uploaded_cannot_select);
            } else {
                if (selectIcon.getVisibility() != View.VISIBLE)
                    selectIcon.setVisibility(View.VISIBLE);
                if (uploadStatusText.getVisibility() == View.VISIBLE)
                    uploadStatusText.setVisibility(View.GONE);
                if (isShellMode) {
                    if (mSelectShellList != null && shellImageInfo != null
                            && mSelectShellList.contains(shellImageInfo))
                        selectIcon.setSelected(true);
                    else {
                        selectIcon.setSelected(false);
                    }
                } else {
                    if (mSelectList != null && mSelectList.contains(absImageInfo))
                        selectIcon.setSelected(true);
                    else {
                        selectIcon.setSelected(false);
                    }
                }
            }

        }
    }

    /**
     * 当前状态是否处于等待、上传中、暂停或失败状态
     */
    private boolean isUploadingStatus(AbsImageInfo absImageInfo) {
        // Counts waiting, uploading, paused and failed as "uploading" for the selection rule in
        // onPageSelected; any other state, including UPLOADED, returns false.
        return absImageInfo.uploadState == UploadState.WAITING.toInt()
                || absImageInfo.uploadState == UploadState.UPLOADING.toInt()
                || absImageInfo.uploadState == UploadState.UPLOAD_PAUSE.toInt()
                || absImageInfo.uploadState == UploadState.UPLOAD_FAIL.toInt();
    }

    /**
     * 预先加载相邻的大图，即BigPhotoView
     * 
     * @param position 以此position前后加载相邻图片
     * @param isReload 是否重加载图片 true为重加载图片 false为此位置前后图片若未加载则加载;非当前选中状态会取消加载
     */
    private void preloadAdjacentPhotos(final int position, final boolean isReload) {
        // 缓存一页的大小
        int cacheCount = 1;
        // 循环加载
        for (int i = 1; i <= cacheCount; i++) {
            // With cacheCount 1 only position+1 and position-1 are handled. Example: position 5 in
            // ten items handles 6 and 4, position 0 handles only 1, and position 9 handles only 8.
            // With isReload false (from onPageSelected) a missing view is created and marked
            // unselected without loading; with isReload true (from finished loads) an existing or
            // new view loads only if needReload reports it must, so neighbours start loading after
            // a current-page load completes.
            if (isShellMode) {
                // 预加载下一张图片
                int positionNext = position + i;
                // Upper bound keeps positionNext inside the list; only images with an original get
                // a BigPhotoView2, other neighbours are handled by their pager pages.
                if (positionNext <= (shellList.size() - 1)) {
                    BigPhotoView2 nextView = null;
                    if (positionNext > -1)
                        nextView = bigPhotoViews.get(positionNext);
                    // In shell mode the neighbour's record is resolved through the same lookup
                    // chain as the current page.
                    AbsImageInfo imageInfo = getCloudImageInfo(shellList.get(positionNext));
                    if (imageInfo != null) {
                        // 如果是图片
                        if (CloudImageUtils.isImage(imageInfo)) {
                            if (imageInfo.hasOriginal()) {
                                if (nextView == null)
                                    nextView = newLargePhotoView(positionNext);
                                if (isReload) {
                                    if (nextView.needReload())
                                        nextView.loadImage();
                                } else {
                                    nextView.setViewSelect(false);
                                }
                            }
                        }
                    }
                }

                // 预加载前一张图片
                int positionPre = position - i;
                // Lower bound stops at index 0, so the first page has no previous neighbour.
                if (positionPre >= 0) {
                    BigPhotoView2 prevView = bigPhotoViews.get(positionPre);
                    AbsImageInfo imageInfo = getCloudImageInfo(shellList.get(positionPre));
                    // 如果是图片
                    if (CloudImageUtils.isImage(imageInfo)) {
                        if (imageInfo.hasOriginal()) {
                            if (prevView == null)
                                prevView = newLargePhotoView(positionPre);
                            if (isReload) {
                                if (prevView.needReload())
                                    prevView.loadImage();
                            } else {
                                prevView.setViewSelect(false);
                            }
                        }
                    }
                }
            } else {
                // 预加载下一张图片
                int positionNext = position + i;
                // Non-shell branch: same rules as the shell branch, reading records straight from
                // imageInfoList.
                if (positionNext <= (imageInfoList.size() - 1)) {
                    BigPhotoView2 nextView = null;
                    if (positionNext > -1)
                        nextView = bigPhotoViews.get(positionNext);
                    AbsImageInfo imageInfo = imageInfoList.get(positionNext);
                    // 如果是图片
                    if (CloudImageUtils.isImage(imageInfo) && imageInfo.hasOriginal()) {
                        if (nextView == null)
                            nextView = newLargePhotoView(positionNext);
                        if (isReload) {
                            if (nextView.needReload())
                                nextView.loadImage();
                        } else {
                            nextView.setViewSelect(false);
                        }
                    }
                }

                // 预加载前一张图片
                int positionPre = position - i;
                // Previous neighbour in non-shell mode, bounded at index 0 like the shell branch.
                if (positionPre >= 0) {
                    BigPhotoView2 prevView = bigPhotoViews.get(positionPre);
                    AbsImageInfo imageInfo = imageInfoList.get(positionPre);
                    // 如果是图片
                    if (CloudImageUtils.isImage(imageInfo) && imageInfo.hasOriginal()) {
                        if (prevView == null)
                            prevView = newLargePhotoView(positionPre);
                        if (isReload) {
                            if (prevView.needReload())
                                prevView.loadImage();
                        } else {
                            prevView.setViewSelect(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back view closes the screen; every other click comes from selectIcon, whose selected
        // state decides whether this is an add or a remove. The set membership check means a click
        // that would not change the set fires no callback and does not flip the icon.
        if (v.getId() == R.id.back) {
            exitActivity();
        } else {
            // Shell mode stores the ShellImageInfo in the set but reports the resolved cloud
            // record to the callback.
            if (isShellMode) {
                if (!selectIcon.isSelected()) {
                    if (!mSelectShellList.contains(getCurrentShellInfo())) {
                        mSelectShellList.add(getCurrentShellInfo());
                        selectIcon.setSelected(true);
                        if (selectCallback != null)
                            selectCallback.onItemSelectChanged(getCurrentImageInfo(), true);
                    }
                } else {
                    if (mSelectShellList.contains(getCurrentShellInfo())) {
                        mSelectShellList.remove(getCurrentShellInfo());
                        selectIcon.setSelected(false);
                        if (selectCallback != null)
                            selectCallback.onItemSelectChanged(getCurrentImageInfo(), false);
                    }
                }
            } else {
                if (!selectIcon.isSelected()) {
                    if (!mSelectList.contains(getCurrentImageInfo())) {
                        mSelectList.add(getCurrentImageInfo());
                        selectIcon.setSelected(true);
                        if (selectCallback != null)
                            selectCallback.onItemSelectChanged(getCurrentImageInfo(), true);
                    }
                } else {
                    if (mSelectList.contains(getCurrentImageInfo())) {
                        mSelectList.remove(getCurrentImageInfo());
                        selectIcon.setSelected(false);
                        if (selectCallback != null)
                            selectCallback.onItemSelectChanged(getCurrentImageInfo(), false);
                    }
                }
            }
            // Refreshed after every toggle, including ones that changed nothing.
            updateSelectCount();
        }
    }

    /**
     * An empty set shows select_none; otherwise selected_count is formatted with the set size,
     * e.g. three selected items format the string with 3.
     */
    private void updateSelectCount() {
        if (isShellMode) {
            if (mSelectShellList.size() == 0) {
                selectCountText.setText(getString(R.string.select_none));
            } else {
                selectCountText.setText(String.format(getString(R.string.selected_count), mSelectShellList.size()));
            }
        } else {
            if (mSelectList.size() == 0) {
                selectCountText.setText(getString(R.string.select_none));
            } else {
                selectCountText.setText(String.format(getString(R.string.selected_count), mSelectList.size()));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the screen closes through exitActivity without a transition
        // instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null when the pager is not created yet or its index is outside the active list; in
     * shell mode it also returns null when the lookup chain finds no record.
     */
    private AbsImageInfo getCurrentImageInfo() {
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (isShellMode && shellList != null) {
                if (index >= 0 && index < shellList.size()) {
                    return getCloudImageInfo(shellList.get(index));
                }
            } else {
                if (imageInfoList != null && index >= 0 && index < imageInfoList.size()) {
                    return imageInfoList.get(index);
                }
            }
        }
        return null;
    }

    /**
     * Does not check the mode; outside shell mode shellList is empty, so this returns null.
     */
    private ShellImageInfo getCurrentShellInfo() {
        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (shellList != null && index >= 0 && index < shellList.size()) {
                return shellList.get(index);
            }
        }
        return null;
    }

    /**
     * Serves one RelativeLayout per position from whichever list matches the mode.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (isShellMode) {
                if (shellList != null)
                    return shellList.size();
            } else {
                if (imageInfoList != null)
                    return imageInfoList.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages,
            // which runs destroyItem and instantiateItem again for attached positions.
            return POSITION_NONE;
        }

        /**
         * Builds one page. Images with an original reuse the cached BigPhotoView2. Everything else
         * gets a PhotoView plus a loading view, a play button for videos, and a Glide preview
         * request that uses a thumbnail request as a placeholder.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // 每个满屏图片都由一个relativeLayout组成，根据需要增加RelativeLayout
            RelativeLayout rl = new RelativeLayout(context);
            AbsImageInfo absImageInfo;
            if (isShellMode) {
                ShellImageInfo shell = shellList.get(position);
                absImageInfo = getCloudImageInfo(shell);
            } else {
                absImageInfo = imageInfoList.get(position);
            }
            // A page with no record, or built after the activity is no longer alive, is returned
            // as an empty layout without being added to the container.
            if (absImageInfo == null || !isActivityAlive()) {
                return rl;
            }
            // 图片且有原图则用大图控件显示
            if (CloudImageUtils.isImage(absImageInfo)) {
                // 原图
                if (absImageInfo.hasOriginal()) {
                    BigPhotoView2 bigPhotoView = bigPhotoViews.get(position);
                    if (bigPhotoView == null) {
                        bigPhotoView = newLargePhotoView(position);
                    }
                    RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params0.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    // A cached view can still sit inside the layout of an earlier page after a
                    // rebuild, and a view with a parent cannot be added again.
                    if (bigPhotoView.getParent() != null) {
                        // 已被添加到其他父布局时先移除
                        ((ViewGroup) bigPhotoView.getParent()).removeView(bigPhotoView);
                    }
                    rl.addView(bigPhotoView, params0);
                    container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return rl;
                }
            }

            // Reached for videos, non-images and images without an original; the id is set to the
            // page position.
            PhotoView imageView = new PhotoView(context);
            imageView.setOnViewTapListener(photoTapListener);
            imageView.setId(position);
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params0.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageView.setLayoutParams(params0);
            // Child order is relied on elsewhere: the PhotoView must be child 0 (read by
            // destroyItem) and the loading view child 1 (read by findLoadingView), so add any new
            // child after these two.
            rl.addView(imageView, params0);
            // 增加加载界面
            FullScreenLoadingView fullScreenLoadingView = new FullScreenLoadingView(context);
            fullScreenLoadingView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rl.addView(fullScreenLoadingView);
            fullScreenLoadingView.startLoading();
            // Videos get a centred play button padded by 40 dp to enlarge its touch area; the
            // record is kept in its tag and handed to DisplayUtil.playVideo on click, with
            // exceptions caught and printed.
            if (CloudImageUtils.isVideo(absImageInfo)) {
                ImageView ivVideoPlay = new ImageView(context);
                ivVideoPlay.setImageResource(R.drawable.video_play);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                int itemPadding = DisplayUtil.dpToPx(40f);
                ivVideoPlay.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
                ivVideoPlay.setLayoutParams(params);
                ivVideoPlay.setTag(absImageInfo);
                ivVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DisplayUtil.playVideo((FragmentActivity) context, (AbsImageInfo) ivVideoPlay.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                rl.addView(ivVideoPlay);
            }
            // 设置图片id以便在异步加载后比较，比如快速滑动时要显示的和显示的page不同
            if (!TextUtils.isEmpty(absImageInfo.getImageId())) {
                // The image id is stored under the R.id.top_bar tag key so the preview listener
                // can check, when loading ends, that this page is still the current photo.
                imageView.setTag(R.id.top_bar, absImageInfo.getImageId());
            }
            // 使用Glide直接加载
            container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The page matching photoId (the current or starting photo) loads with IMMEDIATE
            // priority, neighbours with NORMAL.
            Priority priority = Priority.NORMAL;
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(absImageInfo.getImageId())
                    && absImageInfo.getImageId().equals(photoId)) {
                priority = Priority.IMMEDIATE;
            }
            imageView.loadStartTime = System.currentTimeMillis();
            // Records flagged by needsAlternateCache cache only the decoded resource; all others
            // let Glide choose with AUTOMATIC. Both requests use the same strategy.
            DiskCacheStrategy cacheStrategy = DiskCacheStrategy.AUTOMATIC;
            if (CloudImageUtils.needsAlternateCache(absImageInfo)) {
                cacheStrategy = DiskCacheStrategy.RESOURCE;
            }
            // Thumbnail request at the size chosen by PhotoPreloader with HIGH priority. When it
            // is ready it stops the page's loading view and reloads the neighbours of
            // currentPosition with isReload true.
            final int[] thumbSize = PhotoPreloader.getThumbSize(absImageInfo);
            RequestBuilder<Drawable> thumbBuilder = Glide
                    .with(SelectCommonPhotoViewActivity.this).asDrawable().apply(RequestOptions
                            .diskCacheStrategyOf(cacheStrategy).priority(Priority.HIGH)
                            .override(thumbSize[0], thumbSize[1]))
                    .load(new CloudImageModel(absImageInfo.getSourceId(), absImageInfo.getThumbPath(),
                            thumbSize[0], thumbSize[1], absImageInfo.getSourceExtra(),
                            CloudImageSpec.SizeType.THUMBNAIL, CosDMConfig.buildInfoKey(absImageInfo)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource,
                                Object model, Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            // The target is assumed to be a ViewTarget wrapping the page's
                            // PhotoView, which holds because the main request loads into that
                            // view.
                            PhotoView photoView = (PhotoView) ((ViewTarget) target).getView();
                            FullScreenLoadingView fullScreenLoadingView = findLoadingView(photoView);

                            if (null != fullScreenLoadingView && isActivityAlive()) {
                                fullScreenLoadingView.stopLoading();
                            }
                            // 重新加载相邻大图
                            preloadAdjacentPhotos(currentPosition, true);
                            // Returning false lets Glide put the thumbnail into the view itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable
                        GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    });
            // 预览图请求，缩略图作为thumbnail
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(SelectCommonPhotoViewActivity.this).asDrawable().transition(GenericTransitionOptions.withNoTransition()).apply(
                            RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888));
            // Main preview request sized to the screen, decoded as ARGB_8888 with no transition
            // and the page's priority; the thumbnail is shown until it arrives, and the listeners
            // below only adjust the loading view and the bars.
            requestBuilder
                    .load(new CloudImageModel(absImageInfo.getSourceId(), absImageInfo.getPath(), screenWidth,
                            screenHeight, absImageInfo.getSourceExtra(), CloudImageSpec.SizeType.PREVIEW,
                            CosDMConfig.buildInfoKey(absImageInfo)))
                    .apply(RequestOptions.diskCacheStrategyOf(cacheStrategy).priority(priority))
                    .thumbnail(thumbBuilder).listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
                            // On failure the loading view is still stopped so the spinner does not
                            // stay on a page with no image.
                            if (target != null && target instanceof ViewTarget) {
                                ViewTarget viewTarget = (ViewTarget) target;
                                if (viewTarget.getView() != null) {
                                    PhotoView photoView = (PhotoView) viewTarget.getView();
                                    FullScreenLoadingView fullScreenLoadingView = findLoadingView(photoView);
                                    if (null != fullScreenLoadingView && isActivityAlive()) {
                                        fullScreenLoadingView.stopLoading();
                                    }
                                }
                            }
                            if (!isFirstResource && e != null) {
                                e.getMessage();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            // When isFirstResource is false, the top bar is shown only if the
                            // view's tag still equals photoId and the user has not switched to
                            // BAR_SHOW, so late loads for pages swiped away do not change the
                            // bars.
                            if (target != null && target instanceof ViewTarget) {
                                PhotoView photoView = (PhotoView) ((ViewTarget) target).getView();
                                if (photoView != null) {
                                    // 只有加载好了之后,TAG还是该ImageID才执行
                                    if (!isFirstResource) {
                                        String tag = (String) photoView.getTag(R.id.top_bar);
                                        if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(photoId)
                                                && tag.equals(photoId)
                                                && barStatus != BarStatus.BAR_SHOW) {
                                            updateBarStatus(BarStatus.BIG_SHOW);
                                        }
                                    }
                                    // The loading view is stopped on every successful preview,
                                    // whether or not the bar logic ran.
                                    FullScreenLoadingView fullScreenLoadingView = findLoadingView(photoView);
                                    if (null != fullScreenLoadingView && isActivityAlive()) {
                                        fullScreenLoadingView.stopLoading();
                                    }
                                }
                            }
                            return false;
                        }
                    }).into(imageView);
            return rl;
        }

        /**
         * Returns child 1 of the PhotoView's parent when it is a FullScreenLoadingView, and null
         * for a null view or when the activity is no longer alive.
         */
        private FullScreenLoadingView findLoadingView(PhotoView photoView) {
            FullScreenLoadingView fullScreenLoadingView = null;
            if (null != photoView && isActivityAlive()) {
                // 加载界面是PhotoView父布局中的第二个子View
                View loadingView = ((ViewGroup) photoView.getParent()).getChildAt(1);
                if (loadingView != null && loadingView instanceof FullScreenLoadingView) {
                    fullScreenLoadingView = (FullScreenLoadingView) loadingView;
                }
            }
            return fullScreenLoadingView;
        }

        /**
         * Besides removing the page, a BigPhotoView2 page drops its cache entry and a PhotoView
         * page cancels its Glide request (only while the activity is alive) and stops its loading
         * view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 移除满屏View，也释放了引用
            RelativeLayout rl = (RelativeLayout) object;
            container.removeView((View) object);
            // 调用返回的是relativeLayout
            if (rl != null) {
                View view = rl.getChildAt(0);
                if (view != null) {
                    if (view instanceof BigPhotoView2) {
                        bigPhotoViews.remove(position);
                    } else if (view instanceof PhotoView) {
                        // 离开activity不再加载
                        if (isActivityAlive()) {
                            Glide.with(SelectCommonPhotoViewActivity.this).clear(view);
                        }
                        FullScreenLoadingView fullScreenLoadingView = findLoadingView((PhotoView) view);
                        if (null != fullScreenLoadingView) {
                            fullScreenLoadingView.stopLoading();
                        }
                    }
                }
            }

        }
    }

    /**
     * Finishes with no exit animation.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    // 定义TopBar的存在状态三种模式
    private static class BarStatus {
        static final int BAR_HIDE = -1;// 立即隐藏顶部栏
        static final int BAR_SHOW = 0;// 显示状态栏，收起顶部栏
        static final int BIG_SHOW = 1;// 隐藏状态栏，显示顶部栏
    }

    private int barStatus = BarStatus.BAR_HIDE;// 初始状态
    /**
     * Tracks the target of the last animateTopBar call, not the finished animation, so repeated
     * requests for the same state do not restart it.
     */
    private boolean isTopBarVisible = false;// 动画隐藏或显示

    /**
     * 单击监听
     */
    private PhotoViewListeners.OnViewTapListener photoTapListener = new PhotoViewListeners.OnViewTapListener() {

        // Toggles BIG_SHOW and BAR_SHOW; from the initial BAR_HIDE a tap goes to BIG_SHOW. It does
        // nothing when both lists are null or the pager is missing.
        @Override
        public void onViewTap(View view, float x, float y) {
            if (imageInfoList == null && shellList == null || viewPager == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BarStatus.BIG_SHOW == barStatus) {
                        updateBarStatus(BarStatus.BAR_SHOW);
                    } else {
                        updateBarStatus(BarStatus.BIG_SHOW);
                    }
                }
            });
        }
    };

    /**
     * 更新状态栏状态
     */
    public void updateBarStatus(final int status) {
        // Must act on the main thread, so calls from other threads re-post themselves to handler.
        // BAR_SHOW slides the top bar up if shown and shows the status bar; BAR_HIDE hides the top
        // bar at once; BIG_SHOW hides the status bar and slides the top bar in if not shown.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            barStatus = status;
            if (status == BarStatus.BAR_SHOW) {
                if (isTopBarVisible) {
                    // 顶部栏已显示则动画收起
                    animateTopBar(false, 0);
                }
                setStatusBarVisible(true);
            } else if (status == BarStatus.BAR_HIDE) {
                // 立即隐藏，并重置显隐标志位
                topBar.setVisibility(View.INVISIBLE);
                isTopBarVisible = false;
            } else {
                setStatusBarVisible(false);
                if (!isTopBarVisible) {
                    // 顶部栏未显示则动画显示
                    animateTopBar(true, 0);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBarStatus(status);
                }
            });
        }
    }

    /**
     * 动画显示或收起顶部栏
     *
     * @param isReverse 是否显示 true 为显示 false为隐藏
     */
    private void animateTopBar(boolean isReverse, int delayTime) {
        // Animates the Y position over 300 ms: 0 to show, minus the bar height to hide, e.g. a 150
        // px bar moves to -150 and sits fully above the screen. The view is made visible first so
        // the slide is drawn in both directions.
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            int height = topBar.getHeight();
            ObjectAnimator animator;
            if (isReverse) {
                isTopBarVisible = true;
                animator = ObjectAnimator.ofFloat(topBar, "Y", new float[] { 0 });
            } else {
                isTopBarVisible = false;
                animator = ObjectAnimator.ofFloat(topBar, "Y", new float[] { -height });
            }
            animator.setStartDelay(delayTime);
            animator.setDuration(300);
            animator.start();
        }
    }

    // 显示或隐藏状态栏
    private void setStatusBarVisible(boolean visible) {
        // Each helper receives the inverse of visible, and the full-screen window change applies
        // only from KitKat on.
        setStatusBarDarkText(!visible);
        enableStateBar(!visible);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayUtil.setFullScreen(!visible, getWindow());
        }
    }

    /**
     * On Lollipop and later the window draws the system bar background. When tinting is on, the
     * top bar grows by the status bar height so its content stays below it.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (getTintManager().isStatusBarTintEnabled()) {
            adjustTopBarHeight(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasVisibleNavigationBar()) {
            applyStatusBarPadding(getTintManager().getConfig().getNavigationBarWidth());
        }
    }

    private void applyStatusBarPadding(int statusBarPaddingRight) {
    }

    /**
     * Adds to the current height rather than setting it, so a second call would grow the bar
     * again. The parent layout must give topBar RelativeLayout.LayoutParams or the cast fails.
     */
    private void adjustTopBarHeight(int paddingTop) {
        if (topBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
            layoutParams.height += paddingTop;
            topBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * 新建满屏图片view
     * 
     * @param position 当前view的index
     */
    public BigPhotoView2 newLargePhotoView(final int position) {
        // Needs a non-null record at position, since loadExifInfo and the view setup read its
        // fields directly. It fills in missing dimensions, builds the view with the record and its
        // rotation, wires tap and load listeners and stores it in bigPhotoViews, replacing any
        // entry at that position.
        AbsImageInfo imageInfo;
        if (isShellMode) {
            if (shellList == null) {
                return null;
            }
            imageInfo = SelectCommonPhotoViewActivity.this
                    .getCloudImageInfo(shellList.get(position));
        } else {
            if (imageInfoList == null) {
                return null;
            }
            imageInfo = imageInfoList.get(position);
        }
        loadExifInfo(imageInfo);
        final BigPhotoView2 bigPhotoView = new BigPhotoView2(SelectCommonPhotoViewActivity.this);
        bigPhotoView.setId(position);
        bigPhotoView.setImage(imageInfo);
        bigPhotoView.setImageRotate(imageInfo.rotation);
        // Same toggle as photoTapListener, applied directly without runOnUiThread.
        bigPhotoView.setOnSingleTapListener(new BigPhotoListeners.OnSingleTapListener() {
            @Override
            public void onSingleTap(boolean fullImg) {
                if (imageInfoList == null && shellList == null || viewPager == null) {
                    return;
                }

                if (BarStatus.BIG_SHOW == barStatus) {
                    updateBarStatus(BarStatus.BAR_SHOW);
                } else {
                    updateBarStatus(BarStatus.BIG_SHOW);
                }
            }
        });
        bigPhotoView.setOnLoadListener(new BigPhotoListeners.OnLoadListener() {
            @Override
            public void onLoad(boolean isSuccess) {
                // Any finished load, successful or not, reloads neighbours of the current page.
                // Only the view for currentPosition schedules BIG_SHOW, 500 ms later through
                // handler.
                preloadAdjacentPhotos(currentPosition, true);
                // 当前页的大图加载完成后显示顶部栏
                if (position == currentPosition) {
                    // 显示Bar
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateBarStatus(BarStatus.BIG_SHOW);
                        }
                    }, 500);
                }
            }
        });
        // Stored after the listeners are attached so later lookups reuse this fully wired view.
        bigPhotoViews.put(position, bigPhotoView);
        return bigPhotoView;
    }

    /**
     * 宽高缺失时从EXIF读取旋转角度和宽高，仍缺失则解码图片边界
     * 
     * @param imageInfo bean to write
     */
    private void loadExifInfo(AbsImageInfo imageInfo) {
        // Only runs when width or height is 0. EXIF orientation maps to degrees (ROTATE_90 to 90,
        // 180 to 180, 270 to 270, anything else to 0), and width and height come from the EXIF
        // image tags; an IOException leaves these fields as they were.
        if (imageInfo.height == 0 || imageInfo.width == 0) {
            int angle = 0;
            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(imageInfo.getPath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                    default:
                        angle = 0;
                        break;
                }
                imageInfo.rotation = angle;
                imageInfo.width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                imageInfo.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // 有些特殊情况Exifinterface拿不到宽高导致加载失败
            if (imageInfo.width == 0 || imageInfo.height == 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                if (imageInfo.size > 0) {
                    BitmapFactory.decodeFile(imageInfo.getPath(), opt);
                }
                int bitmapWidth = opt.outWidth;
                int bitmapHeight = opt.outHeight;

                imageInfo.width = bitmapWidth;
                imageInfo.height = bitmapHeight;

            }
        }
    }

}

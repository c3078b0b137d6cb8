/*
 * Shows a full-screen, swipeable viewer for either a list of cloud images or a list of shell image
 * records. It is opened through the static start methods or by an outside VIEW intent. The start
 * methods put the list in a static cache and pass the selected id, the source value and the
 * shell-mode flag as extras. onCreate reads those extras, copies the cache into the instance list,
 * inflates the layout and builds a ViewPager whose adapter loads each page through Glide behind a
 * loading overlay. Page selection, taps and zoom gestures call updateBarStatus, which slides the
 * top and bottom bars and fades the background between the normal and immersive colors. The
 * shellMode flag decides which list every lookup, count and page builder reads, and shell records
 * are resolved to cloud info only when needed.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageSpec;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageUtils;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudTransferStationImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CosDMConfig;
import com.tencent.gallerymanager.gtssdk.internal.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.FullScreenLoadingView;
import com.tencent.gallerymanager.gtssdk.internal.ui.components.view.PhotoViewPager;
import com.tencent.gallerymanager.gtssdk.internal.ui.glide.CloudImageModel;

import com.tencent.belnonor.R;

import manager.CloudImageManager;

import shell.ShellImageInfo;

import operation.OperationHelper;

import util.ActionLauncher;
import com.tencent.gallerymanager.gtssdk.internal.util.DisplayUtil;
import com.tencent.gallerymanager.gtssdk.internal.util.FileUtils;
import com.tencent.wscl.wslib.platform.DeviceProps;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;

/**
 * The activity is its own page-change listener and its own click listener, so onPageSelected and
 * onClick below are called directly by the ViewPager and by the toolbar buttons bound in
 * bindViews.
 */
public class CloudShellPhotoViewActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "CloudShellPhotoViewActivity";

    /**
     * Root view of the layout; it hosts the one-shot pre-draw hook that places the bars off
     * screen, and it anchors the info popup.
     */
    private View anchorView;
    private RelativeLayout infoLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout restoreLayout;
    private TextView headerText;
    private TextView statusText;

    //传参数相关
    private String photoId;
    private String albumName = "";
    /**
     * Backs the pager when shellMode is false. loadPhotos fills it from cloudImageCache, or it
     * keeps the single item that parseIntent built for a VIEW intent.
     */
    private ArrayList<CloudImageInfo> cloudPhotos = new ArrayList<>();
    /**
     * Static handoff slot that startActivity sets just before launching. Every instance reads the
     * same list, so each launch replaces what the last one left, and a recreated activity copies
     * whatever the slot holds at that moment.
     */
    private static ArrayList<CloudImageInfo> cloudImageCache;
    private ArrayList<ShellImageInfo> shellPhotos = new ArrayList<>();
    /**
     * Static handoff slot for shell mode, set by startActivityWithShells and copied into
     * shellPhotos by loadPhotos.
     */
    private static ArrayList<ShellImageInfo> shellImageCache;
    /**
     * 来自哪里?
     */
    private int sourceFrom2 = 80;

    /**
     * Holds this activity as a Context; it is assigned in onCreate right after the intent is
     * parsed.
     */
    private Context activityContext;
    private PhotoViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private View topBar, bottomBar;

    /**
     * Pager lock flag, restored from the saved state and handed to the pager in setupPager.
     */
    private boolean locked;
    /**
     * Only 0 is ever assigned here. isBackAllowed, the tap listener and the scale listener act
     * only while it is 0.
     */
    private int viewMode;//现在为显示大图模式

    /**
     * 大图加载请求
     */
    private RequestBuilder<Drawable> requestBuilder;


    // 和显示window宽高相关
    private int screenWidth;
    private int screenHeight;

    private int pendingPosition = 0;
    private int lastPosition = 0;
    /**
     * Guard so the bars are parked off screen only on the first pre-draw pass.
     */
    private boolean offsetsApplied;
    /**
     * Set from the "is_shell_mode" extra. It decides whether shellPhotos or cloudPhotos drives the
     * pager, the lookups and onPageSelected.
     */
    private boolean shellMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // parseIntent must run before loadPhotos, because loadPhotos reads shellMode and, for a
        // VIEW intent, keeps the one-item list that parseIntent built.
        super.onCreate(savedInstanceState);
        parseIntent();
        activityContext = this;
        // False when the chosen list is empty, for example when a launch passed a null or empty
        // list. The activity then finishes before any layout is inflated.
        boolean ok = loadPhotos(savedInstanceState);
        if (!ok) {
            finish();
            return;
        }
        setContentView(R.layout.activity_cloud_shell_photo_view);
        readFromIntent();
        setupViews();

        // Usage counter report; the number is an event key passed through as is.
        SoftUseUploadController.reportCount(36678, false);
    }


    /**
     * bindViews must come before setupPager, because setupPager can reach onPageSelected through
     * scrollToPhotoId, and onPageSelected writes to infoLayout, headerText and the other bound
     * views.
     */
    private void setupViews() {
        bindViews();
        setupPager();
        setupWindowTint();

        // 当前屏幕宽度
        screenWidth = DeviceProps.getScreenWidth(this);
        // 当前屏幕高度
        screenHeight = DeviceProps.getScreenHeight(this);

        anchorView = findViewById(R.id.photo_view_root);
        // Measured heights exist only once layout has run, so the offsets are applied on the first
        // pre-draw. The listener removes itself and returns true so that frame still draws.
        anchorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
                applyInitialOffsets();
                return true;
            }
        });
    }

    /**
     * Puts the top bar exactly its own height above the screen and the bottom bar at the pager's
     * bottom edge. For example, a 200 px top bar gets y = -200. Both bars then start hidden and
     * are ready for animateTopBar and animateBottomBar.
     */
    private void applyInitialOffsets() {
        if (!offsetsApplied) {
            offsetsApplied = true;
            topBar.setY(-topBar.getMeasuredHeight());
            bottomBar.setY(viewPager.getMeasuredHeight());
        }
    }

    /**
     * Two ways in: an ACTION_VIEW intent from another app builds a single CloudImageInfo from the
     * data Uri and sets the source to 5; otherwise the id and source come from the "photo_id" and
     * "key_from" extras, with 80 as the default. Any exception is printed and leaves photoId empty
     * and the source unchanged.
     */
    private void parseIntent() {
        photoId = "";
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    // 其他app文件管理等，调用 图片查看的情况
                    cloudPhotos.clear();
                    CloudImageInfo info = new CloudImageInfo();
                    //如果是来自本图库APP之外的调用
                    final Uri uri = intent.getData();
                    if (uri != null) {
                        final String scheme = uri.getScheme();
                        // A content Uri has to be resolved through the ContentResolver to a file
                        // path; any other scheme uses the Uri's path part directly.
                        if (scheme != null && "content".equals(scheme)) {
                            String path = CloudImageUtils.getPathFromUri(uri, getContentResolver());
                            info.path = path;
                        } else {
                            info.path = uri.getPath();
                        }
                        cloudPhotos.add(info);
                        sourceFrom2 = 5;
                        // The id is taken from the new info itself, so scrollToPhotoId will match
                        // that single item.
                        photoId = info.getImageId();
                    }
                } else {
                    photoId = intent.getStringExtra("photo_id");
                    sourceFrom2 = intent.getIntExtra("key_from", 80);
                }
                shellMode = intent.getBooleanExtra("is_shell_mode", false);
                albumName = intent.getStringExtra("photo_in_who_album_name");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Saved state wins over the intent for the lock, the photo id and the source, so a recreated
     * activity reopens on the last page viewed. shellMode is not saved; it comes back from the
     * intent extra, which survives recreation.
     */
    private boolean loadPhotos(Bundle savedInstanceState) {
        boolean ok = false;
        if (savedInstanceState != null) {
            locked = savedInstanceState.getBoolean("isLocked", false);
            photoId = savedInstanceState.getString("photo_id", photoId);
            sourceFrom2 = savedInstanceState.getInt("key_from", 80);
        }
        if (shellMode) {
            if (shellImageCache == null) {
                shellPhotos.clear();
            } else {
                shellPhotos.clear();
                shellPhotos.addAll(shellImageCache);
            }
            // Returns true only when the active list has at least one item; an empty list makes
            // onCreate finish.
            if (shellPhotos != null && shellPhotos.size() > 0) {
                ok = true;
            }
        } else {
            if (getIntent() != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // A view intent keeps the one-item list built by parseIntent.
            } else if (cloudImageCache == null) {
                cloudPhotos.clear();
            } else {
                cloudPhotos.clear();
                cloudPhotos.addAll(cloudImageCache);
            }
            if (cloudPhotos != null && cloudPhotos.size() > 0) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Wires every toolbar button to onClick. When the source is 80, the layout is narrowed to
     * download and share only; other sources keep the layout's own visibility settings.
     */
    private void bindViews() {
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        // Starts in mode 0, the only mode in which back, taps and zoom have any effect.
        viewMode = 0;

        findViewById(R.id.top_action_button).setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);

        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        infoLayout.setOnClickListener(this);

        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);

        downloadLayout = (RelativeLayout) findViewById(R.id.download_layout);
        downloadLayout.setOnClickListener(this);

        restoreLayout = (RelativeLayout) findViewById(R.id.restore_layout);
        restoreLayout.setOnClickListener(this);

        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);

        if (sourceFrom2 == 80) {
            findViewById(R.id.top_action_button).setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            restoreLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }

        headerText = (TextView) findViewById(R.id.header_text);
        statusText = (TextView) findViewById(R.id.status_text);
    }


    /**
     * Lets the window draw behind the system bars on Lollipop and later. It then grows the top bar
     * by the status bar height and the bottom bar by the navigation bar height, so their contents
     * clear the system bars drawn over them.
     */
    private void setupWindowTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (getTintManager().isStatusBarTintEnabled()) {
            adjustTopBarHeight(getTintManager().getConfig().getStatusBarHeight());
        }
        boolean hasNavBar = hasVisibleNavigationBar();
        if (hasNavBar) {
            adjustBottomBarHeight(getTintManager().getConfig().getNavigationBarHeight());

        }
    }

    private void setupPager() {
        // Shared base request: ARGB_8888 decoding and no transition. instantiateItem clones it for
        // each page, so these settings apply to every page and are never changed by the per-page
        // options.
        RequestOptions requestOptions = RequestOptions
                .formatOf(DecodeFormat.PREFER_ARGB_8888);
        requestBuilder = Glide.with(this)
                .asDrawable()
                .transition(GenericTransitionOptions.withNoTransition())
                .apply(requestOptions);

        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager = (PhotoViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setLocked(locked);
        // Moves to the requested photo before the refresh. Because getItemPosition returns
        // POSITION_NONE, notifyDataSetChanged then rebuilds every live page.
        scrollToPhotoId();
        pagerAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Clears Glide's memory cache for the whole application, not only the bitmaps loaded by
        // this viewer.
        Glide.get(getApplicationContext()).clearMemory();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    private boolean playVideoFlag = false;

    /**
     * Like scrollToPhotoId, but it finishes the activity when there is no id. When the pager
     * already sits on the matching index it calls onPageSelected directly, because setCurrentItem
     * on the current index does not fire the listener. If nothing matches it does nothing.
     */
    private void jumpToPhoto() {
        if (shellMode) {
            if (shellPhotos == null || TextUtils.isEmpty(photoId)) {
                finish();
                return;
            }
            int count = shellPhotos.size();
            for (int position = 0; position < count; ++position) {
                ShellImageInfo shellImageInfo = shellPhotos.get(position);
                // Entries with an empty id are skipped. Matching ignores case, and the first match
                // wins.
                if (TextUtils.isEmpty(photoId) || TextUtils.isEmpty(shellImageInfo.getImageId())) {
                    continue;
                }
                if (shellImageInfo.getImageId().equalsIgnoreCase(photoId)) {
                    if (viewPager.getCurrentItem() == position) {
                        onPageSelected(position);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                    return;
                }
            }
        } else {
            if (cloudPhotos == null || TextUtils.isEmpty(photoId)) {
                finish();
                return;
            }

            int count = cloudPhotos.size();
            for (int position = 0; position < count; ++position) {
                AbsImageInfo imageInfo = cloudPhotos.get(position);
                if (TextUtils.isEmpty(photoId) || TextUtils.isEmpty(imageInfo.getImageId())) {
                    continue;
                }
                if (imageInfo.getImageId().equalsIgnoreCase(photoId)) {
                    if (viewPager.getCurrentItem() == position) {
                        onPageSelected(position);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                    return;
                }
            }

        }

    }

    /**
     * Selects the first item whose id equals photoId, ignoring case. The pager starts at index 0,
     * so setCurrentItem(0) fires no page-change callback; the explicit onPageSelected(0) makes
     * sure the toolbar state is set for a first-item match. If there is no id or no match, the
     * pager stays at 0 without that call.
     */
    private void scrollToPhotoId() {
        if (shellMode) {
            if (shellPhotos == null || TextUtils.isEmpty(photoId)) {
                return;
            }

            int count = shellPhotos.size();
            for (int position = 0; position < count; ++position) {
                String id1 = shellPhotos.get(position).getImageId();
                String id2 = photoId;
                if (TextUtils.isEmpty(id1) || TextUtils.isEmpty(id2)) {
                    continue;
                }
                if (id1.equalsIgnoreCase(id2)) {
                    viewPager.setCurrentItem(position);
                    if (position == 0) {
                        onPageSelected(0);
                    }
                    return;
                }
            }

        } else {
            if (cloudPhotos == null || TextUtils.isEmpty(photoId)) {
                return;
            }

            int count = cloudPhotos.size();
            for (int position = 0; position < count; ++position) {
                String id1 = cloudPhotos.get(position).getImageId();
                String id2 = photoId;
                if (TextUtils.isEmpty(id1) || TextUtils.isEmpty(id2)) {
                    continue;
                }
                if (id1.equalsIgnoreCase(id2)) {
                    viewPager.setCurrentItem(position);
                    if (position == 0) {
                        onPageSelected(0);
                    }
                    return;
                }
            }


        }

    }

    /**
     * Returns the info for the current page, or null when the pager is missing or the index is out
     * of range. In shell mode the record is resolved through resolveCloudInfo, which can also give
     * null.
     */
    private CloudImageInfo getCurrentImageInfo() {
        if (viewPager == null || cloudPhotos == null) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        if (shellMode && shellPhotos != null) {
            if (position >= 0 && position < shellPhotos.size()) {
                return resolveCloudInfo(shellPhotos.get(position));
            }
        } else if (cloudPhotos != null) {
            if (position >= 0 && position < cloudPhotos.size()) {
                return cloudPhotos.get(position);
            }

        }
        return null;
    }

    /**
     * Returns the raw shell record at the current page. Outside shell mode it always returns null.
     */
    private ShellImageInfo getCurrentShellPhoto() {
        if (viewPager == null || cloudPhotos == null) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        if (shellMode && shellPhotos != null) {
            if (position >= 0 && position < shellPhotos.size()) {
                return shellPhotos.get(position);
            }
        }
        return null;
    }

    /**
     * Maps a shell record to cloud info only when the source is 80. It first looks up a
     * transfer-station image by cloud key, then creates one from the record, then falls back to a
     * plain cloud-image lookup by the same key. Any other source gives null, so instantiateItem
     * returns an empty page and onPageSelected returns early.
     */
    private CloudImageInfo resolveCloudInfo(ShellImageInfo shellImageInfo) {
        if (shellImageInfo == null) {
            return null;
        }
        CloudImageInfo info = null;
        if (sourceFrom2 == 80) {
            info = CloudImageManager.getInstance().findTransferStationImage(shellImageInfo.getCloudKey());
            if (info == null) {
                info = CloudImageManager.getInstance().createTransferStationImage(shellImageInfo);
            }
            if (info == null) {
                info = CloudImageManager.getInstance().findCloudImage(shellImageInfo.getCloudKey());
            }
        }
        return info;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back button: the same exit with no animation that the hardware back key uses.
        if (R.id.back_button == id) {//点击返回按钮
            closeActivity();
        } else if (R.id.info_layout == id) {
        } else if (R.id.share_layout == id) {
            ArrayList<ShellImageInfo> shellImageInfos = new ArrayList<>();
            // Share always sends a one-element list. Outside shell mode the current CloudImageInfo
            // is wrapped in a new ShellImageInfo.
            shellImageInfos.add(shellMode ? getCurrentShellPhoto() : new ShellImageInfo(getCurrentImageInfo()));
            ActionLauncher.launchWithImages(this, shellImageInfos, getLifecycleHelper().getLifecycle(), new OperationHelper.OperationCallback() {
                @Override
                public void onSuccess() {
                    // Posting through runOnUiThread keeps the adapter refresh, the jump and finish
                    // on the main thread, whatever thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pagerAdapter != null) {
                                pagerAdapter.notifyDataSetChanged();
                                jumpToPhoto();
                                finish();
                                overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                            }
                        }
                    });
                }

                @Override
                public void onSuccessWithImages(ArrayList<AbsImageInfo> resultInfoList) {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onCancel() {

                }
            });
            // Usage counter for share; the number is passed through as is.
            SoftUseUploadController.reportCount(36680, false);
        } else if (R.id.download_layout == id) {
            // The download action launches with only this activity and no image list.
            ActionLauncher.launch(this);
            SoftUseUploadController.reportCount(36679, false);
        } else if (R.id.restore_layout == id) {
        } else if (R.id.delete_layout == id) {
        } else if (R.id.top_action_button == id) {
            // Acts only when the current page resolves to a cloud image; local files and
            // unresolved pages are ignored.
            CloudImageInfo info = getCurrentImageInfo();
            if (info != null && info.isCloudImage()) {
                ArrayList<CloudImageInfo> imageInfos = new ArrayList<>();
                imageInfos.add(info);
                ActionLauncher.launch(this);
            }
        }
    }

    /**
     * 显示照片的其他信息，大小，时间等
     */
    private void showPhotoInfoPopup() {
        // Builds and shows a popup with the path, size, resolution and taken date of the current
        // item. It returns early when the pager index is past the end of the active list or the
        // activity is finishing.
        if (cloudPhotos == null || viewPager == null) {
            return;
        }

        if (shellMode) {
            if (viewPager.getCurrentItem() >= shellPhotos.size()) {
                return;
            }
        } else {
            if (viewPager.getCurrentItem() >= cloudPhotos.size()) {
                return;
            }
        }


        if (isFinishing()) {
            return;
        }

        CloudImageInfo photoInfo = getCurrentImageInfo();

        if (photoInfo != null) {

            // A video stored with width 0 gets its size read from the file at info.path. The
            // values are written back onto the info object, so the next popup for the same item
            // skips this read. Missing metadata makes parseInt throw, and the width and height
            // then stay as they were.
            if (CloudImageUtils.isVideo(photoInfo)) {
                if (photoInfo.width == 0) {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    try {
                        retr.setDataSource(photoInfo.path);
                        photoInfo.width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        photoInfo.height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } catch (Exception e) {
                        // 读取不到视频宽高时保持原值
                    } finally {
                        try {
                            // The retriever is released in finally, even after a failed read;
                            // errors from release are ignored.
                            retr.release();
                        } catch (Exception e) {
                        }
                    }
                }


            }

            //弹出信息弹框
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.popup_photo_info, null);

            // Full width, wrap height. Focusable plus outside-touchable lets a tap outside the
            // popup close it.
            final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.update();
            popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.popup_bg)));
            StringBuilder pathLabelContent = new StringBuilder();
            // A cloud item shows one of two fixed location labels, picked by its sourceType; a
            // local item shows its file path.
            if (photoInfo.isCloudImage()) {
                if (photoInfo.sourceType == 9200002) {
                    pathLabelContent.append("    ").append(getString(R.string.cloud_path_special));
                } else {
                    pathLabelContent.append("    ").append(getString(R.string.cloud_path_default));
                }
            } else {
                pathLabelContent.append("    ").append(photoInfo.path);
            }
            if (!CloudImageUtils.isVideo(photoInfo)) {
                ((TextView) layout.findViewById(R.id.info_title)).setText(getString(R.string.info_title_photo));
            } else {
                ((TextView) layout.findViewById(R.id.info_title)).setText(getString(R.string.info_title_video));
            }
            ((TextView) layout.findViewById(R.id.info_path)).setText(pathLabelContent.toString());
            // The one builder is cleared and reused for each field. Every value gets the same
            // four-space indent as the path line.
            pathLabelContent.delete(0, pathLabelContent.length());
            pathLabelContent.append("    ").append(FileUtils.formatSize(photoInfo.size));
            ((TextView) layout.findViewById(R.id.info_size)).setText(pathLabelContent.toString());
            pathLabelContent.delete(0, pathLabelContent.length());
            pathLabelContent.append("    ").append(photoInfo.width).append("x").append(photoInfo.height);
            ((TextView) layout.findViewById(R.id.info_resolution)).setText(pathLabelContent.toString());
            pathLabelContent.delete(0, pathLabelContent.length());
            // The pattern gives a four-digit year, a 12-hour hour without padding, and an AM/PM
            // marker from the aa part.
            pathLabelContent.append("    ").append(DateFormat.format("yyyy/MM/dd h:mmaa", CloudImageUtils.getTakenDate(photoInfo)));
            ((TextView) layout.findViewById(R.id.info_date)).setText(pathLabelContent.toString());
            // Any touch that reaches the popup closes it. Returning false lets the event go on to
            // its normal handling.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popup.dismiss();
                    return false;
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popup.setAnimationStyle(R.style.popup_animation);

            int navBarHeight = 0;
            // The popup sits above the bottom bar when it is shown, or above the navigation bar
            // otherwise.
            if (tintManager.isNavBarTintEnabled()) {
                navBarHeight = tintManager.getConfig().getNavigationBarHeight();
            }

            // bottomBar.getHeight already includes the navigation bar height that
            // adjustBottomBarHeight added, so either offset keeps the popup clear of the system
            // bar.
            if (bottomBarVisible) {
                popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, bottomBar.getHeight());
            } else {
                popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, navBarHeight);
            }


        }
    }

    /**
     * The color the pager shows right now. animateBackground starts each fade from it and updates
     * it every frame, so a fade that interrupts another one continues from the color on screen.
     */
    private int backgroundColor = DisplayUtil.getColor(R.color.photo_bg_normal);

    /**
     * animators
     */
    private boolean topBarVisible = false, bottomBarVisible = false;

    /**
     * Makes the bar visible, then animates its Y to 0 (show) or to minus its height (hide) over
     * 300 ms. The visibility flag changes at once, before the animation ends, so updateBarStatus
     * does not start the same move twice.
     */
    private void animateTopBar(boolean in, int delay) {
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
            int offset = topBar.getHeight();
            ObjectAnimator ofFloat;
            if (in) {
                topBarVisible = true;
                ofFloat = ObjectAnimator.ofFloat(topBar, "Y", 0);
            } else {
                topBarVisible = false;
                ofFloat = ObjectAnimator.ofFloat(topBar, "Y", -offset);
            }
            ofFloat.setStartDelay(delay);
            ofFloat.setDuration(300);
            ofFloat.start();

        }
    }

    /**
     * Waits for the pager's next pre-draw so the heights are measured, then animates from the
     * bar's current Y. Showing ends at pagerHeight - barHeight and hiding ends at pagerHeight +
     * barHeight. For example, with a 1920 px pager and a 300 px bar, the targets are 1620 and
     * 2220. The listener removes itself after one run.
     */
    private void animateBottomBar(final boolean in, final int delay) {
        if (bottomBar != null) {
            ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bottomBar.setVisibility(View.VISIBLE);
                    int offset = bottomBar.getMeasuredHeight();
                    int offsetY = viewPager.getHeight();
                    float currentY = bottomBar.getY();
                    ObjectAnimator ofFloat;
                    if (in) {
                        bottomBarVisible = true;
                        ofFloat = ObjectAnimator.ofFloat(bottomBar, "Y", currentY, offsetY - offset);
                        ofFloat.setDuration(300);
                    } else {
                        bottomBarVisible = false;
                        ofFloat = ObjectAnimator.ofFloat(bottomBar, "Y", currentY, offsetY + offset);
                        ofFloat.setDuration(300);
                    }
                    ofFloat.setStartDelay(delay);
                    ofFloat.start();
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            };
            viewPager.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
        }
    }

    /**
     * Last requested bar state: -1 both bars hidden instantly, 0 immersive, 2 bottom bar only, any
     * other value (1 in this class) both bars shown. It starts at -1.
     */
    private int barStatus = -1;

    /**
     * 0 hides both bars, fades to the immersive color and hides the system bars. 2 shows only the
     * bottom bar. -1 makes both bars invisible without animation and leaves the background as it
     * is. Any other value shows the system bars and both bars and fades back to the normal color.
     * Each bar animates only when its flag says it is in the other state.
     */
    public void updateBarStatus(int targetStatus) {
        barStatus = targetStatus;
        if (targetStatus == 0) {
            if (topBarVisible) {
                animateTopBar(false, 0);
            }
            if (bottomBarVisible) {
                animateBottomBar(false, 0);
            }
            animateBackground(false, 0);
            setSystemBarsHidden(true);
        } else if (targetStatus == 2) {
            if (topBarVisible) {
                animateTopBar(false, 0);
            }
            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }
            setSystemBarsHidden(false);
        } else if (targetStatus == -1) {
            // No animation here: the bars only become invisible, and their flags are cleared, so
            // the next show request slides them back in from the positions they held.
            topBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            bottomBarVisible = false;
            topBarVisible = false;
        } else {
            setSystemBarsHidden(false);
            if (!topBarVisible) {
                animateTopBar(true, 0);
            }
            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }
            animateBackground(true, 0);
        }
    }

    /**
     * Uses a view Animation so that every frame blends startColor toward endColor with
     * ArgbEvaluator and paints the pager, for 300 ms. Both directions start from the color on
     * screen; only the target color differs.
     */
    private void animateBackground(boolean in, int delay) {
        if (viewPager == null) {
            return;
        }
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        final int startColor;
        final int endColor;
        if (in) {
            startColor = backgroundColor;
            endColor = DisplayUtil.getColor(R.color.photo_bg_normal);
        } else {
            startColor = backgroundColor;
            endColor = DisplayUtil.getColor(R.color.photo_bg_immersive);
        }
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                backgroundColor = (Integer) evaluator.evaluate(interpolatedTime, startColor, endColor);
                viewPager.setBackgroundColor(backgroundColor);
            }
        };
        anim.setDuration(300);
        viewPager.startAnimation(anim);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Also false when viewPager is still null, because instanceof is false for null.
     */
    private boolean isPagerValid() {
        return viewPager instanceof PhotoViewPager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // photoId is the id last set by onPageSelected, so recreation reopens the photo that was
        // on screen.
        if (isPagerValid()) {
            outState.putBoolean("isLocked", viewPager.isLocked());
        }
        outState.putString("photo_id", photoId);
        outState.putInt("key_from", sourceFrom2);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is consumed and closes the activity only when isBackAllowed allows it; otherwise the
     * key goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                boolean used = isBackAllowed();
                if (used) {
                    closeActivity();
                }
                return used;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes with no exit animation.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Allows back only in view mode 0; any other mode returns false.
     */
    private boolean isBackAllowed() {
        boolean result = false;
        switch (viewMode) {
            case 0: {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * position代表的是viewPager中当前所滑动到的那个position
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Finds the info for the new page. When it is null, for example a shell record that cannot
        // be resolved, nothing else changes: not photoId, the bars or the toolbar.
        CloudImageInfo info = null;
        if (shellMode) {
            if (shellPhotos == null) {
                return;
            }

            info = resolveCloudInfo(shellPhotos.get(position));
        } else {
            if (cloudPhotos == null) {
                return;
            }

            info = cloudPhotos.get(position);
        }

        if (info == null) {
            return;
        }

        // Keeping photoId in step with the page lets onResourceReady tell whether a finished load
        // belongs to the visible page, and lets onSaveInstanceState restore that page.
        photoId = info.getImageId();
        // instantiateItem gives each PhotoView the id of its position, so the current page's view
        // can be found here. Until its drawable arrives the bars stay hidden (-1); once loaded
        // they are shown (1). Immersive mode (0) is left alone.
        if (viewPager.findViewById(position) != null) {

            if (((PhotoView) viewPager.findViewById(position)).getDrawable() == null) {
                if (barStatus != 0) {
                    updateBarStatus(-1);
                }
            } else {
                if (barStatus != 0) {
                    updateBarStatus(1);
                }
            }
        }
        // For source 80, download is dimmed to 0.3 alpha and made unclickable while the item is
        // downloading, and the status text follows.
        if (sourceFrom2 == 80) {
            infoLayout.setAlpha(1.0f);
            infoLayout.setClickable(true);
            headerText.setText(getString(R.string.header_label));
            if (CloudImageUtils.isDownloading(info)) {
                downloadLayout.setAlpha(0.3f);
                downloadLayout.setClickable(false);
                statusText.setText(getString(R.string.download_in_progress));
            } else {
                downloadLayout.setAlpha(1.0f);
                downloadLayout.setClickable(true);
                statusText.setText(getString(R.string.download_idle));
            }
        } else if (sourceFrom2 == 5) {
            restoreLayout.setVisibility(View.GONE);
        } else {
            restoreLayout.setVisibility(View.GONE);
            // Other sources apply any pending update held on the info when its page is selected.
            if (info.hasPendingUpdate()) {
                info.applyPendingUpdate();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Adds the offset to the bar's layout height. The cast requires the bar's layout params to be
     * RelativeLayout ones. Each call adds again, and setupWindowTint calls it once.
     */
    private void adjustTopBarHeight(int offset) {
        if (topBar != null) {
            ViewGroup.LayoutParams layoutParams = topBar.getLayoutParams();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.height += offset;
            topBar.setLayoutParams(params);
        }
    }

    /**
     * Grows the bottom bar the same way, by the navigation bar height.
     */
    private void adjustBottomBarHeight(int offset) {
        if (bottomBar != null) {
            ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.height += offset;
            bottomBar.setLayoutParams(params);
        }
    }

    /**
     * true hides the status bar background view, goes full screen on KitKat and later, and turns
     * off the status-bar tint and dark icons; false reverses each step.
     */
    private void setSystemBarsHidden(boolean hidden) {
        findViewById(R.id.status_bar_bg).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置全屏
            DisplayUtil.setFullScreen(hidden, getWindow());
        }
        enableStateBar(!hidden);
        setStatusBarDarkText(!hidden);
    }

    /**
     * Same launch without an album name, so no album extra is added.
     */
    public static void startActivity(Activity activity, String imgID, ArrayList<? extends CloudImageInfo> imageList, int sourceFrom) {
        startActivity(activity, imgID, null, imageList, sourceFrom);
    }

    /**
     * Copies the list into the static cache, replacing any earlier list; a null or empty list
     * leaves the cache empty, and the new activity then finishes in onCreate. The id and source
     * travel as extras. A failed launch is only printed, and the switch runs with no transition.
     */
    public static void startActivity(Activity activity, String imgID, String albumName, ArrayList<? extends CloudImageInfo> imageList, int sourceFrom) {
        Intent intent = new Intent(activity, CloudShellPhotoViewActivity.class);
        intent.putExtra("photo_id", imgID);
        intent.putExtra("key_from", sourceFrom);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        cloudImageCache = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            cloudImageCache.addAll(imageList);
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shell-mode version of the launcher. It sets the shell flag, fills the shell cache and uses
     * the open animations instead of none.
     */
    public static void startActivityWithShells(Activity activity, String imgId, String albumName, ArrayList<? extends ShellImageInfo> imageList, int sourceFrom) {
        Intent intent = new Intent(activity, CloudShellPhotoViewActivity.class);
        intent.putExtra("photo_id", imgId);
        intent.putExtra("is_shell_mode", true);
        intent.putExtra("key_from", sourceFrom);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        shellImageCache = new ArrayList<>();
        if (imageList != null && imageList.size() > 0) {
            shellImageCache.addAll(imageList);
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner adapter that reads the outer activity's lists, mode and listeners directly. Each page
     * is a RelativeLayout with the PhotoView at child 0 and the loading view at child 1; an
     * optional play icon sits above them.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * The count follows shellMode, so switching the mode without refreshing the adapter would
         * change the page count under the pager.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (shellMode) {
                if (shellPhotos != null) {
                    count = shellPhotos.size();
                }
            } else {
                if (cloudPhotos != null) {
                    count = cloudPhotos.size();
                }

            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds a page for one position: it resolves the info, adds the zoomable view, a play
         * icon for videos and the loading overlay, then starts the Glide preview load. When the
         * info is null or the activity is gone, an empty layout is returned.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout layout = new RelativeLayout(context);
            CloudImageInfo photoInfo = null;
            if (shellMode) {
                ShellImageInfo shellImageInfo = shellPhotos.get(position);
                photoInfo = resolveCloudInfo(shellImageInfo);
            } else {
                photoInfo = cloudPhotos.get(position);
            }

            if (photoInfo == null || !isActivityAlive()) {
                return layout;
            }


            final CloudImageInfo finalPhotoInfo = photoInfo;
            final int finalPosition = position;
            final PhotoView photoView = new PhotoView(context);
            photoView.setOnLongClickListener(longClickListener);
            photoView.setOnViewTapListener(tapListener);
            // The position becomes the view id, which onPageSelected uses to find this page's
            // view.
            photoView.setId(finalPosition);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams memParams = new RelativeLayout.LayoutParams(imageParams.width, imageParams.height);
            memParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            photoView.setLayoutParams(memParams);
            // Zooming while the bars are shown in view mode 0 switches to immersive mode, the same
            // as a tap.
            photoView.setOnScaleChangeListener(new PhotoViewListeners.OnScaleChangeListener() {
                @Override
                public void onScaleReset() {

                }

                @Override
                public void onScaleStart() {

                }

                @Override
                public void onScaleEnd() {
                }

                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    if (cloudPhotos == null || viewPager == null) {
                        return;
                    }

                    if (viewMode == 0) {
                        if (1 == barStatus) {
                            updateBarStatus(0);
                        }
                    }
                }
            });
            layout.addView(photoView, memParams);


            if (CloudImageUtils.isVideo(photoInfo)) {
                final ImageView videoIcon = new ImageView(context);
                videoIcon.setImageResource(R.drawable.ic_video_play);
                RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                playParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                int padding40 = DisplayUtil.dpToPx(40.0F);
                videoIcon.setPadding(padding40, padding40, padding40, padding40);
                videoIcon.setLayoutParams(playParams);
                // The info rides on the icon's tag, and the click handler reads it back to start
                // playback.
                videoIcon.setTag(finalPhotoInfo);
                videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DisplayUtil.playVideo((FragmentActivity) context, (AbsImageInfo) videoIcon.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                layout.addView(videoIcon);
            }

            final FullScreenLoadingView fsLoadingView = new FullScreenLoadingView(context);
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fsLoadingView.setLayoutParams(loadingParams);
            // Inserted at index 1, so it always sits right after the PhotoView even when a play
            // icon was already added; findLoadingView relies on this index.
            layout.addView(fsLoadingView, 1);
            fsLoadingView.startLoading();
            if (!TextUtils.isEmpty(photoInfo.getImageId())) {
                // The image id is stored under this tag key so onResourceReady can check whether
                // the finished load is the visible photo.
                photoView.setTag(R.id.view_pager, photoInfo.getImageId());
            }
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The photo that was asked for loads with IMMEDIATE priority, and the bars are hidden
            // until it arrives; neighbouring pages load at NORMAL.
            Priority priority = Priority.NORMAL;
            if (!TextUtils.isEmpty(photoId)) {
                String imgId = photoInfo.getImageId();
                if (!TextUtils.isEmpty(imgId) && imgId.equals(photoId)) {
                    updateBarStatus(-1);
                    priority = Priority.IMMEDIATE;
                }
            }

            photoView.loadStartTime = System.currentTimeMillis();
            DiskCacheStrategy mCacheStrategy = DiskCacheStrategy.AUTOMATIC;
            // Items flagged by needsAlternateCache cache only the source data (DATA); all others
            // let Glide choose (AUTOMATIC).
            if (CloudImageUtils.needsAlternateCache(photoInfo)) {
                mCacheStrategy = DiskCacheStrategy.DATA;
            }
            // The shared builder is cloned so the per-page cache and priority options stay on this
            // one request. The model asks for a PREVIEW-sized image for the screen size measured
            // in setupViews.
            requestBuilder
                    .clone()
                    .load(new CloudImageModel(photoInfo.getSourceId(),
                            photoInfo.getPath(),
                            screenWidth,
                            screenHeight,
                            photoInfo.getSourceExtra(),
                            CloudImageSpec.SizeType.PREVIEW, CosDMConfig.buildInfoKey(photoInfo)))
                    .apply(RequestOptions.diskCacheStrategyOf(mCacheStrategy).priority(priority))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure only the spinner is stopped. Returning false lets Glide
                            // go on with its usual failure handling for the target.
                            if (target != null && target instanceof ViewTarget) {
                                ViewTarget viewTarget = (ViewTarget) target;
                                if (viewTarget.getView() != null) {
                                    PhotoView currentView = (PhotoView) viewTarget.getView();
                                    FullScreenLoadingView loadingView = findLoadingView(currentView);
                                    if (loadingView != null && isActivityAlive()) {
                                        loadingView.stopLoading();
                                    }

                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Shows the bars only when the loaded view is the photo now selected
                            // and the viewer is not immersive. The spinner is then stopped, and
                            // returning false lets Glide set the drawable itself.
                            if (target == null || !(target instanceof ViewTarget)) {
                                return false;
                            }
                            PhotoView view = (PhotoView) ((ViewTarget) target).getView();
                            if (view == null) {
                                return false;
                            }
                            String tag = (String) view.getTag(R.id.view_pager);
                            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(photoId)) {
                                if (tag.equals(photoId)) {
                                    if (barStatus != 0) {
                                        updateBarStatus(1);
                                    }
                                }

                            }
                            FullScreenLoadingView loadingView = findLoadingView(view);
                            if (loadingView != null && isActivityAlive()) {
                                loadingView.stopLoading();
                            }
                            return false;
                        }
                    }).into(photoView);
            return layout;
        }

        /**
         * Returns the page's child at index 1 when it is a FullScreenLoadingView. It returns null
         * for a null view, a dead activity or any other child.
         */
        private FullScreenLoadingView findLoadingView(PhotoView photoView) {
            if (photoView == null) {
                return null;
            }
            FullScreenLoadingView loadingView = null;
            if (!isActivityAlive()) {
                return loadingView;
            }

            ViewGroup layout = (ViewGroup) photoView.getParent();
            View loadingChild = layout.getChildAt(1);
            if (loadingChild != null) {
                if (loadingChild instanceof FullScreenLoadingView) {
                    loadingView = (FullScreenLoadingView) loadingChild;
                }
            }
            return loadingView;
        }

        /**
         * Removes the page, then cancels its Glide request so a late load cannot land in the
         * detached view and the bitmap can be freed. It also stops the spinner.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout layout = (RelativeLayout) object;
            container.removeView((View) object);
            if (layout != null) {
                View view = layout.getChildAt(0);
                if (view != null && view instanceof PhotoView) {
                    if (isActivityAlive()) {
                        Glide.with(CloudShellPhotoViewActivity.this).clear(view);
                    }
                    PhotoView photoView = (PhotoView) view;
                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                    if (loadingView != null) {
                        loadingView.stopLoading();
                    }
                }
            }
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages, so
         * changes to the list always show.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * A long press opens the info popup. Returning false leaves the event unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            showPhotoInfoPopup();
            return false;
        }
    };
    /**
     * 图片单击事件的处理
     */
    private PhotoViewListeners.OnViewTapListener tapListener = new PhotoViewListeners.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            // In view mode 0, a tap switches between immersive (0) and bars shown (1). From -1 or
            // 2 a tap always goes to 1.
            if (cloudPhotos == null || viewPager == null) {
                return;
            }
            if (viewMode == 0) {
                if (1 == barStatus) {
                    updateBarStatus(0);
                } else {
                    updateBarStatus(1);
                }
            }
        }
    };
}

/*
 * Shows the page used when there is more data: a sentence giving how many years ago the stored
 * time lies and the combined size, grids of up to six image and six video paths, and details of
 * the transfer app. The host activity calls setImages, setVideos and setTime before the fragment
 * is attached. onActivityCreated reads those fields once, after onCreateView has found the views.
 * App details come from an async guid lookup followed by a recommend-list request, and are written
 * to the views on the main thread. The download controls use fields and a click listener inherited
 * from the download base fragment.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.common.privacy.PrivacyUrls;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.GridSpacingDecoration;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.ImageGridAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import common.display.ScreenUtil;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.FileSizeFormat;
import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

public class RcmTransferDataFragment extends RcmTransferDownloadBaseFragment {

    private static final String TAG = "RcmTransferDataFragment";
    // 图片,视频文件列表，最多6张
    private List<String> images;
    private List<String> videos;
    // 图片与视频大小
    private long imageSize;
    private long videoSize;
    // 图片与视频文件数量
    private long imageCount;
    private long videoCount;
    // 时间，毫秒
    private long time;
    // 图片区域
    private View imageContainer;
    private TextView imageSizeView;
    private TextView imageTitle;
    private RecyclerView imageRecyclerView;
    // 视频区域
    private View videoContainer;
    private TextView videoSizeView;
    private TextView videoTitle;
    private RecyclerView videoRecyclerView;
    private TextView timeView;


    public RcmTransferDataFragment() {
    }

    /**
     * Keeps at most six preview paths and prefers those whose lowercased path contains "camera".
     * imageSize and imageCount are stored as given for the labels. Example: [x/Camera/1, y/2,
     * z/camera/3] gives [x/Camera/1, z/camera/3, y/2]. A null list leaves images and imageSize as
     * they were and only zeroes imageCount. Elements must be non-null because each one is
     * lowercased.
     */
    public void setImages(List<String> imageList, long imageSize, long imageCount) {
        if (imageList != null) {
            this.images = new ArrayList<>();
            this.imageSize = imageSize;
            this.imageCount = imageCount;
            int count = 0;
            List<String> otherImages = new ArrayList<>();
            for (int i = 0; i < imageList.size(); i++) {
                String path = imageList.get(i);
                //优先取camera目录下的文件，最多6个
                if (path.toLowerCase().contains("camera")) {
                    this.images.add(path);
                    count++;
                }
                else {
                    otherImages.add(path);
                }
                // Breaking here also stops collecting otherImages, which are not needed once six
                // camera paths are kept.
                if (count >= 6) {
                    break;
                }
            }
            if (this.images.size() < 6){
                List<String> list = new ArrayList<>();
                list.addAll(this.images);
                list.addAll(otherImages);
                if (list.size() > 6) {
                    // Keeps the first six of the merged list, so camera paths stay in front of the
                    // others.
                    this.images = list.subList(0,6);
                }
                else {
                    this.images = list;
                }
            }
        } else {
            this.imageCount = 0;
        }
    }

    /**
     * Keeps the first six paths in their given order; for example, a list of ten keeps indices 0
     * to 5. Size and count are stored for the labels. A null list leaves videos and videoSize
     * untouched and zeroes videoCount.
     */
    public void setVideos(List<String> videoList, long videoSize, long videoCount) {
        if (videoList != null) {
            this.videos = new ArrayList<>();
            this.videoSize = videoSize;
            this.videoCount = videoCount;
            int count = 0;
            for (int i = 0; i < videoList.size(); i++) {
                String path = videoList.get(i);
                //只取前6个文件
                this.videos.add(path);
                count++;
                if (count >= 6) {
                    break;
                }
            }
        } else {
            this.videoCount = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are only looked up here; onActivityCreated fills them later and relies on these
        // fields being assigned first.
        View view = inflater.inflate(R.layout.layout_datafragment_rcm_transfer_more_data, container, false);

        // The download area and its button share the inherited click listener.
        view.findViewById(R.id.rcm_transfer_download).setOnClickListener(clickListener);
        view.findViewById(R.id.rcm_transfer_downloadbutton).setOnClickListener(clickListener);
        // progressBar, statusText and actionButton are inherited fields, assigned here before
        // refreshButtonState runs in onActivityCreated.
        progressBar = view.findViewById(R.id.rcm_transfer_progressBar);
        statusText = view.findViewById(R.id.rcm_transfer_progress_tv);
        actionButton = view.findViewById(R.id.rcm_transfer_downloadbutton);
        timeView = view.findViewById(R.id.times);
        imageContainer = view.findViewById(R.id.rcm_transfer_img);
        imageRecyclerView = view.findViewById(R.id.rcm_transfer_img_rv);
        imageSizeView = view.findViewById(R.id.rcm_transfer_img_size);
        imageTitle = view.findViewById(R.id.rcm_transfer_img_title);

        videoContainer = view.findViewById(R.id.rcm_transfer_video);
        videoRecyclerView = view.findViewById(R.id.rcm_transfer_video_rv);
        videoSizeView = view.findViewById(R.id.rcm_transfer_video_size);
        videoTitle = view.findViewById(R.id.rcm_transfer_video_title);

        bindAppInfo(view);
        return view;

    }

    /**
     * The privacy link is wired at once to a JavaScript-enabled web view of the transfer package's
     * privacy URL. The version label, the second label and the permissions link wait for the first
     * entry of a recommend-list request for that package. That request runs inside the guid
     * callback because it needs the guid. A null or empty reply leaves the labels as laid out and
     * gives the permissions link no listener.
     */
    private void bindAppInfo(View view) {
        view.findViewById(R.id.app_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("url", PrivacyUrls.getPrivacyUrl("com.tencent.transfer"));
                bundle.putBoolean("jsenabled", true);
                BelnoNorWebViewActivity.jumpToMe(getContext(), bundle);
            }
        });
        final TextView appInfoVersion = view.findViewById(R.id.app_info_version);
        final TextView appInfoManu = view.findViewById(R.id.app_info_manu);
        final TextView appInfoPermissions = view.findViewById(R.id.app_info_permissions);
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                List<String> packageList = new ArrayList<>();
                packageList.add("com.tencent.transfer");
                final List<RcmAppInfo> packageInfoList =  ObterelProtocolManager.requestRecommendList(packageList, guid);
                if (packageInfoList == null || packageInfoList.isEmpty()) {
                    return;
                }
                RcmAppInfo info = packageInfoList.get(0);
                final String versionName = info.versionName;
                final String iconUrl = info.iconUrl;
                // View writes are posted to the main thread so they happen there, whatever thread
                // delivers onGuid.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        appInfoVersion.setText("版本号" + versionName);
                        appInfoManu.setText(iconUrl);
                        appInfoPermissions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                // The link opens the returned info's categoryName as the web view
                                // url.
                                bundle.putString("url", info.categoryName);
                                bundle.putBoolean("jsenabled", true);
                                BelnoNorWebViewActivity.jumpToMe(getActivity(), bundle);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onCreateView has bound the views and the activity's setters have run, so the
        // three fill steps below read final values. They run only once, so later setter calls do
        // not refresh the page.
        SoftUseUploadController.reportCount(36452, false);
        SoftUseUploadController.reportCount(36460, false);
        refreshButtonState();

        showLoadingDialog();
        dismissLoadingDialog();
        requestStoragePermission();
    }

    // 显示时间与图片视频总大小
    private void showLoadingDialog() {
        // Only calendar years are compared. A time whose year is three below the current year
        // gives yearAgo 3 and the first string, formatted with that year, 3 and the summed image
        // and video size. A time left at 0 maps to the epoch year and also takes the first branch.
        // A time in the current year or a later one takes the second branch. Html.fromHtml lets
        // markup in the string resources render.
        Date tryTime = new Date();
        tryTime.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tryTime);
        int year = calendar.get(Calendar.YEAR);
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        int yearAgo = nowYear - year;
        if (yearAgo > 0) {
            timeView.setText(Html.fromHtml(getString(R.string.syncinit_rcm_transfer_des, year, nowYear - year, FileSizeFormat.formatSizeDecimal(imageSize + videoSize))));
        } else {
            timeView.setText(Html.fromHtml(getString(R.string.syncinit_rcm_transfer_des_now, FileSizeFormat.formatSizeDecimal(imageSize + videoSize))));
        }
    }

    public void setTime(long time) {
        this.time = time;
    }

    // 显示图片列表
    private void dismissLoadingDialog() {
        // A null or empty list hides the whole image section instead of showing an empty grid.
        if (images == null || images.size() == 0) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            imageSizeView.setText(FileSizeFormat.formatSizeDecimal(imageSize));
            // The title shows imageCount, the total passed in by the caller, while the grid holds
            // at most the six kept paths.
            imageTitle.setText(getString(R.string.syncinit_rcm_transfer_img_just, imageCount));
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setNestedScrollingEnabled(false);
            // Three columns means six previews fill two rows; nested scrolling is off so scrolling
            // is left to the enclosing layout.
            GridLayoutManager manager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
            imageRecyclerView.setLayoutManager(manager);
            imageRecyclerView.addItemDecoration(new GridSpacingDecoration(ScreenUtil.dpToPx(3.0F), images));
            ImageGridAdapter adapter = new ImageGridAdapter(getActivity(), images, imageCount,6);
            imageRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    // 显示视频列表
    private void requestStoragePermission() {
        // Mirrors the image section for videos, with the same adapter, spacing and six-item cap.
        if (videos == null || videos.size() == 0) {
            videoContainer.setVisibility(View.GONE);
        } else {
            videoContainer.setVisibility(View.VISIBLE);
            videoSizeView.setText(FileSizeFormat.formatSizeDecimal(videoSize));
            videoTitle.setText(getString(R.string.syncinit_rcm_transfer_video_just, videoCount));
            videoRecyclerView.setHasFixedSize(true);
            videoRecyclerView.setNestedScrollingEnabled(false);
            GridLayoutManager manager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
            videoRecyclerView.setLayoutManager(manager);
            videoRecyclerView.addItemDecoration(new GridSpacingDecoration(ScreenUtil.dpToPx(3.0F), videos));
            ImageGridAdapter adapter = new ImageGridAdapter(getActivity(), videos, videoCount,6);
            videoRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}

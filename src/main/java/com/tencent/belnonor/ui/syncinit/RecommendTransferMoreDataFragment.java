/*
 * Shows the larger-data variant of the transfer step: a header with the backup year and total
 * size, then image, wx, music, SMS and call log sections that hide when empty. Callers feed data
 * through the set methods before the activity is created, onCreateView only looks up views, and
 * onActivityCreated binds every section from the stored fields. Both buttons use the base class
 * clickListener, and the two overridden hooks report all five counts on each tap.
 */
package com.tencent.belnonor.ui.syncinit;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.FileTypeAdapter;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.GridSpacingDecoration;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.ImageGridAdapter;
import app.gallery.ImageInfo;
import com.tencent.belnonor.ui.syncinit.rcmtransfer.MusicAdapter;

import app.report2.SoftUseUploadController;
import app.util4.FileSizeFormat;
import common.display.ScreenUtil;
import filecache.FileCategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecommendTransferMoreDataFragment extends RecommendTransferDataBaseFragment {

    private static final String LOG_TAG = "RecommendTransferMoreDataFragment";

    private TextView titleView, timesView;
    /**
     * imagePaths holds at most nine paths for the grid, musicNames at most three names, and
     * fileItems at most three entries.
     */
    private List<String> imagePaths;
    private List<String> musicNames;
    private List<FileCategoryItem> fileItems;

    private View imageLayout, musicLayout, wxLayout;
    private TextView imageTitleView, musicTitleView, wxTitleView;
    private TextView imageSizeView, musicSizeView, wxSizeView;
    private TextView smsView, callLogView;
    private RecyclerView imageRecycler, musicRecycler, wxRecycler;
    /**
     * Counts and sizes default to zero; a zero SMS or call log count hides that row.
     */
    private long imageCount = 0;
    private long smsCount = 0;
    private long callLogCount = 0;
    private int musicCount = 0;
    /**
     * backupTime is in epoch milliseconds, as it is passed to Date.setTime in bindHeader.
     */
    private long wxCount = 0, backupTime, imageSize, musicSize, wxSize;

    /**
     * musicCount becomes the full list size, but only the file names of the first three entries
     * are kept; a null list sets the count to zero and leaves musicNames untouched.
     */
    public void setImageInfos(List<ImageInfo> imageInfos, long musicSize) {
        if (imageInfos != null) {
            musicNames = new ArrayList<>();
            musicCount = imageInfos.size();
            this.musicSize = musicSize;
            int index = 0;
            // index grows with i, so the loop stops once three names are collected.
            for (int i = 0; i < imageInfos.size(); i++) {
                musicNames.add(new File(imageInfos.get(i).path).getName());
                index++;
                if (index >= 3) {
                    break;
                }
            }
        } else {
            musicCount = 0;
        }
    }

    /**
     * Picks up to nine thumbnails, preferring paths containing "camera" in any case, then pads
     * with other paths in original order; with 4 camera paths among 20, all 20 end up in backup
     * and its first 9 are kept. imageSize and photoCount are stored as given, not derived from the
     * list.
     */
    public void setPhotoInfos(List<ImageInfo> photoInfos, long imageSize, long photoCount) {
        if (photoInfos != null) {
            imagePaths = new ArrayList<>();
            this.imageSize = imageSize;
            this.imageCount = photoCount;
            List<String> backupPaths = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < photoInfos.size(); i++) {
                if (photoInfos.get(i).path.toLowerCase().contains("camera")) {
                    imagePaths.add(photoInfos.get(i).path);
                    index++;
                    // At nine camera paths the list is full, so the padding step below is skipped.
                    if (index >= 9) {
                        break;
                    }
                } else {
                    backupPaths.add(photoInfos.get(i).path);
                }
            }
            if (imagePaths.size() < 9) {
                List<String> backup = new ArrayList<>();
                backup.addAll(imagePaths);
                backup.addAll(backupPaths);
                if (backup.size() > 9) {
                    // subList gives a view of backup, which is not used again.
                    imagePaths = backup.subList(0, 9);
                } else {
                    imagePaths = backup;
                }
            }
        } else {
            imageCount = 0;
        }
    }

    public void setSmsCount(long smsCount) {
        this.smsCount = smsCount;
    }

    public void setCallLogCount(long callLogCount) {
        this.callLogCount = callLogCount;
    }

    /**
     * Only finds views and wires both buttons; content is bound in onActivityCreated, so the set
     * methods must be called before the activity is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_syncinit_rcm_transfer_more_data, container, false);

        View nextBtn = root.findViewById(R.id.button_syncinit_rcm_tranfer_more_data_next);
        nextBtn.setOnClickListener(clickListener);

        View downloadView = root.findViewById(R.id.button_syncinit_rcm_tranfer_more_data_downlaod);
        downloadView.setOnClickListener(clickListener);

        titleView = root.findViewById(R.id.title);
        timesView = root.findViewById(R.id.times);

        imageLayout = root.findViewById(R.id.rcm_transfer_img);
        imageRecycler = root.findViewById(R.id.rcm_transfer_img_rv);
        imageSizeView = root.findViewById(R.id.rcm_transfer_img_size);
        imageTitleView = root.findViewById(R.id.rcm_transfer_img_title);

        wxLayout = root.findViewById(R.id.rcm_transfer_wx);
        wxRecycler = root.findViewById(R.id.rcm_transfer_wx_rv);
        wxSizeView = root.findViewById(R.id.rcm_transfer_wx_size);
        wxTitleView = root.findViewById(R.id.rcm_transfer_wx_title);

        musicLayout = root.findViewById(R.id.rcm_transfer_music);
        musicRecycler = root.findViewById(R.id.rcm_transfer_music_rv);
        musicTitleView = root.findViewById(R.id.rcm_transfer_music_title);
        musicSizeView = root.findViewById(R.id.rcm_transfer_music_size);

        smsView = root.findViewById(R.id.rcm_transfer_sms);
        callLogView = root.findViewById(R.id.rcm_transfer_calllog);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reports two counters; the second is shared with the less-data screen. The binds below
        // need views from onCreateView, which has already run.
        SoftUseUploadController.reportCount(36425, false);
        SoftUseUploadController.reportCount(36435, false);
        bindHeader();
        bindImageSection();
        bindWxSection();
        bindMusicSection();
        bindSmsSection();
        bindCallLogSection();
    }


    /**
     * Compares the backup year with the current one; a backup from two years ago fills the long
     * text with that year and 2, while this year or later uses the short text. Both show imageSize
     * + wxSize + musicSize through FileSizeFormat.formatSizeDecimal.
     */
    private void bindHeader() {
        titleView.setText(Html.fromHtml(getString(R.string.syncinit_third_step)));
        Date date = new Date();
        date.setTime(backupTime);
        Calendar backupCalendar = Calendar.getInstance();
        backupCalendar.setTime(date);
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int ago = backupCalendar.get(Calendar.YEAR);
        int margin = now - ago;
        if (margin <= 0) {
            timesView.setText(Html.fromHtml(getString(R.string.syncinit_rcm_transfer_des_now, FileSizeFormat.formatSizeDecimal(imageSize + wxSize + musicSize))));
        } else {
            timesView.setText(Html.fromHtml(getString(R.string.syncinit_rcm_transfer_des, ago, Calendar.getInstance().get(Calendar.YEAR) - backupCalendar.get(Calendar.YEAR), FileSizeFormat.formatSizeDecimal(imageSize + wxSize + musicSize))));
        }
    }


    public void setBackupTime(long backupTime) {
        this.backupTime = backupTime;
    }

    /**
     * Keeps at most the first three entries, as a subList view of the caller's list; wxCount and
     * wxSize are stored separately from the list.
     */
    public void setFileItems(List<FileCategoryItem> fileItems, long wxCount, long wxSize) {
        if (fileItems != null && fileItems.size() > 3) {
            this.fileItems = fileItems.subList(0, 3);
        } else {
            this.fileItems = fileItems;
        }

        this.wxCount = wxCount;
        this.wxSize = wxSize;
    }

    /**
     * Hidden when there are no file entries, whatever wxCount is; otherwise a vertical list with
     * nested scrolling off inside the page.
     */
    private void bindWxSection() {
        if (fileItems == null || fileItems.size() == 0) {
            wxLayout.setVisibility(View.GONE);
            return;
        }
        wxLayout.setVisibility(View.VISIBLE);
        wxSizeView.setText(FileSizeFormat.formatSizeDecimal(wxSize));
        wxTitleView.setText(getString(R.string.syncinit_rcm_transfer_wx, wxCount));
        wxRecycler.setHasFixedSize(true);
        wxRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        wxRecycler.setLayoutManager(layoutManager);
        FileTypeAdapter adapter = new FileTypeAdapter(getActivity(), fileItems);
        wxRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Three-column grid of up to nine thumbnails; the adapter also gets the total imageCount and
     * the limit 9.
     */
    private void bindImageSection() {
        if (imagePaths == null || imagePaths.size() == 0) {
            imageLayout.setVisibility(View.GONE);
            return;
        } else {
            imageLayout.setVisibility(View.VISIBLE);
        }

        imageSizeView.setText(FileSizeFormat.formatSizeDecimal(imageSize));
        imageTitleView.setText(getString(R.string.syncinit_rcm_transfer_img, imageCount));


        imageRecycler.setHasFixedSize(true);
        imageRecycler.setNestedScrollingEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        imageRecycler.setLayoutManager(layoutManager);
        // 5 dp spacing is converted to pixels; the decoration also receives the path list.
        GridSpacingDecoration decoration = new GridSpacingDecoration(ScreenUtil.dpToPx(5.0F), imagePaths);
        imageRecycler.addItemDecoration(decoration);
        ImageGridAdapter imageAdapter = new ImageGridAdapter(getActivity(), imagePaths, imageCount, 9);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Visible only when at least one name was kept; the title shows musicCount, the full count
     * rather than the number of names listed.
     */
    private void bindMusicSection() {
        if (musicNames == null || musicNames.size() == 0) {
            musicLayout.setVisibility(View.GONE);
            return;
        } else {
            musicLayout.setVisibility(View.VISIBLE);
        }
        musicSizeView.setText(FileSizeFormat.formatSizeDecimal(musicSize));
        musicTitleView.setText(getString(R.string.syncinit_rcm_transfer_music, musicCount));


        musicRecycler.setHasFixedSize(true);
        musicRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        musicRecycler.setLayoutManager(layoutManager);
        MusicAdapter musicAdapter = new MusicAdapter(getActivity(), musicNames);
        musicRecycler.setAdapter(musicAdapter);
        musicAdapter.notifyDataSetChanged();
    }


    /**
     * The row shows only for a non-zero count set through setSmsCount.
     */
    private void bindSmsSection() {
        if (smsCount == 0) {
            smsView.setVisibility(View.GONE);
            return;
        } else {
            smsView.setVisibility(View.VISIBLE);
        }
        smsView.setText(getString(R.string.syncinit_rcm_transfer_sms, smsCount));
    }

    /**
     * Same rule as the SMS row, using callLogCount.
     */
    private void bindCallLogSection() {
        if (callLogCount == 0) {
            callLogView.setVisibility(View.GONE);
            return;
        } else {
            callLogView.setVisibility(View.VISIBLE);
        }
        callLogView.setText(getString(R.string.syncinit_rcm_transfer_calllog, callLogCount));
    }


    /**
     * Both hooks report the same five counts, in the order images, wx, music, SMS and call logs,
     * under different event ids.
     */
    @Override
    protected void onDownloadClicked() {
        SoftUseUploadController.reportStringParams(36450, false, String.valueOf(imageCount), String.valueOf(wxCount), String.valueOf(musicCount), String.valueOf(smsCount), String.valueOf(callLogCount));
    }

    @Override
    protected void onNextClicked() {
        SoftUseUploadController.reportStringParams(36451, false, String.valueOf(imageCount), String.valueOf(wxCount), String.valueOf(musicCount), String.valueOf(smsCount), String.valueOf(callLogCount));
    }

}

/*
 * Shows file-type icons for up to three files, using three ImageViews from one inflated layout.
 * The upload setter reads LocalFileInfo names and the download setter reads CloudFileInfo
 * filenames, and FileIconHelper picks each icon from the name. The second and third icons are made
 * visible only when there are enough files.
 */
package com.tencent.belnonor.file.ui.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import fileicon.FileIconHelper;

import java.util.ArrayList;

public class FileShareIconsView extends RelativeLayout {
    private static final String TAG = "FileShareIconsView";
    /**
     * 第一个图标
     */
    private ImageView iconFirst;
    /**
     * 第二个图标
     */
    private ImageView iconSecond;
    /**
     * 第三个图标
     */
    private ImageView iconThird;

    public FileShareIconsView(Context context) {
        super(context);
        initView(context);
    }

    public FileShareIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FileShareIconsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with no parent drops the root's layout_* attributes. addView then gives the
     * inflated view default RelativeLayout params.
     */
    private void initView(Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.fileShareIcons, null);
        iconFirst = mView.findViewById(R.id.iconFirst);
        iconSecond = mView.findViewById(R.id.iconSecond);
        iconThird = mView.findViewById(R.id.iconThird);
        addView(mView);
    }

    /**
     * An empty list sets nothing. Files beyond the third are ignored, and the icons are never
     * hidden again, so a later call with fewer files leaves the earlier icons visible.
     */
    public void setUploadIcons(ArrayList<LocalFileInfo> fileInfos) {
        if (fileInfos.size() == 1) {
            FileIconHelper.setFileIcon(iconFirst, fileInfos.get(0).name);
        } else if (fileInfos.size() == 2) {
            FileIconHelper.setFileIcon(iconFirst, fileInfos.get(0).name);
            iconSecond.setVisibility(VISIBLE);
            FileIconHelper.setFileIcon(iconSecond, fileInfos.get(1).name);
        } else if (fileInfos.size() >= 3) {
            FileIconHelper.setFileIcon(iconFirst, fileInfos.get(0).name);
            iconSecond.setVisibility(VISIBLE);
            iconThird.setVisibility(VISIBLE);
            FileIconHelper.setFileIcon(iconSecond, fileInfos.get(1).name);
            FileIconHelper.setFileIcon(iconThird, fileInfos.get(2).name);
        }
    }

    /**
     * Same rules as setUploadIcons, reading each CloudFileInfo's filename.
     */
    public void setDownloadIcons(ArrayList<CloudFileInfo> fileInfos) {
        if (fileInfos.size() == 1) {
            FileIconHelper.setFileIcon(iconFirst, fileInfos.get(0).filename);
        } else if (fileInfos.size() == 2) {
            FileIconHelper.setFileIcon(iconFirst, fileInfos.get(0).filename);
            iconSecond.setVisibility(VISIBLE);
            FileIconHelper.setFileIcon(iconSecond, fileInfos.get(1).filename);
        } else if (fileInfos.size() >= 3) {
            FileIconHelper.setFileIcon(iconFirst, fileInfos.get(0).filename);
            iconSecond.setVisibility(VISIBLE);
            iconThird.setVisibility(VISIBLE);
            FileIconHelper.setFileIcon(iconSecond, fileInfos.get(1).filename);
            FileIconHelper.setFileIcon(iconThird, fileInfos.get(2).filename);
        }
    }
}

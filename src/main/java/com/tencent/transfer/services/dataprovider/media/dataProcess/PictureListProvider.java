/*
 * Supplies pictures for transfer: getAllEntityId scans four camera folders under external storage,
 * or the server store path when one is set, for the listed image extensions and builds a MediaItem
 * per reported path, with the MD5 of name plus length as id. The save directory depends on
 * Build.MODEL: five model names, compared ignoring case, use the /Camera/ folder and all others
 * /DCIM/Camera/; getDefaultPictureSavePath exposes the same choice statically.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import entity.MediaItem;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Message;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.tool.ScanFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.util.Md5Utils;

/**
 * 图片文件列表类
 * 
 */

public class PictureListProvider extends MediaListProvider {

    private final static DataTypeDef mDataType = DataTypeDef.DATA_PICTURE_LIST;
    private final static String[] photoType = {
            "jpg", "gif", "png", "bmp", "webp"
    };
    private final static String photoSavePath1 = Environment.getExternalStorageDirectory()
            .getPath() + "/DCIM/Camera/";
    private final static String photoSavePath2 = Environment.getExternalStorageDirectory()
            .getPath() + "/Camera/";

    /**
     * The first two scan folders equal the two save paths, so both possible save locations are
     * also scanned.
     */
    private final static String[] photoPath = {
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/",
            Environment.getExternalStorageDirectory().getPath() + "/Camera/",
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/100MEDIA/",
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/100ANDRO/"
    };

    /**
     * Collects paths from the observer during one scan; cleared after getAllEntityId reads it.
     */
    private ArrayList<String> pictureFiles = null;
    private final ScanFile.ScanObserver scanFileObsv = new ScanFile.ScanObserver() {

        @Override
        public void onFilesFound(Message msg) {
            // Accepts only messages whose what matches the 10 given to ScanFile in getAllEntityId;
            // obj is cast to a String array.
            if (msg.what == 10) {
                if (pictureFiles == null) {
                    pictureFiles = new ArrayList<String>();
                }
                if (msg.obj != null) {
                    String[] s = (String[]) msg.obj;
                    for (String ss : s) {
                        pictureFiles.add(ss);
                    }
                }
            }
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    public PictureListProvider(Context context) {
        super(context);

    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    public static String[] getDefaultPicturePath() {
        return photoPath;
    }

    public static String[] getPictureType() {
        return photoType;
    }

    @Override
    public List<MediaItem> getAllEntityId() {

        List<MediaItem> mList = new ArrayList<MediaItem>();
        ScanFile s = new ScanFile(scanFileObsv, 10);

        String[] scanPath = null;
        scanPath = getDefaultPicturePath();
        String[] assignedPath = getAssignScanPath();

        if (assignedPath != null) {
            scanPath = assignedPath;
        }

        // pictureFiles is read right after this returns, so the result holds what the observer
        // received by then.
        s.nativeScanPaths(0, null, getPictureType(), scanPath);

        if (pictureFiles != null) {
            for (String csPath : pictureFiles) {
                MediaItem item = new MediaItem();
                File f = new File(csPath);
                item.absolutePath = f.getAbsolutePath();
                item.path = f.getPath();
                item.id = Md5Utils.md5Hex(f.getName() + f.length());
                item.size = f.length();
                item.displayName = f.getName();
                item.fileName = f.getName();
                mList.add(item);
            }
        }
        // Reset so a later call does not return paths from this scan again.
        pictureFiles = null;
        return mList;
    }

    @Override
    protected String getDefaultSavePath() {
        // For example, a Build.MODEL of "m351" matches case-insensitively and selects
        // photoSavePath2; any unlisted model gets photoSavePath1.
        String phoneModel = Build.MODEL;
        // 这些机型使用不同的保存目录
        if (phoneModel.equalsIgnoreCase("M040") || phoneModel.equalsIgnoreCase("M351")
                || phoneModel.equalsIgnoreCase("M032") || phoneModel.equalsIgnoreCase("M030")
                || phoneModel.equalsIgnoreCase("M031")) {
            return photoSavePath2;
        }
        return photoSavePath1;
    }

    /**
     * Same model check as getDefaultSavePath, usable without an instance.
     */
    public static String getDefaultPictureSavePath() {
        String phoneModel = Build.MODEL;
        // 这些机型使用不同的保存目录
        if (phoneModel.equalsIgnoreCase("M040") || phoneModel.equalsIgnoreCase("M351")
                || phoneModel.equalsIgnoreCase("M032") || phoneModel.equalsIgnoreCase("M030")
                || phoneModel.equalsIgnoreCase("M031")) {
            return photoSavePath2;
        }
        return photoSavePath1;
    }
}

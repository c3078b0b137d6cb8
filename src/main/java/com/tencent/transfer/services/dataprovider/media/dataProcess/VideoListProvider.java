/*
 * Supplies videos for transfer: getAllEntityId scans four camera folders under external storage,
 * or the server store path when set, for the listed video extensions and builds one MediaItem per
 * reported path, with md5Hex of name plus length as id. The default save directory is /Camera/ for
 * five Build.MODEL names compared ignoring case, and /DCIM/Camera/ otherwise.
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
 * 视频文件列表类
 * 
 */

public class VideoListProvider extends MediaListProvider {

    private final static DataTypeDef mDataType = DataTypeDef.DATA_VIDEO_LIST;
    private static String[] videoType = {
            "mp4", "3gp", "mkv", "ts", "avi"
    };
    private static String[] videoPaths = {
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/",
            Environment.getExternalStorageDirectory().getPath() + "/Camera/",
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/100MEDIA/",
            Environment.getExternalStorageDirectory().getPath() + "/DCIM/100ANDRO/"
    };
    /**
     * Unlike the scan paths these are per-instance fields, but they hold the same two camera
     * folders that begin videoPaths.
     */
    private final String videoSavePath1 = Environment.getExternalStorageDirectory().getPath()
            + "/DCIM/Camera/";
    private final String videoSavePath2 = Environment.getExternalStorageDirectory().getPath()
            + "/Camera/";

    /**
     * Holds paths reported during one scan; reset to null after getAllEntityId converts them.
     */
    private ArrayList<String> videoFiles = null;

    private ScanFile.ScanObserver scanFileObsv = new ScanFile.ScanObserver() {

        @Override
        public void onFilesFound(Message msg) {
            // Only messages with what equal to 11, the value handed to ScanFile in getAllEntityId,
            // are kept; obj is read as a String array.
            if (msg.what == 11) {
                if (videoFiles == null) {
                    videoFiles = new ArrayList<String>();
                }
                if (msg.obj != null) {
                    String[] s = (String[]) msg.obj;
                    for (String ss : s) {
                        videoFiles.add(ss);
                    }
                }
            }
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    };

    public VideoListProvider(Context context) {
        super(context);

    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    public static String[] getDefaultVideoPath() {
        return videoPaths;
    }

    public static String[] getVideoType() {
        return videoType;
    }

    @Override
    public List<MediaItem> getAllEntityId() {

        List<MediaItem> mList = new ArrayList<MediaItem>();
        ScanFile s = new ScanFile(scanFileObsv, 11);

        String[] scanPath = null;
        scanPath = getDefaultVideoPath();
        String[] assignedPath = getAssignScanPath();

        if (assignedPath != null) {
            scanPath = assignedPath;
        }

        // videoFiles is read right after this returns, so the list holds only paths the observer
        // has received by then.
        s.nativeScanPaths(0, null, getVideoType(), scanPath);

        if (videoFiles != null) {
            for (String csPath : videoFiles) {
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
        // Cleared so the next scan does not repeat these paths.
        videoFiles = null;
        return mList;
    }

    @Override
    protected String getDefaultSavePath() {

        // With a Build.MODEL of "M030" the first branch returns videoSavePath2; any unlisted model
        // gets videoSavePath1.
        String phoneModel = Build.MODEL;
        // 这些机型使用不同的保存目录
        if (phoneModel.equalsIgnoreCase("M040") || phoneModel.equalsIgnoreCase("M351")
                || phoneModel.equalsIgnoreCase("M032") || phoneModel.equalsIgnoreCase("M030")
                || phoneModel.equalsIgnoreCase("M031")) {
            return videoSavePath2;
        }
        return videoSavePath1;
    }

}

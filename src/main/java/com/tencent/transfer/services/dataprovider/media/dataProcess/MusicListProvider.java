/*
 * Supplies music files for transfer: getAllEntityId scans the external storage root, or the server
 * store path when one is set, for the listed audio extensions, collects the reported paths through
 * the scan observer, and turns each path into a MediaItem whose id is the MD5 of file name plus
 * length. Received music is merged against the fixed music directory.
 */
package com.tencent.transfer.services.dataprovider.media.dataProcess;

import entity.MediaItem;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.tool.Constant;
import com.tencent.transfer.tool.ScanFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.util.Md5Utils;

/**
 * 音乐文件列表类
 * 
 */

public class MusicListProvider extends MediaListProvider {
    private final static DataTypeDef mDataType = DataTypeDef.DATA_AUDIO_LIST;
    private static String[] audioType = {
        "mp3", "wav", "ogg", "mid", "aac", "m4a"
    };
    private static String[] audioPath = {
        Environment.getExternalStorageDirectory().getPath()
    };
    /**
     * Filled by the observer during a scan and reset to null after getAllEntityId reads it, so
     * each scan starts empty.
     */
    private ArrayList<String> musicFiles = null;

    private ScanFile.ScanObserver scanFileObsv = new ScanFile.ScanObserver() {

        @Override
        public void onFilesFound(Message arg0) {
            // Only messages whose what equals 12, the value passed to ScanFile in getAllEntityId,
            // are collected; obj must be a String array.
            if (arg0.what == 12) {
                if (musicFiles == null) {
                    musicFiles = new ArrayList<String>();
                }
                if (arg0.obj != null) {
                    String[] s = (String[]) arg0.obj;
                    for (String ss : s) {
                        musicFiles.add(ss);
                    }
                }
            }
        }

        @Override
        public boolean isCancelled() {
            // Returning false means this observer never asks the scan to stop.
            return false;
        }
    };

    public MusicListProvider(Context context) {
        super(context);
    }

    @Override
    public DataTypeDef getDataCtrlType() {
        return mDataType;
    }

    @Override
    public List<MediaItem> getAllEntityId() {
        List<MediaItem> mList = new ArrayList<MediaItem>();

        ScanFile s = new ScanFile(scanFileObsv, 12);
        String[] scanPath = null;
        scanPath = getDefaultMusicPath();
        String[] assignedPath = getAssignScanPath();

        if (assignedPath != null) {
            scanPath = assignedPath;
        }

        // musicFiles is read right after this call returns, so only paths delivered to the
        // observer by then are included.
        s.nativeScanPaths(0, null, getMusicType(), scanPath);

        if (musicFiles != null) {
            for (String csPath : musicFiles) {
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
        musicFiles = null;
        return mList;
    }

    @Override
    protected String getDefaultSavePath() {
        return Constant.SDCARD_MUSIC_DIR;
    }

    public static String[] getDefaultMusicPath() {
        return audioPath;
    }

    public static String[] getMusicType() {
        return audioType;
    }
}

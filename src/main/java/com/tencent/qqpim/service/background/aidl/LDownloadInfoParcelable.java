package com.tencent.qqpim.service.background.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One download request sent to BelnoNorDownloadService: the task name (also its file name under
 * the download folder), the address to fetch (kept in savePath, as LDownloadInfo.appUrl) and the
 * backup addresses.
 */
public class LDownloadInfoParcelable implements Parcelable {

    private String fileName;
    private String savePath;
    private List<String> paths;

    public LDownloadInfoParcelable() {
    }

    protected LDownloadInfoParcelable(Parcel in) {
        fileName = in.readString();
        savePath = in.readString();
        paths = in.createStringArrayList();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public List<String> getPaths() {
        return paths;
    }

    /**
     * A null list is sent as null and read back as null.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths == null ? null : new ArrayList<String>(paths);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(savePath);
        dest.writeStringList(paths);
    }

    public static final Creator<LDownloadInfoParcelable> CREATOR = new Creator<LDownloadInfoParcelable>() {
        @Override
        public LDownloadInfoParcelable createFromParcel(Parcel in) {
            return new LDownloadInfoParcelable(in);
        }

        @Override
        public LDownloadInfoParcelable[] newArray(int size) {
            return new LDownloadInfoParcelable[size];
        }
    };
}

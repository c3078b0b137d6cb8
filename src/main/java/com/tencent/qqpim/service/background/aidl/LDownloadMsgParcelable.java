package com.tencent.qqpim.service.background.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download event sent back from BelnoNorDownloadService through IDownloadServiceCallback. It
 * carries the fields of a wsdownloader DownloadEvent: status (an EventStatus value), the task
 * name, the saved file path, the address, the total and downloaded byte counts and the retry
 * count (which the downloader also uses as its failure code).
 */
public class LDownloadMsgParcelable implements Parcelable {

    private int status;
    private String fileName;
    private String savePath;
    private String url;
    private long totalSize;
    private long downloadedSize;
    public int retryCount;

    public LDownloadMsgParcelable() {
    }

    protected LDownloadMsgParcelable(Parcel in) {
        status = in.readInt();
        fileName = in.readString();
        savePath = in.readString();
        url = in.readString();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        retryCount = in.readInt();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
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
        dest.writeInt(status);
        dest.writeString(fileName);
        dest.writeString(savePath);
        dest.writeString(url);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(retryCount);
    }

    public static final Creator<LDownloadMsgParcelable> CREATOR = new Creator<LDownloadMsgParcelable>() {
        @Override
        public LDownloadMsgParcelable createFromParcel(Parcel in) {
            return new LDownloadMsgParcelable(in);
        }

        @Override
        public LDownloadMsgParcelable[] newArray(int size) {
            return new LDownloadMsgParcelable[size];
        }
    };
}

/*
 * Holds one conversion task: its source (a local file or a cloud file), the result name and path,
 * the server task id and download URL, plus step, state and progress for the UI. ConversionManager
 * moves it through the steps. Every setState call writes it back through ConversionCacheManager,
 * and that saved copy is what resumeAllTasks restarts from later. It is Parcelable so it can be
 * passed between components, and equals decides which list entry a retry or removal refers to.
 */
package com.tencent.belnonor.file.data.conversioncontroller;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileHashUtil;
import com.tencent.belnonor.file.ui.fileconversion.filetask.ConversionFileUtils;
import com.tencent.belnonor.file.ui.fileconversion.filetask.FileConvertUtils;

import java.io.File;

import app.cache.ConversionCacheManager;
import app.cloud.model.DownloadRequest;
import app.protocol2.ShareItem;

public class ConversionItem implements Parcelable {

	public static final Creator<ConversionItem>  CREATOR  = new Creator<ConversionItem>() {
		@Override
		public ConversionItem createFromParcel(Parcel in) {
			return new ConversionItem(in);
		}

		@Override
		public ConversionItem[] newArray(int size) {
			return new ConversionItem[size];
		}
	};

	/**
	 * ConversionManager.resumeItem reads this value to choose where to restart; 0 and 100 match no
	 * case there, so such items are not restarted.
	 */
	private int step = 0;//阶段 1获取上传参数 2上传 3提交转换 4查询结果 5下载结果 6从云端下载源文件 100完成

	private int state = 200;//状态 200等待 201进行中 202失败 203成功

	/**
	 * Percent shown in the UI, filled in bands: 5–25 while a cloud source downloads, half the
	 * upload percent with a floor of 5 (25 for cloud items) during upload, and 50–100 while the
	 * result downloads.
	 */
	public int progress;

	public boolean checked;

	/**
	 * Set by any setState(202) and never cleared in this class; ConversionStats.reportResult uses
	 * it to choose which success counter to report.
	 */
	public boolean isRetry;

	public long time;

	public String resultFilePath;//下载到本地的转换结果

	public ShareItem transFileInfo;

	public CloudFileInfo cloudFileInfo;//云端源文件信息，为null代表本地文件

	public int type;//文件类型

	public String fileInputName;//源文件名

	public String srcPath;//源文件路径

	public String fileSha;//源文件的SHA

	public String resultFileName;//转换后的文件名
	/**
	 * Upload parameters returned by FileConversionApi.getUploadInfo and handed to CosManager for
	 * the upload.
	 */
	public DownloadRequest cfg;
	/**
	 * Filled from the commit response message and used by the result queries in step 4.
	 */
	public String taskId;//任务id

	/**
	 * Result URL taken from the query response token; startDownload uses it only when it begins
	 * with "http".
	 */
	public String downloadUrl;

	/**
	 * Cloud-source item: the name, path, SHA and ShareItem stay null until updateFromFile runs on
	 * the downloaded copy.
	 */
	public ConversionItem(int type, CloudFileInfo cfi){
		this.type = type;
		this.cloudFileInfo = cfi;
	}

	public ConversionItem(int type,File f){
		this.type = type;
		this.fileInputName = f.getName();
		this.srcPath = f.getAbsolutePath();
		// Hashes the whole file on the calling thread, so large files make this constructor slow.
		this.fileSha = FileHashUtil.computeSha1(f);
		this.transFileInfo = new ShareItem(f.length(),this.fileSha);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
	 * be added at the same position in the other.
	 */
	protected ConversionItem(Parcel in) {
		step = in.readInt();
		state = in.readInt();
		checked = in.readByte() != 0;
		isRetry = in.readByte() != 0;
		time = in.readLong();
		resultFilePath = in.readString();
		transFileInfo = (ShareItem) in.readSerializable();
		cloudFileInfo = in.readParcelable(CloudFileInfo.class.getClassLoader());
		type = in.readInt();
		fileInputName = in.readString();
		srcPath = in.readString();
		fileSha = in.readString();
		resultFileName = in.readString();
		cfg = (DownloadRequest) in.readSerializable();
		taskId = in.readString();
		downloadUrl = in.readString();
		progress = in.readInt();
	}

	/**
	 * Builds the name from the current fileInputName, so that field must already be set.
	 */
	public void updateResultFileName() {
		resultFileName = buildResultFileName(type, fileInputName);
	}

	/**
	 * Points the item at the downloaded copy of a cloud file by recomputing its name, result name,
	 * path, SHA and ShareItem.
	 */
	public void updateFromFile(File f) {
		fileInputName = f.getName();
		resultFileName = buildResultFileName(type, f.getName());
		srcPath = f.getAbsolutePath();
		fileSha = FileHashUtil.computeSha1(f);
		transFileInfo = new ShareItem(f.length(), fileSha);
	}

	/**
	 * Converts the source name into a name for the target type, then asks ConversionFileUtils for
	 * a variant that is not yet in use.
	 */
	private String buildResultFileName(int type, String fileInputName) {
		String fileName = FileConvertUtils.buildFileNameWithExt(fileInputName, type);
		return ConversionFileUtils.ensureUniqueFileName(fileName);
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getStep() {
		return step;
	}

	public int getState(){
		return state;
	}

	/**
	 * Each call persists the whole item, so fields changed before setState are saved with it,
	 * while fields changed afterwards wait for the next call.
	 */
	public void setState(int state){
		this.state = state;

		if (state == 202) {
			this.isRetry = true;
		}
		ConversionCacheManager.getInstance().updateItem(this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ConversionItem)) {
			return false;
		}
		ConversionItem other = (ConversionItem) obj;
		if (this.srcPath != null && this.srcPath.equals(other.srcPath) && this.type == other.type) {

			return true;
		} else if (this.cloudFileInfo != null && this.cloudFileInfo.equals(other.cloudFileInfo)) {

			return true;
		}

		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror the Parcel constructor field by field.
		dest.writeInt(step);
		dest.writeInt(state);
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeByte((byte) (isRetry ? 1 : 0));
		dest.writeLong(time);
		dest.writeString(resultFilePath);
		dest.writeSerializable(transFileInfo);
		dest.writeParcelable(cloudFileInfo, flags);
		dest.writeInt(type);
		dest.writeString(fileInputName);
		dest.writeString(srcPath);
		dest.writeString(fileSha);
		dest.writeString(resultFileName);
		dest.writeSerializable(cfg);
		dest.writeString(taskId);
		dest.writeString(downloadUrl);
		dest.writeInt(progress);
	}

	@Override
	public String toString() {
		return "ConversionItem{" +
				"step=" + step +
				", state=" + state +
				", checked=" + checked +
				", isRetry=" + isRetry +
				", time=" + time +
				", resultFilePath='" + resultFilePath + '\'' +
				", transFileInfo=" + transFileInfo +
				", cloudFileInfo=" + cloudFileInfo +
				", type=" + type +
				", fileInputName='" + fileInputName + '\'' +
				", srcPath='" + srcPath + '\'' +
				", fileSha='" + fileSha + '\'' +
				", resultFileName='" + resultFileName + '\'' +
				", cfg=" + cfg +
				", taskId='" + taskId + '\'' +
				", downloadUrl='" + downloadUrl + '\'' +
				", progress=" + progress +
				'}';
	}
}

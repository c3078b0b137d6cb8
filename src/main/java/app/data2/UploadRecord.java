/*
 * Holds one upload task's details (task id, file path, name, size, checksum text, upload URL,
 * remark, status and creation time), each behind a getter and setter with no checks.
 */
package app.data2;

public class UploadRecord {
	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	public String getUploadUrl() {
		return uploadUrl;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getMd5() {
		return md5;
	}
	public long getCreateTime() {
		return this.createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	/**
	 * taskId and fileSize start at -1 rather than 0, so a record whose setters were never called
	 * reads -1 for both. status and createTime start at 0 and the strings at null.
	 */
	private int taskId = -1;
    private String filePath = null;
    private int fileSize = -1;
    private String fileName = null;
    private int status;
    private String md5 = null;
    private String uploadUrl = null;
    private String remark = null;
    private long createTime = 0;
}

/*
 * JCE struct describing one app package, written as eleven tagged fields numbered 0 to 10. writeTo
 * and readFrom must give each field the same tag. Reordering their lines has no effect, but
 * changing a tag breaks decoding of data written with the old one.
 */
package net.renmelor.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfoPack extends PrileLia {
	public String packageName = "";
	public String activityName = "";
	public String versionName = "";
	public long fileSize = 0L;
	public boolean installed = false;
	public String iconUrl = "";
	public String downloadUrl = "";
	public long createTime = 0L;
	public String md5 = "";
	public long updateTime = 0L;
	public int status = 0;

	public AppInfoPack() {
	}

	@Override
	public void writeTo(JceOutputStream out) {
		// A null string is left out of the stream, so a reader finds that tag absent.
		if (this.packageName != null) {
			out.write(this.packageName, 0);
		}
		if (this.activityName != null) {
			out.write(this.activityName, 1);
		}
		if (this.versionName != null) {
			out.write(this.versionName, 2);
		}
		out.write(this.fileSize, 3);
		out.write(this.installed, 4);
		if (this.iconUrl != null) {
			out.write(this.iconUrl, 5);
		}
		if (this.downloadUrl != null) {
			out.write(this.downloadUrl, 6);
		}
		out.write(this.createTime, 7);
		if (this.md5 != null) {
			out.write(this.md5, 8);
		}
		out.write(this.updateTime, 9);
		out.write(this.status, 10);
	}

	@Override
	public void readFrom(JceInputStream in) {
		// Every tag is read as optional (false), so a stream that lacks a tag still decodes. The
		// numeric reads pass the current field value as the default kept when the tag is absent.
		this.packageName = in.readString(0, false);
		this.activityName = in.readString(1, false);
		this.versionName = in.readString(2, false);
		this.fileSize = in.read(this.fileSize, 3, false);
		this.installed = in.read(this.installed, 4, false);
		this.iconUrl = in.readString(5, false);
		this.downloadUrl = in.readString(6, false);
		this.createTime = in.read(this.createTime, 7, false);
		this.md5 = in.readString(8, false);
		this.updateTime = in.read(this.updateTime, 9, false);
		this.status = in.read(this.status, 10, false);
	}
}

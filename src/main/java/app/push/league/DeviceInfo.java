/*
 * Device details sent to the server by PushLeagueReporter.sendDeviceInfo: package name, channel id
 * and device type. Each is written unconditionally under tags 0, 1 and 2, and each is required
 * when read back.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 设备信息
 */
public final class DeviceInfo extends PrileLia {

	/** 包名 */
	public String packageName;
	/** 渠道号 */
	public int channelId;
	/** 设备类型 */
	public int deviceType;

	@Override
	public PrileLia newInit() {
		return new DeviceInfo();
	}

	public DeviceInfo() {
		packageName = "";
		channelId = 0;
		deviceType = 0;
	}

	@Override
	public void readFrom(JceInputStream jceInputStream) {
		packageName = jceInputStream.readString(0, true);
		channelId = jceInputStream.read(channelId, 1, true);
		deviceType = jceInputStream.read(deviceType, 2, true);
	}

	@Override
	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(packageName, 0);
		jceOutputStream.write(channelId, 1);
		jceOutputStream.write(deviceType, 2);
	}
}

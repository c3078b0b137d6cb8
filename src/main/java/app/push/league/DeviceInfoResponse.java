/*
 * Reply to the device info request, holding one return code under optional tag 0; a zero code is
 * left out when writing and is read back as the current value, which is 0 for a fresh object.
 */
package app.push.league;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 设备信息回包
 */
public final class DeviceInfoResponse extends PrileLia {

		public int retCode;

		@Override
		public PrileLia newInit() {
			return new DeviceInfoResponse();
		}

		public DeviceInfoResponse() {
			retCode = 0;
		}

		@Override
		public void readFrom(JceInputStream jceInputStream) {
			retCode = jceInputStream.read(retCode, 0, false);
		}

		@Override
		public void writeTo(JceOutputStream jceOutputStream) {
			if (0 != retCode) {
				jceOutputStream.write(retCode, 0);
			}
		}
}

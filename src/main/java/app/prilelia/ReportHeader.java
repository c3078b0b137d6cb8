/*
 * JCE struct of report metadata on tags 0 to 15. Unlike the other structs here, numbers are
 * written only when non-zero and strings only when non-null. Every tag is optional on read.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReportHeader extends PrileLia {

    public long seqNo = 0L;

    public String appVersion = "";

    public String appChannel = "";

    public long startTime = 0L;

    public long endTime = 0L;

    public String deviceModel = "";

    public int osType = 0;

    public String osVersion = "";

    public String imei = "";

    public long flowUp = 0L;

    public long flowDown = 0L;

    public String carrier = "";

    public String networkType = "";

    public int errorCode = 0;

    public String errorMessage = "";

    public String extraInfo = "";

    public ReportHeader() {
    }

    /**
     * Returns a fresh ReportHeader with every field at its default value.
     */
    public PrileLia newInit() {
        return new ReportHeader();
    }

    public void writeTo(JceOutputStream _os) {
        // Zero is left out of the output. Reading into a fresh instance restores it, because an
        // absent tag keeps the current value. So seqNo 0 round-trips as 0, while seqNo 42 is
        // written and read back as 42.
        if (0 != seqNo) {
            _os.write(seqNo, 0);
        }
        if (null != appVersion) {
            _os.write(appVersion, 1);
        }
        if (null != appChannel) {
            _os.write(appChannel, 2);
        }
        if (0 != startTime) {
            _os.write(startTime, 3);
        }
        if (0 != endTime) {
            _os.write(endTime, 4);
        }
        if (null != deviceModel) {
            _os.write(deviceModel, 5);
        }
        if (0 != osType) {
            _os.write(osType, 6);
        }
        if (null != osVersion) {
            _os.write(osVersion, 7);
        }
        if (null != imei) {
            _os.write(imei, 8);
        }
        if (0 != flowUp) {
            _os.write(flowUp, 9);
        }
        if (0 != flowDown) {
            _os.write(flowDown, 10);
        }
        if (null != carrier) {
            _os.write(carrier, 11);
        }
        if (null != networkType) {
            _os.write(networkType, 12);
        }
        if (0 != errorCode) {
            _os.write(errorCode, 13);
        }
        if (null != errorMessage) {
            _os.write(errorMessage, 14);
        }
        if (null != extraInfo) {
            _os.write(extraInfo, 15);
        }
    }

    public void readFrom(JceInputStream _is) {
        // Reading into an object that already holds values keeps them for absent tags. For
        // example, a reused instance with errorCode 7 still has 7 after reading a stream where
        // errorCode was 0 and therefore omitted.
        this.seqNo = _is.read(this.seqNo, 0, false);
        this.appVersion = _is.readString(1, false);
        this.appChannel = _is.readString(2, false);
        this.startTime = _is.read(this.startTime, 3, false);
        this.endTime = _is.read(this.endTime, 4, false);
        this.deviceModel = _is.readString(5, false);
        this.osType = _is.read(this.osType, 6, false);
        this.osVersion = _is.readString(7, false);
        this.imei = _is.readString(8, false);
        this.flowUp = _is.read(this.flowUp, 9, false);
        this.flowDown = _is.read(this.flowDown, 10, false);
        this.carrier = _is.readString(11, false);
        this.networkType = _is.readString(12, false);
        this.errorCode = _is.read(this.errorCode, 13, false);
        this.errorMessage = _is.readString(14, false);
        this.extraInfo = _is.readString(15, false);
    }
}

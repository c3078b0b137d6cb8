package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The phone's state sent with a download-command request.
 * Field tags are assigned in declaration order.
 */
public final class ReportHeader extends PrileLia {

    public int contactCount = 0;
    public int platform = 0;
    public int memorySize = 0;
    public long internalAvailable = 0L;
    public long internalTotal = 0L;
    public long externalAvailable = 0L;
    public String osVersion = "";
    public String cpuAbi = "";
    public String macAddress = "";
    public String resolution = "";
    public String cpuName = "";
    public String cpuFrequency = "";
    public String cpuCores = "";
    public int rootState = 0;
    public int systemAppCount = 0;
    public int thirdAppCount = 0;
    public String model = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(contactCount, 0);
        _os.write(platform, 1);
        _os.write(memorySize, 2);
        _os.write(internalAvailable, 3);
        _os.write(internalTotal, 4);
        _os.write(externalAvailable, 5);
        if (osVersion != null) {
            _os.write(osVersion, 6);
        }
        if (cpuAbi != null) {
            _os.write(cpuAbi, 7);
        }
        if (macAddress != null) {
            _os.write(macAddress, 8);
        }
        if (resolution != null) {
            _os.write(resolution, 9);
        }
        if (cpuName != null) {
            _os.write(cpuName, 10);
        }
        if (cpuFrequency != null) {
            _os.write(cpuFrequency, 11);
        }
        if (cpuCores != null) {
            _os.write(cpuCores, 12);
        }
        _os.write(rootState, 13);
        _os.write(systemAppCount, 14);
        _os.write(thirdAppCount, 15);
        if (model != null) {
            _os.write(model, 16);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        contactCount = _is.read(contactCount, 0, false);
        platform = _is.read(platform, 1, false);
        memorySize = _is.read(memorySize, 2, false);
        internalAvailable = _is.read(internalAvailable, 3, false);
        internalTotal = _is.read(internalTotal, 4, false);
        externalAvailable = _is.read(externalAvailable, 5, false);
        osVersion = _is.read(osVersion, 6, false);
        cpuAbi = _is.read(cpuAbi, 7, false);
        macAddress = _is.read(macAddress, 8, false);
        resolution = _is.read(resolution, 9, false);
        cpuName = _is.read(cpuName, 10, false);
        cpuFrequency = _is.read(cpuFrequency, 11, false);
        cpuCores = _is.read(cpuCores, 12, false);
        rootState = _is.read(rootState, 13, false);
        systemAppCount = _is.read(systemAppCount, 14, false);
        thirdAppCount = _is.read(thirdAppCount, 15, false);
        model = _is.read(model, 16, false);
    }
}

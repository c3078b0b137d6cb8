package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class ExtraItem extends PrileLia {

    public String value = "";
    public String desc = "";
    public String name = "";
    public String link = "";
    public boolean checked = false;
    public String sortWeight = "";
    public String sortOrder = "";
    public String cpuModel = "";
    public String cpuAbi = "";
    public String macAddress = "";
    public String deviceModel = "";
    public boolean isEmulator = false;
    public String kernelVersion = "";
    public int deviceType = 0;
    public long romSize = 0L;
    public String resolution = "";
    public long ramAvailable = 0L;
    public long ramTotal = 0L;
    public long romAvailable = 0L;
    public String buildId = "";
    public ArrayList<RecoverSoftInfo> installedApps = null;
    public int platform = 0;
    public String imei = "";
    public String imsi = "";
    public String androidId = "";
    public boolean rooted = false;
    public String serial = "";
    public int osType = 0;
    public long totalMemory = 0L;
    public String romType = "";
    public String romVersion = "";
    public String cpuInfo = "";
    public String sdkVersion = "";
    public ArrayList<String> installedPackages = null;
    public ArrayList<RecoverSoftInfo> items = null;
    public ArrayList<RecoverSoftInfo> localApps = null;
    public ArrayList<RecoverSoftInfo> softInfos = null;
    public ArrayList<RecoverSoftInfo> localSoftList = null;

    public ExtraItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (value != null) {
            _os.write(value, 0);
        }
        if (desc != null) {
            _os.write(desc, 1);
        }
        if (name != null) {
            _os.write(name, 2);
        }
        if (link != null) {
            _os.write(link, 3);
        }
        _os.write(checked, 4);
        if (sortWeight != null) {
            _os.write(sortWeight, 5);
        }
        if (sortOrder != null) {
            _os.write(sortOrder, 6);
        }
        if (cpuModel != null) {
            _os.write(cpuModel, 7);
        }
        if (cpuAbi != null) {
            _os.write(cpuAbi, 8);
        }
        if (macAddress != null) {
            _os.write(macAddress, 9);
        }
        if (deviceModel != null) {
            _os.write(deviceModel, 10);
        }
        _os.write(isEmulator, 11);
        if (kernelVersion != null) {
            _os.write(kernelVersion, 12);
        }
        _os.write(deviceType, 13);
        _os.write(romSize, 14);
        if (resolution != null) {
            _os.write(resolution, 15);
        }
        _os.write(ramAvailable, 16);
        _os.write(ramTotal, 17);
        _os.write(romAvailable, 18);
        if (buildId != null) {
            _os.write(buildId, 19);
        }
        if (installedApps != null) {
            _os.write(installedApps, 20);
        }
        _os.write(platform, 21);
        if (imei != null) {
            _os.write(imei, 22);
        }
        if (imsi != null) {
            _os.write(imsi, 23);
        }
        if (androidId != null) {
            _os.write(androidId, 24);
        }
        _os.write(rooted, 25);
        if (serial != null) {
            _os.write(serial, 26);
        }
        _os.write(osType, 27);
        _os.write(totalMemory, 28);
        if (romType != null) {
            _os.write(romType, 29);
        }
        if (romVersion != null) {
            _os.write(romVersion, 30);
        }
        if (cpuInfo != null) {
            _os.write(cpuInfo, 31);
        }
        if (sdkVersion != null) {
            _os.write(sdkVersion, 32);
        }
        if (installedPackages != null) {
            _os.write(installedPackages, 33);
        }
        if (items != null) {
            _os.write(items, 34);
        }
        if (localApps != null) {
            _os.write(localApps, 35);
        }
        if (softInfos != null) {
            _os.write(softInfos, 36);
        }
        if (localSoftList != null) {
            _os.write(localSoftList, 37);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        value = _is.readString(0, false);
        desc = _is.readString(1, false);
        name = _is.readString(2, false);
        link = _is.readString(3, false);
        checked = _is.read(checked, 4, false);
        sortWeight = _is.readString(5, false);
        sortOrder = _is.readString(6, false);
        cpuModel = _is.readString(7, false);
        cpuAbi = _is.readString(8, false);
        macAddress = _is.readString(9, false);
        deviceModel = _is.readString(10, false);
        isEmulator = _is.read(isEmulator, 11, false);
        kernelVersion = _is.readString(12, false);
        deviceType = _is.read(deviceType, 13, false);
        romSize = _is.read(romSize, 14, false);
        resolution = _is.readString(15, false);
        ramAvailable = _is.read(ramAvailable, 16, false);
        ramTotal = _is.read(ramTotal, 17, false);
        romAvailable = _is.read(romAvailable, 18, false);
        buildId = _is.readString(19, false);
        installedApps = (ArrayList<RecoverSoftInfo>) _is.read(cache_installedApps, 20, false);
        platform = _is.read(platform, 21, false);
        imei = _is.readString(22, false);
        imsi = _is.readString(23, false);
        androidId = _is.readString(24, false);
        rooted = _is.read(rooted, 25, false);
        serial = _is.readString(26, false);
        osType = _is.read(osType, 27, false);
        totalMemory = _is.read(totalMemory, 28, false);
        romType = _is.readString(29, false);
        romVersion = _is.readString(30, false);
        cpuInfo = _is.readString(31, false);
        sdkVersion = _is.readString(32, false);
        installedPackages = (ArrayList<String>) _is.read(cache_installedPackages, 33, false);
        items = (ArrayList<RecoverSoftInfo>) _is.read(cache_items, 34, false);
        localApps = (ArrayList<RecoverSoftInfo>) _is.read(cache_localApps, 35, false);
        softInfos = (ArrayList<RecoverSoftInfo>) _is.read(cache_softInfos, 36, false);
        localSoftList = (ArrayList<RecoverSoftInfo>) _is.read(cache_localSoftList, 37, false);
    }

    static ArrayList<RecoverSoftInfo> cache_installedApps;
    static ArrayList<String> cache_installedPackages;
    static ArrayList<RecoverSoftInfo> cache_items;
    static ArrayList<RecoverSoftInfo> cache_localApps;
    static ArrayList<RecoverSoftInfo> cache_softInfos;
    static ArrayList<RecoverSoftInfo> cache_localSoftList;

    static {
        cache_installedApps = new ArrayList<RecoverSoftInfo>();
        cache_installedApps.add(new RecoverSoftInfo());
        cache_installedPackages = new ArrayList<String>();
        cache_installedPackages.add("");
        cache_items = new ArrayList<RecoverSoftInfo>();
        cache_items.add(new RecoverSoftInfo());
        cache_localApps = new ArrayList<RecoverSoftInfo>();
        cache_localApps.add(new RecoverSoftInfo());
        cache_softInfos = new ArrayList<RecoverSoftInfo>();
        cache_softInfos.add(new RecoverSoftInfo());
        cache_localSoftList = new ArrayList<RecoverSoftInfo>();
        cache_localSoftList.add(new RecoverSoftInfo());
    }
}

package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Device data sent with soft box requests (contacts, storage, memory, screen, ROM) and, where a request lists apps, those apps.
 * Field tags are assigned in declaration order.
 */
public final class Body extends PrileLia {

    public int contactCount = 0;
    public String storagePath = "";
    public String totalStorage = "";
    public String manufacturer = "";
    public String cpuAbi = "";
    public boolean root = false;
    public String freeStorage = "";
    public int channel = 0;
    public long sdCardSize = 0L;
    public String resolution = "";
    public long totalMemory = 0L;
    public long freeMemory = 0L;
    public long totalRom = 0L;
    public String romVersion = "";
    public ArrayList<RecoverAppEntry> apps = null;

    public Body() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(contactCount, 0);
        if (storagePath != null) {
            _os.write(storagePath, 1);
        }
        if (totalStorage != null) {
            _os.write(totalStorage, 2);
        }
        if (manufacturer != null) {
            _os.write(manufacturer, 3);
        }
        if (cpuAbi != null) {
            _os.write(cpuAbi, 4);
        }
        _os.write(root, 5);
        if (freeStorage != null) {
            _os.write(freeStorage, 6);
        }
        _os.write(channel, 7);
        _os.write(sdCardSize, 8);
        if (resolution != null) {
            _os.write(resolution, 9);
        }
        _os.write(totalMemory, 10);
        _os.write(freeMemory, 11);
        _os.write(totalRom, 12);
        if (romVersion != null) {
            _os.write(romVersion, 13);
        }
        if (apps != null) {
            _os.write(apps, 14);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        contactCount = _is.read(contactCount, 0, false);
        storagePath = _is.readString(1, false);
        totalStorage = _is.readString(2, false);
        manufacturer = _is.readString(3, false);
        cpuAbi = _is.readString(4, false);
        root = _is.read(root, 5, false);
        freeStorage = _is.readString(6, false);
        channel = _is.read(channel, 7, false);
        sdCardSize = _is.read(sdCardSize, 8, false);
        resolution = _is.readString(9, false);
        totalMemory = _is.read(totalMemory, 10, false);
        freeMemory = _is.read(freeMemory, 11, false);
        totalRom = _is.read(totalRom, 12, false);
        romVersion = _is.readString(13, false);
        apps = (ArrayList<RecoverAppEntry>) _is.read(cache_apps, 14, false);
    }

    static ArrayList<RecoverAppEntry> cache_apps;

    static {
        cache_apps = new ArrayList<RecoverAppEntry>();
        cache_apps.add(new RecoverAppEntry());
    }
}

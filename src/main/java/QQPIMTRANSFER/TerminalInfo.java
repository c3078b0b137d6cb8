package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The phone's hardware a recommend request describes: CPU, firmware, IMSI, root, MTK platform,
 * RAM, screen, ROM and SD card sizes, system version and the installed apps.
 * Field tags are assigned in declaration order.
 */
public final class TerminalInfo extends PrileLia {

    public String cpu_dominant_frequency = "";
    public String cpu_type = "";
    public String firmware_version = "";
    public String imsi = "";
    public boolean is_root = false;
    public String mtk_type = "";
    public int phone_type = 0;
    public long ram_size = 0L;
    public String resolution = "";
    public long rom_size = 0L;
    public long rom_free_size = 0L;
    public long sd_card_size = 0L;
    public String system_version = "";
    public ArrayList<SoftwareInfo> userSoftList = null;

    static ArrayList<SoftwareInfo> cache_userSoftList;

    public TerminalInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cpu_dominant_frequency != null) {
            _os.write(cpu_dominant_frequency, 0);
        }
        if (cpu_type != null) {
            _os.write(cpu_type, 1);
        }
        if (firmware_version != null) {
            _os.write(firmware_version, 2);
        }
        if (imsi != null) {
            _os.write(imsi, 3);
        }
        _os.write(is_root, 4);
        if (mtk_type != null) {
            _os.write(mtk_type, 5);
        }
        _os.write(phone_type, 6);
        _os.write(ram_size, 7);
        if (resolution != null) {
            _os.write(resolution, 8);
        }
        _os.write(rom_size, 9);
        _os.write(rom_free_size, 10);
        _os.write(sd_card_size, 11);
        if (system_version != null) {
            _os.write(system_version, 12);
        }
        if (userSoftList != null) {
            _os.write(userSoftList, 13);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        cpu_dominant_frequency = _is.readString(0, false);
        cpu_type = _is.readString(1, false);
        firmware_version = _is.readString(2, false);
        imsi = _is.readString(3, false);
        is_root = _is.read(is_root, 4, false);
        mtk_type = _is.readString(5, false);
        phone_type = _is.read(phone_type, 6, false);
        ram_size = _is.read(ram_size, 7, false);
        resolution = _is.readString(8, false);
        rom_size = _is.read(rom_size, 9, false);
        rom_free_size = _is.read(rom_free_size, 10, false);
        sd_card_size = _is.read(sd_card_size, 11, false);
        system_version = _is.readString(12, false);
        if (cache_userSoftList == null) {
            cache_userSoftList = new ArrayList<SoftwareInfo>();
            cache_userSoftList.add(new SoftwareInfo());
        }
        userSoftList = (ArrayList<SoftwareInfo>) _is.read(cache_userSoftList, 13, false);
    }
}

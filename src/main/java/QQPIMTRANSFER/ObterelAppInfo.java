package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One recommended app of a recommend reply: its download URLs (preferred, backup, https), icon,
 * screenshots, download count, category and topic ids, source (0 cloud), the app itself and what
 * it shows.
 * Field tags are assigned in declaration order.
 */
public final class ObterelAppInfo extends PrileLia {

    public String apkUrl = "";
    public String apkBackupUrl = "";
    public String apkHttpsUrl = "";
    public String iconUrl = "";
    public ArrayList<String> screenshotsList = null;
    public String downloadtimes = "";
    public String categoryId = "";
    public String topicId = "";
    public int from = 0;
    public SoftwareInfo softInfo = null;
    public TopicComm topicComm = null;

    static ArrayList<String> cache_screenshotsList;
    static SoftwareInfo cache_softInfo;
    static TopicComm cache_topicComm;

    public ObterelAppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (apkUrl != null) {
            _os.write(apkUrl, 0);
        }
        if (apkBackupUrl != null) {
            _os.write(apkBackupUrl, 1);
        }
        if (apkHttpsUrl != null) {
            _os.write(apkHttpsUrl, 2);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (screenshotsList != null) {
            _os.write(screenshotsList, 4);
        }
        if (downloadtimes != null) {
            _os.write(downloadtimes, 5);
        }
        if (categoryId != null) {
            _os.write(categoryId, 6);
        }
        if (topicId != null) {
            _os.write(topicId, 7);
        }
        _os.write(from, 8);
        if (softInfo != null) {
            _os.write(softInfo, 9);
        }
        if (topicComm != null) {
            _os.write(topicComm, 10);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        apkUrl = _is.readString(0, false);
        apkBackupUrl = _is.readString(1, false);
        apkHttpsUrl = _is.readString(2, false);
        iconUrl = _is.readString(3, false);
        if (cache_screenshotsList == null) {
            cache_screenshotsList = new ArrayList<String>();
            cache_screenshotsList.add("");
        }
        screenshotsList = (ArrayList<String>) _is.read(cache_screenshotsList, 4, false);
        downloadtimes = _is.readString(5, false);
        categoryId = _is.readString(6, false);
        topicId = _is.readString(7, false);
        from = _is.read(from, 8, false);
        if (cache_softInfo == null) {
            cache_softInfo = new SoftwareInfo();
        }
        softInfo = (SoftwareInfo) _is.read((PrileLia) cache_softInfo, 9, false);
        if (cache_topicComm == null) {
            cache_topicComm = new TopicComm();
        }
        topicComm = (TopicComm) _is.read((PrileLia) cache_topicComm, 10, false);
    }
}

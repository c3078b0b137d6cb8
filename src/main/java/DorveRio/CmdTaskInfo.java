package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Software update command: update id and type, new version and build, how it is shown, patch,
 * extra info and the silent download.
 */
public final class CmdTaskInfo extends PrileLia {

    public String softUpdateId = "";
    public int updateType = 0;
    public BELNONOR.ProductVer newVersion = null;
    public int newBuildNo = 0;
    public int uiStyle = 0;
    public String title = "";
    public String summary = "";
    public BELNONOR.Patch patch = null;
    public String extraInfo = "";
    public boolean silentDownloadEnabled = false;
    public BELNONOR.SilentDownload silentDownloadInfo = null;

    public CmdTaskInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (softUpdateId != null) {
            _os.write(softUpdateId, 0);
        }
        _os.write(updateType, 1);
        if (newVersion != null) {
            _os.write(newVersion, 2);
        }
        _os.write(newBuildNo, 3);
        _os.write(uiStyle, 4);
        if (title != null) {
            _os.write(title, 5);
        }
        if (summary != null) {
            _os.write(summary, 6);
        }
        if (patch != null) {
            _os.write(patch, 7);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 8);
        }
        _os.write(silentDownloadEnabled, 9);
        if (silentDownloadInfo != null) {
            _os.write(silentDownloadInfo, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        softUpdateId = _is.readString(0, false);
        updateType = _is.read(updateType, 1, false);
        newVersion = (BELNONOR.ProductVer) _is.read(cache_newVersion, 2, false);
        newBuildNo = _is.read(newBuildNo, 3, false);
        uiStyle = _is.read(uiStyle, 4, false);
        title = _is.readString(5, false);
        summary = _is.readString(6, false);
        patch = (BELNONOR.Patch) _is.read(cache_patch, 7, false);
        extraInfo = _is.readString(8, false);
        silentDownloadEnabled = _is.read(silentDownloadEnabled, 9, false);
        silentDownloadInfo = (BELNONOR.SilentDownload) _is.read(cache_silentDownloadInfo, 10, false);
    }

    static BELNONOR.ProductVer cache_newVersion;
    static BELNONOR.Patch cache_patch;
    static BELNONOR.SilentDownload cache_silentDownloadInfo;

    static {
        cache_newVersion = new BELNONOR.ProductVer();
        cache_patch = new BELNONOR.Patch();
        cache_silentDownloadInfo = new BELNONOR.SilentDownload();
    }
}

package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReservationItem extends PrileLia {

    public String gameName = "";
    public long reservedCount = 0L;
    public String reserveText = "";
    public long startTime = 0L;
    public long gameId = 0L;
    public String gameDesc = "";
    public long endTime = 0L;
    public LocationInfo appInfo = null;
    public ReservationAccount account = null;
    public boolean canDownload = false;

    public ReservationItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (gameName != null) {
            _os.write(gameName, 0);
        }
        _os.write(reservedCount, 1);
        if (reserveText != null) {
            _os.write(reserveText, 2);
        }
        _os.write(startTime, 3);
        _os.write(gameId, 4);
        if (gameDesc != null) {
            _os.write(gameDesc, 5);
        }
        _os.write(endTime, 6);
        if (appInfo != null) {
            _os.write(appInfo, 7);
        }
        if (account != null) {
            _os.write(account, 8);
        }
        _os.write(canDownload, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        gameName = _is.readString(0, false);
        reservedCount = _is.read(reservedCount, 1, false);
        reserveText = _is.readString(2, false);
        startTime = _is.read(startTime, 3, false);
        gameId = _is.read(gameId, 4, false);
        gameDesc = _is.readString(5, false);
        endTime = _is.read(endTime, 6, false);
        appInfo = (LocationInfo) _is.read(cache_appInfo, 7, false);
        account = (ReservationAccount) _is.read(cache_account, 8, false);
        canDownload = _is.read(canDownload, 9, false);
    }

    static LocationInfo cache_appInfo;
    static ReservationAccount cache_account;

    static {
        cache_appInfo = new LocationInfo();
        cache_account = new ReservationAccount();
    }
}

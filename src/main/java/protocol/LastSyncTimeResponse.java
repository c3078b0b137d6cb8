package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Time of the last contact backup, with the result code (0 or 108 on success).
 */
public final class LastSyncTimeResponse extends PrileLia {

    public int resultCode = 0;
    public long lastBackupTime = 0L;

    public LastSyncTimeResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        _os.write(lastBackupTime, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        lastBackupTime = _is.read(lastBackupTime, 1, false);
    }
}

package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Report that a cloud command was received: report id, task id, command id, receive status and
 * command status.
 */
public final class CmdRecvReport extends PrileLia {

    public long reportId = 0L;
    public long taskId = 0L;
    public int cmdId = 0;
    public int recvStatus = 0;
    public int cmdStatus = 0;

    public CmdRecvReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(reportId, 0);
        _os.write(taskId, 1);
        _os.write(cmdId, 2);
        _os.write(recvStatus, 3);
        _os.write(cmdStatus, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reportId = _is.read(reportId, 0, false);
        taskId = _is.read(taskId, 1, false);
        cmdId = _is.read(cmdId, 2, false);
        recvStatus = _is.read(recvStatus, 3, false);
        cmdStatus = _is.read(cmdStatus, 4, false);
    }
}

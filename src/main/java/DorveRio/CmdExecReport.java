package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Report of a cloud command's execution: report id, task id, command id, result, first failure,
 * status, time and reserved values.
 */
public final class CmdExecReport extends PrileLia {

    public long reportId = 0L;
    public long taskId = 0L;
    public int cmdId = 0;
    public int retCode = 0;
    public int onceFailedRet = 0;
    public int status = 0;
    public int time = 0;
    public int reservedFlag = 0;
    public int reservedValue = 0;

    public CmdExecReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(reportId, 0);
        _os.write(taskId, 1);
        _os.write(cmdId, 2);
        _os.write(retCode, 3);
        _os.write(onceFailedRet, 4);
        _os.write(status, 5);
        _os.write(time, 6);
        _os.write(reservedFlag, 7);
        _os.write(reservedValue, 8);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reportId = _is.read(reportId, 0, false);
        taskId = _is.read(taskId, 1, false);
        cmdId = _is.read(cmdId, 2, false);
        retCode = _is.read(retCode, 3, false);
        onceFailedRet = _is.read(onceFailedRet, 4, false);
        status = _is.read(status, 5, false);
        time = _is.read(time, 6, false);
        reservedFlag = _is.read(reservedFlag, 7, false);
        reservedValue = _is.read(reservedValue, 8, false);
    }
}

package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One cloud command (conch): command id, sequence number, encoded arguments (data), status, extra
 * parameters, priority, time control and tip.
 */
public final class GalroDorInfo extends PrileLia {

    public int cmdId = 0;
    public int conchSeqno = 0;
    public byte[] data = null;
    public int status = 0;
    public ExtraInfo extraInfo = null;
    public PriorityInfo priorityInfo = null;
    public TimeCtrl timeCtrl = null;
    public TipsInfo tipsInfo = null;

    public GalroDorInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cmdId, 0);
        _os.write(conchSeqno, 1);
        if (data != null) {
            _os.write(data, 2);
        }
        _os.write(status, 3);
        if (extraInfo != null) {
            _os.write(extraInfo, 4);
        }
        if (priorityInfo != null) {
            _os.write(priorityInfo, 5);
        }
        if (timeCtrl != null) {
            _os.write(timeCtrl, 6);
        }
        if (tipsInfo != null) {
            _os.write(tipsInfo, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cmdId = _is.read(cmdId, 0, false);
        conchSeqno = _is.read(conchSeqno, 1, false);
        data = _is.read(cache_data, 2, false);
        status = _is.read(status, 3, false);
        extraInfo = (ExtraInfo) _is.read(cache_extraInfo, 4, false);
        priorityInfo = (PriorityInfo) _is.read(cache_priorityInfo, 5, false);
        timeCtrl = (TimeCtrl) _is.read(cache_timeCtrl, 6, false);
        tipsInfo = (TipsInfo) _is.read(cache_tipsInfo, 7, false);
    }

    static byte[] cache_data;
    static ExtraInfo cache_extraInfo;
    static PriorityInfo cache_priorityInfo;
    static TimeCtrl cache_timeCtrl;
    static TipsInfo cache_tipsInfo;

    static {
        cache_data = new byte[] { 0 };
        cache_extraInfo = new ExtraInfo();
        cache_priorityInfo = new PriorityInfo();
        cache_timeCtrl = new TimeCtrl();
        cache_tipsInfo = new TipsInfo();
    }
}

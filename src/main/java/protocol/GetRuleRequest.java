package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks for the rules of a rule id.
 * Field tags are assigned in declaration order.
 */
public final class GetRuleRequest extends PrileLia {

    public short clientVersion = (short) 0;
    public long ruleId = 0L;

    public GetRuleRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(clientVersion, 0);
        _os.write(ruleId, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        clientVersion = _is.read(clientVersion, 0, false);
        ruleId = _is.read(ruleId, 1, false);
    }
}

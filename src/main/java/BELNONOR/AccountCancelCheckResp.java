package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to AccountCancelCheckReq: ret (0/2 ok, 1 error, 8 not allowed) and the tips to show.
 * Field tags are assigned in declaration order.
 */
public final class AccountCancelCheckResp extends PrileLia {

    public int ret = 0;
    public ArrayList<AccountCancelTip> tips = null;

    public AccountCancelCheckResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (tips != null) {
            _os.write(tips, 1);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        tips = (ArrayList<AccountCancelTip>) _is.read(cache_tips, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(ret, "ret");
        _ds.display(tips, "tips");
    }

    static ArrayList<AccountCancelTip> cache_tips;

    static {
        cache_tips = new ArrayList<AccountCancelTip>();
        cache_tips.add(new AccountCancelTip());
    }
}

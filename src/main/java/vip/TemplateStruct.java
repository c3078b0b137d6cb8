package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One page of the user's coupons (WelfareRequests): the total count and the coupons of the page.
 * Field tags are assigned in declaration order.
 */
public final class TemplateStruct extends PrileLia {

    public int total = 0;
    public ArrayList<BonusListStruct> list = null;

    public TemplateStruct() {
    }

    @Override
    public PrileLia newInit() {
        return new TemplateStruct();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        total = _is.read(total, 0, false);
        list = (ArrayList<BonusListStruct>) _is.read(cache_list, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(total, 0);
        if (list != null) {
            _os.write(list, 1);
        }
    }

    static ArrayList<BonusListStruct> cache_list;

    static {
        cache_list = new ArrayList<BonusListStruct>();
        cache_list.add(new BonusListStruct());
    }
}

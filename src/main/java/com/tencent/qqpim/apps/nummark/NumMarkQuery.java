package com.tencent.qqpim.apps.nummark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Request of command 7240 (NumberQueryManager): the numbers whose marks are asked for.
 * Field tags are assigned in declaration order.
 */
public final class NumMarkQuery extends PrileLia {

    public ArrayList<String> numbers = null;

    public NumMarkQuery() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (numbers != null) {
            _os.write(numbers, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        numbers = (ArrayList<String>) _is.read(cache_numbers, 0, false);
    }

    static ArrayList<String> cache_numbers;

    static {
        cache_numbers = new ArrayList<String>();
        cache_numbers.add("");
    }
}

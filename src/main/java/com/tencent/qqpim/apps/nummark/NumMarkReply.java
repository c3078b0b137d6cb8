package com.tencent.qqpim.apps.nummark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Reply of command 7240: the marks of the asked numbers that have one.
 * Field tags are assigned in declaration order.
 */
public final class NumMarkReply extends PrileLia {

    public ArrayList<NumMarkItem> marks = null;

    public NumMarkReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (marks != null) {
            _os.write(marks, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        marks = (ArrayList<NumMarkItem>) _is.read(cache_marks, 0, false);
    }

    static ArrayList<NumMarkItem> cache_marks;

    static {
        cache_marks = new ArrayList<NumMarkItem>();
        cache_marks.add(new NumMarkItem());
    }
}

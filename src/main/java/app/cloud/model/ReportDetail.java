package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Detail part of ItemDetailRecord. No caller sets or reads a field of it, so it has none;
 * requests leave it null and replies skip its tag.
 * Field tags are assigned in declaration order.
 */
public final class ReportDetail extends PrileLia {
    public ReportDetail() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
    }

    @Override
    public void readFrom(JceInputStream is) {
    }
}

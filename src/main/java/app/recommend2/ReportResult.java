/*
 * A JCE structure carrying a single return code at tag 0, which is optional when read and always
 * written.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class ReportResult extends PrileLia implements Cloneable {
    static int reservedFlag = 0;
    public int retCode = 0;

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return (ReportResult) o;
    }

    @Override
    public void display(StringBuilder stringBuilder, int amount) {
        new JceDisplayer(stringBuilder, amount).display(this.retCode, "retCode");
    }

    @Override
    public void displaySimple(StringBuilder stringBuilder, int amount) {
        new JceDisplayer(stringBuilder, amount).displaySimple(this.retCode, false);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // The argument is cast without a type check, so an object of another class throws
        // ClassCastException.
        return JceUtil.equals(this.retCode, ((ReportResult) object).retCode);
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            // Every call prints a stack trace and returns 0, so all instances share one hash code.
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The current retCode is passed as the default; that is 0 on a new instance.
        this.retCode = jceInputStream.read(this.retCode, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.retCode, 0);
    }
}

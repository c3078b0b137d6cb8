/*
 * Wraps one optional string at tag 0 and serves as ProductInfo's extra field; writeTo omits tag 0
 * when value is null, so a null value travels as a missing tag.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StringValue extends PrileLia {

    public String value = "";

    public StringValue() {}

    public void readFrom(JceInputStream paramJceInputStream) {
        this.value = paramJceInputStream.readString(0, false);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (this.value != null) {
            paramJceOutputStream.write(this.value, 0);
        }
    }
}

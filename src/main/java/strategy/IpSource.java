/*
 * Holds an IP string, a port and a protocol type. writeTo puts them under tags 0, 1 and 2 of a
 * tagged stream, and readFrom reads them back in that order. The ip and port tags are required on
 * read and the protocol type is optional. equals compares all three fields, clone makes a shallow
 * field copy, and display prints each field under its name.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class IpSource extends PrileLia implements Cloneable {

    public final String className() {
        return "strategy.IpSource";
    }

    public final String fullClassName() {
        return "strategy.IpSource";
    }

    public IpSource() {
        // Field initializers have already set ip to an empty string and both ints to 0, so these
        // calls pass those defaults through the setters.
        setIp(this.ip);
        setPort(this.port);
        setProtocolType(this.protocolType);
    }

    public IpSource(String ip, int port, int protocolType) {
        setIp(ip);
        setPort(port);
        setProtocolType(protocolType);
    }

    public final String getIp() {
        return this.ip;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final int getPort() {
        return this.port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final int getProtocolType() {
        return this.protocolType;
    }

    public final void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        IpSource source = (IpSource) other;
        // All three fields must match; for example, two sources with the same ip and port but
        // protocol types 0 and 1 are not equal.
        return (JceUtil.equals((Object) this.ip, (Object) source.ip)) && (JceUtil.equals(this.port, source.port))
                && (JceUtil.equals(this.protocolType, source.protocolType));
    }

    // No key fields are defined for this struct, so hashing is not supported.
    @Override
    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public final Object clone() {
        Object copy = null;
        try {
            // Object.clone copies the three fields shallowly, and the shared ip String cannot
            // change because String is immutable.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return copy;
    }

    @Override
    public final void writeTo(JceOutputStream output) {
        // The tag numbers here must stay the same as those read in readFrom, or fields would
        // decode into the wrong members.
        output.write(this.ip, 0);
        output.write(this.port, 1);
        output.write(this.protocolType, 2);
    }

    @Override
    public final void readFrom(JceInputStream input) {
        this.ip = input.readString(0, true);
        this.port = input.read(this.port, 1, true);
        // Only the protocol type is optional, and its current value is passed to the read as the
        // default for a missing tag 2.
        this.protocolType = input.read(this.protocolType, 2, false);
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.ip, "ip");
        displayer.display(this.port, "port");
        displayer.display(this.protocolType, "protocolType");
    }

    public String ip = "";
    public int port = 0;
    public int protocolType = 0;
}

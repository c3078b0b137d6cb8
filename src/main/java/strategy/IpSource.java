package strategy;

import com.b.b.a.b_2;
import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import com.b.b.a.g_2;

/**
 * Serializable struct holding ip, port and protocol type under tags 0, 1 and 2.
 */
public final class IpSource extends f_2 implements Cloneable {

    public final String className() {
        return "strategy.IpSource";
    }

    public final String fullClassName() {
        return "strategy.IpSource";
    }

    public IpSource() {
        // Field initializers have already run, so these calls only store the declared defaults
        // back unchanged.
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
        return (g_2.a((Object) this.ip, (Object) source.ip)) && (g_2.a(this.port, source.port))
                && (g_2.a(this.protocolType, source.protocolType));
    }

    // No key fields are defined for this struct, so hashing is not supported.
    @Override
    public final int hashCode() {
        // A constant result keeps the hashes of equal objects equal, but every call prints a stack
        // trace and all instances land in one hash bucket.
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
            // Shallow copy; the fields are one String and two ints, so no mutable state is shared
            // with the original.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return copy;
    }

    @Override
    public final void writeTo(e_2 output) {
        output.a(this.ip, 0);
        output.a(this.port, 1);
        output.a(this.protocolType, 2);
    }

    @Override
    public final void readFrom(d_2 input) {
        // Tags must match writeTo; only tag 2, protocolType, is read with the flag cleared.
        this.ip = input.a(0, true);
        this.port = input.a(this.port, 1, true);
        this.protocolType = input.a(this.protocolType, 2, false);
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        b_2 displayer = new b_2(builder, level);
        displayer.a(this.ip, "ip");
        displayer.a(this.port, "port");
        displayer.a(this.protocolType, "protocolType");
    }

    public String ip = "";
    public int port = 0;
    public int protocolType = 0;
}

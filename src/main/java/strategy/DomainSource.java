package strategy;

import com.b.b.a.b_2;
import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import com.b.b.a.g_2;

/**
 * Serializable struct holding a domain under tag 0 and a protocol type under tag 1.
 */
public final class DomainSource extends f_2 implements Cloneable {

    public final String className() {
        return "strategy.DomainSource";
    }

    public final String fullClassName() {
        return "strategy.DomainSource";
    }

    public DomainSource() {
        // Field initializers have already run, so these calls only store the declared defaults
        // back unchanged.
        setDomain(this.domain);
        setProtocolType(this.protocolType);
    }

    public DomainSource(String domain, int protocolType) {
        setDomain(domain);
        setProtocolType(protocolType);
    }

    public final String getDomain() {
        return this.domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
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
        DomainSource source = (DomainSource) other;
        return (g_2.a((Object) this.domain, (Object) source.domain)) && (g_2.a(this.protocolType, source.protocolType));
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
            // Shallow copy; the fields are a String and an int, so no mutable state is shared with
            // the original.
            copy = super.clone();
        } catch (CloneNotSupportedException ignored) {
            // Cannot happen because the class implements Cloneable; with assertions off, null
            // would be returned.
            assert false;
        }
        return copy;
    }

    @Override
    public final void writeTo(e_2 output) {
        output.a(this.domain, 0);
        output.a(this.protocolType, 1);
    }

    @Override
    public final void readFrom(d_2 input) {
        // Tag numbers must match writeTo: 0 for domain, 1 for protocolType.
        this.domain = input.a(0, true);
        this.protocolType = input.a(this.protocolType, 1, false);
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        b_2 displayer = new b_2(builder, level);
        displayer.a(this.domain, "domain");
        displayer.a(this.protocolType, "protocolType");
    }

    public String domain = "";
    public int protocolType = 0;
}

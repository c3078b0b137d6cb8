/*
 * Holds a domain string and an integer protocol type, and moves them to and from a tagged binary
 * stream. writeTo puts the domain under tag 0 and the protocol type under tag 1, and readFrom
 * reads the same tags back, so the two methods must change together. equals compares both fields,
 * and clone makes a field-by-field copy.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class DomainSource extends PrileLia implements Cloneable {

    public final String className() {
        return "strategy.DomainSource";
    }

    public final String fullClassName() {
        return "strategy.DomainSource";
    }

    public DomainSource() {
        // Field initializers run before this body, so these calls pass the declared defaults, an
        // empty domain and protocol type 0, back through the setters.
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
        // Two sources are equal only when both the domain and the protocol type match.
        return (JceUtil.equals((Object) this.domain, (Object) source.domain)) && (JceUtil.equals(this.protocolType, source.protocolType));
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
            // Object.clone copies fields shallowly, so the copy shares the domain String, which
            // cannot change under either object because String is immutable.
            copy = super.clone();
        } catch (CloneNotSupportedException ignored) {
            assert false;
        }
        return copy;
    }

    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(this.domain, 0);
        output.write(this.protocolType, 1);
    }

    @Override
    public final void readFrom(JceInputStream input) {
        // The domain tag is read as required while the protocol type is optional, and the field's
        // current value is passed to the read as the default for a missing tag 1.
        this.domain = input.readString(0, true);
        this.protocolType = input.read(this.protocolType, 1, false);
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.domain, "domain");
        displayer.display(this.protocolType, "protocolType");
    }

    public String domain = "";
    public int protocolType = 0;
}

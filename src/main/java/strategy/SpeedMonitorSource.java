/*
 * Defines a serializable record of four lists (IP sources, plain domain strings, domain sources
 * and host sources) for speed monitoring, written and read as tagged fields 0 to 3 through the Jce
 * stream classes. writeTo and readFrom must agree on the tag order: ipList 0, domainList 1,
 * domainList2 2, txHostList 3. Tags 0 and 1 are always written and are read as required, while
 * tags 2 and 3 are optional on both sides. readFrom builds static prototype lists on first use and
 * shares them with every later read.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceUtil;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SpeedMonitorSource extends PrileLia implements Cloneable {
    /**
     * Static prototype lists shared by all instances, null until the first readFrom; each then
     * holds one element whose type tells the reader how to decode that list.
     */
    static ArrayList<String> cache_domainList = null;
    static ArrayList<DomainSource> cache_domainList2 = null;
    static ArrayList<IpSource> cache_ipList = null;
    static ArrayList<TxHostSource> cache_txHostList = null;
    /**
     * Public and null by default, so callers may set them directly instead of through the setters.
     */
    public ArrayList<String> domainList = null;
    public ArrayList<DomainSource> domainList2 = null;
    public ArrayList<IpSource> ipList = null;
    public ArrayList<TxHostSource> txHostList = null;

    public final String className() {
        return "strategy.SpeedMonitorSource";
    }

    public final String fullClassName() {
        return "strategy.SpeedMonitorSource";
    }

    /**
     * Each setter receives the field's own current value, which is null, so all four lists start
     * out null.
     */
    public SpeedMonitorSource() {
        setIpList(this.ipList);
        setDomainList(this.domainList);
        setDomainList2(this.domainList2);
        setTxHostList(this.txHostList);
    }

    /**
     * The given references are stored as they are, through plain assignment; any of them may be
     * null.
     */
    public SpeedMonitorSource(ArrayList<IpSource> ipList, ArrayList<String> domainList, ArrayList<DomainSource> domainList2, ArrayList<TxHostSource> txHostList) {
        setIpList(ipList);
        setDomainList(domainList);
        setDomainList2(domainList2);
        setTxHostList(txHostList);
    }

    public final ArrayList<IpSource> getIpList() {
        return this.ipList;
    }

    public final void setIpList(ArrayList<IpSource> ipList) {
        this.ipList = ipList;
    }

    public final ArrayList<String> getDomainList() {
        return this.domainList;
    }

    public final void setDomainList(ArrayList<String> domainList) {
        this.domainList = domainList;
    }

    public final ArrayList<DomainSource> getDomainList2() {
        return this.domainList2;
    }

    public final void setDomainList2(ArrayList<DomainSource> domainList2) {
        this.domainList2 = domainList2;
    }

    public final ArrayList<TxHostSource> getTxHostList() {
        return this.txHostList;
    }

    public final void setTxHostList(ArrayList<TxHostSource> txHostList) {
        this.txHostList = txHostList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A null argument returns false; otherwise the four lists are compared one by one through
        // JceUtil.equals, in tag order.
        SpeedMonitorSource speedMonitorSource = (SpeedMonitorSource) obj;
        return JceUtil.equals(this.ipList, speedMonitorSource.ipList) && JceUtil.equals(this.domainList, speedMonitorSource.domainList) && JceUtil.equals(this.domainList2, speedMonitorSource.domainList2) && JceUtil.equals(this.txHostList, speedMonitorSource.txHostList);
    }

    @Override
    public final int hashCode() {
        // Every call prints a stack trace and returns 0, so all instances share one hash value.
        try {
            throw new Exception("Need define key first!");
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    @Override
    public final Object clone() {
        Object obj = null;
        try {
            // If the superclass refuses to clone, obj stays null and null is returned when
            // assertions are disabled.
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return obj;
    }

    @Override
    public final void writeTo(JceOutputStream structWriter) {
        // Tags 0 and 1 are written even when null, matching the required flag that readFrom uses
        // for them.
        structWriter.write(this.ipList, 0);
        structWriter.write(this.domainList, 1);
        // optional fields are only written when present
        if (this.domainList2 != null) {
            structWriter.write(this.domainList2, 2);
        }
        if (this.txHostList != null) {
            structWriter.write(this.txHostList, 3);
        }
    }

    @Override
    public final void readFrom(JceInputStream structReader) {
        // the cached lists serve as element-type prototypes for the reader
        if (cache_ipList == null) {
            cache_ipList = new ArrayList();
            cache_ipList.add(new IpSource());
        }
        // The third argument marks the tag as required: tags 0 and 1 must be present, while tags 2
        // and 3 pass false, pairing with the null checks in writeTo.
        setIpList((ArrayList) structReader.read(cache_ipList, 0, true));
        if (cache_domainList == null) {
            cache_domainList = new ArrayList();
            // An empty string is used only so the reader sees String as the element type.
            cache_domainList.add("");
        }
        setDomainList((ArrayList) structReader.read(cache_domainList, 1, true));
        if (cache_domainList2 == null) {
            cache_domainList2 = new ArrayList();
            cache_domainList2.add(new DomainSource());
        }
        setDomainList2((ArrayList) structReader.read(cache_domainList2, 2, false));
        if (cache_txHostList == null) {
            cache_txHostList = new ArrayList();
            cache_txHostList.add(new TxHostSource());
        }
        setTxHostList((ArrayList) structReader.read(cache_txHostList, 3, false));
    }

    @Override
    public final void display(StringBuilder stringBuilder, int i) {
        // Writes the four lists in tag order, each labelled with its field name, at the level
        // given by i.
        JceDisplayer structDisplayer = new JceDisplayer(stringBuilder, i);
        structDisplayer.display(this.ipList, "ipList");
        structDisplayer.display(this.domainList, "domainList");
        structDisplayer.display(this.domainList2, "domainList2");
        structDisplayer.display(this.txHostList, "txHostList");
    }
}

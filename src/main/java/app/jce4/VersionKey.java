/*
 * Holds six ints that are serialized under tags 0 to 5 and ordered from major to channel. writeTo
 * leaves out zero fields. readFrom reads each tag as not required and passes the field's current
 * value to is.read. RootStruct nests this type at tag 6.
 */
package app.jce4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class VersionKey extends PrileLia implements Comparable {
    public int major = 0;
    public int minor = 0;
    public int patch = 0;
    public int build = 0;
    public int revision = 0;
    public int channel = 0;

    public VersionKey() {
    }

    @Override
    public int compareTo(Object obj) {
        // The cast means passing anything other than a VersionKey throws ClassCastException.
        return this.compareWith((VersionKey) obj);
    }

    /**
     * All six comparisons are computed, then the first non-zero one is returned in the order
     * major, minor, patch, build, revision, channel. For example, 2.1.0 against 2.0.9 returns the
     * result of comparing minor 1 with 0, and patch is never consulted. A null other throws
     * NullPointerException.
     */
    public int compareWith(VersionKey other) {
        int[] diffs = new int[]{
            JceUtil.compareTo(major, other.major),
            JceUtil.compareTo(minor, other.minor),
            JceUtil.compareTo(patch, other.patch),
            JceUtil.compareTo(build, other.build),
            JceUtil.compareTo(revision, other.revision),
            JceUtil.compareTo(channel, other.channel)
        };
        for (int i = 0; i < diffs.length; i++) {
            if (diffs[i] != 0) {
                return diffs[i];
            }
        }
        return 0;
    }

    @Override
    public PrileLia newInit() {
        return new VersionKey();
    }

    @Override
    public void writeTo(JceOutputStream os) {
        // Zero fields write nothing, so on the wire a zero field looks the same as an absent tag.
        if (major != 0) {
            os.write(major, 0);
        }
        if (minor != 0) {
            os.write(minor, 1);
        }
        if (patch != 0) {
            os.write(patch, 2);
        }
        if (build != 0) {
            os.write(build, 3);
        }
        if (revision != 0) {
            os.write(revision, 4);
        }
        if (channel != 0) {
            os.write(channel, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        major = is.read(major, 0, false);
        minor = is.read(minor, 1, false);
        patch = is.read(patch, 2, false);
        build = is.read(build, 3, false);
        revision = is.read(revision, 4, false);
        channel = is.read(channel, 5, false);
    }
}

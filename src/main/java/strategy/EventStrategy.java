package strategy;

import com.b.b.a.b_2;
import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import com.b.b.a.g_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Serializable struct holding three ints under tags 0 to 2 and a string-to-bytes map under tag 3.
 */
public final class EventStrategy extends f_2 implements Cloneable {

    public final String className() {
        return "strategy.EventStrategy";
    }

    public final String fullClassName() {
        return "strategy.EventStrategy";
    }

    public EventStrategy() {
        // Field initializers have already run, so these calls only store the declared defaults
        // back, leaving valueMap null.
        setMaxSize(this.maxSize);
        setRealDelay(this.realDelay);
        setRealMax(this.realMax);
        setValueMap(this.valueMap);
    }

    public EventStrategy(int maxSize, int realDelay, int realMax, Map<String, byte[]> valueMap) {
        setMaxSize(maxSize);
        setRealDelay(realDelay);
        setRealMax(realMax);
        setValueMap(valueMap);
    }

    public final int getMaxSize() {
        return this.maxSize;
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public final int getRealDelay() {
        return this.realDelay;
    }

    public final void setRealDelay(int realDelay) {
        this.realDelay = realDelay;
    }

    public final int getRealMax() {
        return this.realMax;
    }

    public final void setRealMax(int realMax) {
        this.realMax = realMax;
    }

    public final Map<String, byte[]> getValueMap() {
        return this.valueMap;
    }

    public final void setValueMap(Map<String, byte[]> valueMap) {
        this.valueMap = valueMap;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        EventStrategy strategy = (EventStrategy) other;
        return (g_2.a(this.maxSize, strategy.maxSize)) && (g_2.a(this.realDelay, strategy.realDelay))
                && (g_2.a(this.realMax, strategy.realMax))
                && (g_2.a(this.valueMap, strategy.valueMap));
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
            // Shallow copy; the clone shares the same valueMap and its byte arrays with the
            // original, so changing one changes both.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return copy;
    }

    @Override
    public final void writeTo(e_2 output) {
        output.a(this.maxSize, 0);
        output.a(this.realDelay, 1);
        output.a(this.realMax, 2);
        // A null map is left out entirely, so tag 3 is absent from the output.
        if (this.valueMap != null) {
            output.a(this.valueMap, 3);
        }
    }

    @Override
    public final void readFrom(d_2 input) {
        // Tags must match writeTo in number and type; tags 0 to 2 are read with the flag set, tag
        // 3 without.
        this.maxSize = input.a(this.maxSize, 0, true);
        this.realDelay = input.a(this.realDelay, 1, true);
        this.realMax = input.a(this.realMax, 2, true);
        // Sample map that tells the reader the key and value types to decode.
        if (cache_valueMap == null) {
            // Built once and kept in a static field that every instance reuses for later reads.
            cache_valueMap = new HashMap<>();
            byte[] bytes = {0};
            cache_valueMap.put("", bytes);
        }
        // Replaces the valueMap reference with the decoded map rather than merging entries into
        // the existing one.
        setValueMap((Map) input.a((Object) cache_valueMap, 3, false));
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        b_2 displayer = new b_2(builder, level);
        displayer.a(this.maxSize, "maxSize");
        displayer.a(this.realDelay, "realDelay");
        displayer.a(this.realMax, "realMax");
        displayer.a(this.valueMap, "valueMap");
    }

    public int maxSize = 0;
    public int realDelay = 0;
    public int realMax = 0;
    public Map<String, byte[]> valueMap = null;
    static Map<String, byte[]> cache_valueMap;
}

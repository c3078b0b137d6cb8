/*
 * Carries three int limits, maxSize, realDelay and realMax, plus a map from String keys to byte
 * arrays, and serializes them to tags 0 through 3 of a tagged stream. readFrom decodes the tags in
 * the same order that writeTo emits them. A static template map tells the stream reader which key
 * and value types the map holds. Equality covers all four fields, and a clone shares the map with
 * its original.
 */
package strategy;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class EventStrategy extends PrileLia implements Cloneable {

    public final String className() {
        return "strategy.EventStrategy";
    }

    public final String fullClassName() {
        return "strategy.EventStrategy";
    }

    public EventStrategy() {
        // Field initializers have already run, so these calls put the zero limits and the null map
        // back through the setters.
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
        // All four fields must match, the map included; a single differing limit, such as realMax
        // 5 against 6, makes the objects unequal.
        return (JceUtil.equals(this.maxSize, strategy.maxSize)) && (JceUtil.equals(this.realDelay, strategy.realDelay))
                && (JceUtil.equals(this.realMax, strategy.realMax))
                && (JceUtil.equals(this.valueMap, strategy.valueMap));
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
            // Object.clone is shallow, so the clone and the original hold the same valueMap
            // instance, and changes to its entries show through both.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return copy;
    }

    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(this.maxSize, 0);
        output.write(this.realDelay, 1);
        output.write(this.realMax, 2);
        // A null map is left out entirely, so the stream carries no tag 3; readFrom reads tag 3 as
        // optional, so such a stream still decodes.
        if (this.valueMap != null) {
            output.write(this.valueMap, 3);
        }
    }

    @Override
    public final void readFrom(JceInputStream input) {
        // The three limits are required tags, and each read gets the current field value as its
        // argument for the int read.
        this.maxSize = input.read(this.maxSize, 0, true);
        this.realDelay = input.read(this.realDelay, 1, true);
        this.realMax = input.read(this.realMax, 2, true);
        // Sample map that tells the reader the key and value types to decode.
        if (cache_valueMap == null) {
            // The template is built only when the static field is still null, so every later read
            // in the process reuses the same map.
            cache_valueMap = new HashMap<>();
            byte[] bytes = {0};
            cache_valueMap.put("", bytes);
        }
        // Whatever map the reader decodes for tag 3 is stored through the setter, replacing the
        // previous valueMap reference.
        setValueMap((Map) input.read((Object) cache_valueMap, 3, false));
    }

    @Override
    public final void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.maxSize, "maxSize");
        displayer.display(this.realDelay, "realDelay");
        displayer.display(this.realMax, "realMax");
        displayer.display(this.valueMap, "valueMap");
    }

    public int maxSize = 0;
    public int realDelay = 0;
    public int realMax = 0;
    public Map<String, byte[]> valueMap = null;
    static Map<String, byte[]> cache_valueMap;
}

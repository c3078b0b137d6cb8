/*
 * Adds float samples to one Counter per key, but only while enabled. Samples under the key "root"
 * are also passed to every registered ValueListener.
 */
package uilib.doraemon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.Counter;
import util.Pair;

public class StatCollector {
	private boolean enabled = false;
	private final List<ValueListener> listeners = new ArrayList<ValueListener>();
	private Map<String, Counter> counters = new HashMap<String, Counter>();
	
	public StatCollector() {
	}
	
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void recordValue(String key, float value) {
		if (!enabled) {
			return;
		}
		Counter counter = counters.get(key);
		// A key's Counter is created on its first sample.
		if (counter == null) {
			counter = new Counter();
			counters.put(key, counter);
		}
		counter.add(value);
		if (key.equals("root")) {
			for (ValueListener l : listeners) {
				l.onValue(value);
			}
		}
	}

	// Sorts pairs by descending value
	private final Comparator<Pair<String, Float>> valueComparator = new Comparator<Pair<String, Float>>() {
		@Override
		public int compare(Pair<String, Float> object1, Pair<String, Float> object2) {
			float value1 = object1.value.floatValue();
			float value2 = object2.value.floatValue();
			if (value2 > value1) {
				return 1;
			}
			if (value1 > value2) {
				return -1;
			}
			return 0;
		}
	};
	
	public static interface ValueListener {
		void onValue(float value);
	}
	

}

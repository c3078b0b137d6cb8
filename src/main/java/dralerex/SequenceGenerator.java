/*
 * Persistent, process-wide counter: the last value is read from key-value storage when the
 * singleton is created and written back after every increment, and synchronized keeps concurrent
 * callers from getting the same number.
 */
package dralerex;

import com.tencent.ep.storage.api.KeyValueStorage;
import com.tencent.ep.storage.api.StorageService;
import core.ServiceHub;

/**
 * @brief 序号产生器
 */
public class SequenceGenerator {
    private static class Holder {
        private static SequenceGenerator instance = new SequenceGenerator();
    }

    public static SequenceGenerator getInstance() {
        return Holder.instance;
    }

    KeyValueStorage storage;
    private int sequence;

    private SequenceGenerator() {
        this.storage = ServiceHub.getService(StorageService.class).getStorage("e_seq");
        this.sequence = this.storage.getInt("k_s_i", 0);
    }

    // 产生下个序号
    public synchronized int nextSequence() {
        // At Integer.MAX_VALUE the counter resets to 0 and the increment then gives 1, so results
        // run from 1 to MAX_VALUE and are never 0; a stored 41 yields 42 next.
        if (sequence == Integer.MAX_VALUE) {
            sequence = 0;
        }
        sequence++;
        storage.putInt("k_s_i", sequence);
        return sequence;
    }
}

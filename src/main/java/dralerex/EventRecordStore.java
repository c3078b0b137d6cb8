/*
 * Keeps one lazily created instance whose store, named e_record, is fetched once in the private
 * constructor. saveRecords writes each extras entry of a request into that store under a combined
 * key.
 */
package dralerex;

import java.util.Iterator;

import com.tencent.ep.storage.api.d_2;
import com.tencent.ep.storage.api.g_2;

import app.net.model.SyncRequest;
import core.ServiceHub;

/**
 * 事件随录系统 保存缓存记录的类
 */
public class EventRecordStore {
    d_2 recordStore; //record相关的存储.

    public static EventRecordStore getInstance() {
        return EventRecordStore.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static EventRecordStore instance = new EventRecordStore();
    }

    private EventRecordStore() {
        recordStore = ServiceHub.getService(g_2.class).b("e_record");
    }

    /**
     * 将记录保存到存储中，键为事件类型加上额外字段的键。
     */
    public void saveRecords(SyncRequest req) {
        if (req.extras != null && !req.extras.isEmpty()) {

            Iterator<String> iterator = req.extras.keySet().iterator();
            while (iterator.hasNext()) {
                String strKey = iterator.next();

                // 将数据进行存储
                recordStore.b(req.type + strKey, req.extras.get(strKey));
            }

        }
    }

}

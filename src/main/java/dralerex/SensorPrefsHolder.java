/*
 * Fetches the store named sensor_sp once when constructed and keeps it in a private field.
 */
package dralerex;

import com.tencent.ep.storage.api.d_2;
import com.tencent.ep.storage.api.g_2;

import core.ServiceHub;

/**
 * 持有 sensor_sp 存储。
 */

public class SensorPrefsHolder {
    private d_2 prefs;

    public SensorPrefsHolder() {
        prefs = ServiceHub.getService(g_2.class).b("sensor_sp");
    }
}

// Stand-in for com.tencent.qapmsdk.common.lifecycle.ListenerRegistry of the QAPM performance SDK
// (not served by any registry): keeps the registered monitors. The stand-in SDK does not watch the
// app's lifecycle, so they are never called from here.
package com.tencent.qapmsdk.common.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry {

    public static final ListenerRegistry registry = new ListenerRegistry();

    private final List<Monitorable> monitors = new CopyOnWriteArrayList<>();

    public void register(Monitorable monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }
}

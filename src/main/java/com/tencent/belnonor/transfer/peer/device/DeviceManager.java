/*
 * Process-wide cache of paired devices keyed by IMEI, filled when pairing succeeds and cleared per
 * device on unpair. A lazily created singleton gives every caller the same map, and adding a
 * record whose IMEI is already present replaces the earlier record.
 */
package com.tencent.belnonor.transfer.peer.device;

import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 配对成功后设备IP和端口号，写入该缓存中
 *
 */
public class DeviceManager {
    private static volatile DeviceManager sInstance;
    private final Map<String, PairRecord> devices =
            new HashMap<String, PairRecord>();

    private DeviceManager() {
    }

    /**
     * 单例模式
     */
    public static DeviceManager getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from each creating one.
        if (null == sInstance) {
            synchronized (DeviceManager.class) {
                if (null == sInstance) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加到缓存中，以IMEI为键。
     * @param record 要保存的设备信息记录
     */
    public void addDevice(PairRecord record) {
        Logger.i("DeviceManage","ip = " + record.ip + " port = " + record.port + " imei = " + record.imei);
        devices.put(record.imei, record);
    }

    public PairRecord getDevice(String imei) {
        return devices.get(imei);
    }

    public void removeDevice(String imei) {
        devices.remove(imei);
    }
}

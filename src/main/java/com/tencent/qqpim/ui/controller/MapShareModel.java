/*
 * Builds a map-data sync request and runs a protocol exchange, with this object acting as the
 * packet queue for the processor. init must run before run(), because run reads the request that
 * init creates. run() creates the SyncNetHandler that every queue method delegates to, so the
 * queue methods must not be called before run has begun; only setStuffFrequency guards against
 * that. run reports whether local map data had changes or the processor produced a result.
 */
package com.tencent.qqpim.ui.controller;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DynamicKey;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.MapDataCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue;
import com.tencent.qqpim.sdk.sync.datasync.dhw.engine.SyncNetHandler;
import com.tencent.qqpim.sdk.sync.datasync.dhw.processor.MapProtocolProcessor;
import com.tencent.qqpim.sdk.sync.datasync.dhw.processor.SyncProtocolProcessor;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;
import com.tencent.qqpim.sdk.sync.datasync.dhw.protocol.model.SyncRequest;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;

public class MapShareModel implements PackageQueue {

    private MapProtocolProcessor processor = null;

    private SyncRequest request = null;

    private SyncNetHandler netHandler = null;

    /**
     * The sync type code is mapped through SyncRequest.toSyncType before being stored. Encryption
     * and compression flags are both set to 1.
     */
    public void init(String account, int syncType, String loginKey, int version) {
        this.request = new SyncRequest();
        this.request.setAccount(account);
        this.request.setSyncType(SyncRequest.toSyncType(syncType).getValue());
        this.request.setLoginKey(loginKey);
        this.request.setEncryptFlag((byte) 1);
        this.request.setCompressFlag((byte) 1);
        this.request.setGuid(PreferenceStore.getInstance().getGuid());
        byte[] keyBytes = null;
        // keyBytes stays null when DynamicKey has no key. UTF-8 is a charset every Java platform
        // must support, so the catch does not run in practice.
        try {
            String key = DynamicKey.getKey();
            if (key != null) {
                keyBytes = key.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException unused) {
        }
        this.request.setKeyBytes(keyBytes);
        this.request.setKeyVersion(DynamicKey.getKeyVersion());
        this.request.setEncodedValue(Base64Util.getEncodedValue());
        this.request.setProductInfo((short) 39, version);
    }

    public boolean run() {
        boolean changed = false;
        // A fresh handler is created on each run, so queue state does not carry over between runs.
        this.netHandler = new SyncNetHandler();
        MapDataCtrl mapDataCtrl = new MapDataCtrl(this.request.getAccount());
        // The changed flag is reset before each run, and the added and modified counts are set
        // only when there are changes.
        this.request.setChanged(false);
        if (mapDataCtrl.hasChanges()) {
            this.request.setChanged(true);
            this.request.setAddedCount(mapDataCtrl.getAddedItems().size());
            this.request.setModifiedCount(mapDataCtrl.getModifiedItems().size());
        }
        String mapData = mapDataCtrl.buildMapData();
        this.request.setMapData(mapData);
        this.request.setDeviceInfo(ImeiUtil.getImei(), PlatformInfo.getModel(), PlatformInfo.getManufacturer(),
                PlatformInfo.getOsVersion(), PlatformInfo.getSdkVersion(), this.netHandler.getNetInfo());
        // The exchange runs only when the handler's queue reports size 0. Otherwise run returns
        // false without building a processor.
        if (this.netHandler.size() == 0) {
            // Passing this object as the processor's queue routes all of its packet traffic
            // through the methods below.
            this.processor = new MapProtocolProcessor(new SyncProtocolProcessor(this.request, mapDataCtrl, null), this);
            this.processor.run();
            if (this.processor.hasResult()) {
                mapDataCtrl.applyResult(this.processor.getResult());
            }
            // hasChanges is checked again after applyResult, so the result is true if changes
            // remain or the processor returned any result.
            if (!mapDataCtrl.hasChanges() && !this.processor.hasResult()) {
                changed = false;
            } else {
                changed = true;
            }
        }
        return changed;
    }

    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public void onNotify(int i2, int i3, int i4, Object obj, Object obj2) {
    }

    /**
     * Acknowledges the sequence number in the handler and logs the count that the acknowledgement
     * returns.
     */
    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public void setSeqNo(int seqNo) {
        Logger.e("MapShareModel", "onPackageRecvAck seqNo=" + seqNo + " count=" + this.netHandler.acknowledge(seqNo));
    }

    /**
     * A null package is refused with false before it reaches the handler.
     */
    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public boolean addPackage(DataPackage dataPackage) {
        if (dataPackage == null) {
            return false;
        }
        return this.netHandler.add(dataPackage);
    }

    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public boolean removePackage(DataPackage dataPackage) {
        return this.netHandler.remove(dataPackage);
    }

    // Tries up to three times while only procedure packages arrive and the queue stays empty.
    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public DataPackage pollPackage() {
        // Example: if the first poll yields a procedure package and the queue is now empty, the
        // loop polls again. If packages are still queued, that procedure package is returned as
        // is. The third attempt is returned whatever it holds, null included.
        DataPackage dataPackage = null;
        for (int i2 = 0; i2 < 3; i2++) {
            dataPackage = this.netHandler.poll();
            if (dataPackage != null && dataPackage.packageType != DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE) {
                break;
            }
            if (i2 >= 2 || getQueueSize() != 0) {
                return dataPackage;
            }
        }
        return dataPackage;
    }

    // A procedure package other than 4099 on an empty queue is skipped for the next one.
    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public DataPackage peekPackage() {
        DataPackage dataPackage = this.netHandler.peek();
        if (dataPackage != null && dataPackage.packageType == DataPackage.PackageType.TYPE_PACKAGE_PROCEDUE && dataPackage.startOffset != 4099 && getQueueSize() == 0) {
            // The skipped package is removed from the handler, so this peek can change the queue.
            this.netHandler.poll();
            dataPackage = this.netHandler.peek();
        }
        return dataPackage;
    }

    /**
     * Polls with no filtering, unlike pollPackage.
     */
    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public DataPackage takePackage() {
        return this.netHandler.poll();
    }

    /**
     * The argument is ignored, and the result is the same total size as getQueueSize.
     */
    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public int getQueueSizeFor(int i2) {
        return this.netHandler.size();
    }

    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public int getQueueSize() {
        return this.netHandler.size();
    }

    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public boolean isEmpty() {
        return this.netHandler.isEmpty();
    }

    @Override // com.tencent.qqpim.sdk.sync.datasync.dhw.engine.PackageQueue
    public void setStuffFrequency(int frequency) {
        Logger.v("MapShareModel", "setGetStuffFrequency:" + frequency);
        // The null check lets this be called before run has created the handler; in that case the
        // value is only logged.
        if (this.netHandler != null) {
            this.netHandler.setStuffFrequency(frequency);
        }
    }
}

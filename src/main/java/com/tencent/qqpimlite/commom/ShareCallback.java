package com.tencent.qqpimlite.commom;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Wire codes are set by ShareCallbackStub: onResultGot is 1 and notifyEntities is 2.
 */
public interface ShareCallback extends IInterface {

    void onResultGot(int entityid, DataEntity entity) throws RemoteException;
    
    void notifyEntities(int entityid, List<DataEntity> entities) throws RemoteException;
}

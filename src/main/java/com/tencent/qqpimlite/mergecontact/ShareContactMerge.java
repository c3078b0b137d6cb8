/*
 * Declares the contact-merge service, which ShareContactMergeStub serves over Binder with codes 1
 * register, 2 unregister and 3 merge.
 */
package com.tencent.qqpimlite.mergecontact;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;

public interface ShareContactMerge extends IInterface {

    void register(ShareCallback cb) throws RemoteException;

    void unregister(ShareCallback cb) throws RemoteException;

    void merge(ShareCallback cb) throws RemoteException;
}

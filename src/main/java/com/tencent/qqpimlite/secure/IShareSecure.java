/*
 * Declares five binder calls for a sharing service: start by what alone, by what and service name,
 * or with full details, and cancel by name or with details. Each call takes an int what and a
 * ShareCallback.
 */
package com.tencent.qqpimlite.secure;

import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.qqpimlite.commom.ShareCallback;

/**
 * aidl secure
 */
public interface IShareSecure extends IInterface {
	
	public void startShare(int what, ShareCallback callback) throws RemoteException;
	
	public void startShareWithDetails(int what, String service, int type, String packageName, String soFile, ShareCallback callback) throws RemoteException;
	
	public void startShareByName(int what, String service, ShareCallback callback) throws RemoteException;
	
	public void cancelShareWithDetails(int what, String service, int type, String packageName, String soFile, ShareCallback callback) throws RemoteException;
	
	public void cancelShareByName(int what, String service, ShareCallback callback) throws RemoteException;
}

/*
 * Binder IPC interface with one call. It sends a request code, an int array and an optional
 * Bundle, and fills a Bundle that the caller supplies with the answer. Implementations extend
 * Stub. Callers wrap an IBinder with Stub.asInterface, which gives back the Stub itself in the
 * same process or a Proxy that parcels the arguments and calls transact. onTransact unpacks them
 * in the same order.
 */
package com.tencent.qqpimsecure.pushcore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPushClient
  extends IInterface
{
  public abstract void sendRequest(int requestCode, int[] params, Bundle request, Bundle response)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPushClient
  {
    private static final String DESCRIPTOR = "com.tencent.qqpimsecure.pushcore.IPushClient";
    static final int TRANSACTION_sendRequest = 1;
    
    public Stub()
    {
      attachInterface(this, "com.tencent.qqpimsecure.pushcore.IPushClient");
    }
    
    /**
     * A null binder yields null. An object living in this process is returned directly, so calls
     * skip parceling. Any other binder gets a new Proxy.
     */
    public static IPushClient asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.tencent.qqpimsecure.pushcore.IPushClient");
      if ((localInterface != null) && ((localInterface instanceof IPushClient))) {
        return (IPushClient)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Answers a descriptor query by writing the interface name, without calling sendRequest.
      case 1598968902: 
        reply.writeString("com.tencent.qqpimsecure.pushcore.IPushClient");
        return true;
      case 1: 
        data.enforceInterface("com.tencent.qqpimsecure.pushcore.IPushClient");
        int requestCode = data.readInt();
        int[] params = data.createIntArray();
        Bundle request;
        // Reads the presence flag that the Proxy writes before the Bundle; 0 means the caller
        // passed null.
        if (data.readInt() != 0) {
          request = Bundle.CREATOR.createFromParcel(data);
        } else {
          request = null;
        }
        // The response is an out parameter. A fresh empty Bundle is filled by the implementation,
        // then written back after a 1 marker so that the Proxy copies it into the caller's Bundle.
        Bundle response = new Bundle();
        sendRequest(requestCode, params, request, response);
        reply.writeNoException();
        reply.writeInt(1);
        response.writeToParcel(reply, 1);
        return true;
      }
    }
    
    private static class Proxy
      implements IPushClient
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.tencent.qqpimsecure.pushcore.IPushClient";
      }
      
      public void sendRequest(int requestCode, int[] params, Bundle request, Bundle response)
        throws RemoteException
      {
        // Both Parcels come from a pool and are recycled in finally, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.qqpimsecure.pushcore.IPushClient");
          data.writeInt(requestCode);
          data.writeIntArray(params);
          if (request != null)
          {
            data.writeInt(1);
            request.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          // The Stub always writes 1 here, so the caller's response must be non-null or
          // readFromParcel throws NullPointerException.
          if (reply.readInt() != 0) {
            response.readFromParcel(reply);
          }
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

/*
 * Binder IPC interface through which a client registers and unregisters an IPushClient callback
 * and sends requests. The requests have the same shape as IPushClient.sendRequest: a request code,
 * an int array and an optional Bundle go in, and a filled Bundle comes out. Stub.onTransact
 * dispatches transaction codes 1, 2 and 3 to sendRequest, registerClient and unRegisterClient.
 * Each Proxy method writes the interface token, then its arguments, and calls transact with the
 * matching code. Passing a client sends its binder, so the receiving side can call back into the
 * client's process through IPushClient.
 */
package com.tencent.qqpimsecure.pushcore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPushConnection
  extends IInterface
{
  public abstract void registerClient(IPushClient client)
    throws RemoteException;
  
  public abstract void sendRequest(int requestCode, int[] params, Bundle request, Bundle response)
    throws RemoteException;
  
  public abstract void unRegisterClient(IPushClient client)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPushConnection
  {
    private static final String DESCRIPTOR = "com.tencent.qqpimsecure.pushcore.IPushConnection";
    /**
     * These codes must match the literals in the onTransact switch and in each Proxy transact
     * call. Changing only one side routes calls to the wrong method.
     */
    static final int TRANSACTION_registerClient = 2;
    static final int TRANSACTION_sendRequest = 1;
    static final int TRANSACTION_unRegisterClient = 3;
    
    public Stub()
    {
      attachInterface(this, "com.tencent.qqpimsecure.pushcore.IPushConnection");
    }
    
    public static IPushConnection asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // Same lookup as IPushClient.Stub.asInterface: null in gives null out, a local object is
      // returned directly, and any other binder gets a new Proxy.
      IInterface localInterface = binder.queryLocalInterface("com.tencent.qqpimsecure.pushcore.IPushConnection");
      if ((localInterface != null) && ((localInterface instanceof IPushConnection))) {
        return (IPushConnection)localInterface;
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
      case 1598968902: 
        reply.writeString("com.tencent.qqpimsecure.pushcore.IPushConnection");
        return true;
      case 3: 
        // enforceInterface checks the token the Proxy wrote first, so a caller using another
        // interface is rejected before any argument is read.
        data.enforceInterface("com.tencent.qqpimsecure.pushcore.IPushConnection");
        // The client binder is rewrapped by asInterface. A binder from another process becomes a
        // new IPushClient Proxy on each call, so registering and unregistering one client yield
        // different wrapper objects. A null binder arrives as null.
        unRegisterClient(IPushClient.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.tencent.qqpimsecure.pushcore.IPushConnection");
        registerClient(IPushClient.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 1: 
        data.enforceInterface("com.tencent.qqpimsecure.pushcore.IPushConnection");
        int requestCode = data.readInt();
        int[] params = data.createIntArray();
        Bundle request;
        // Flag 0 means the caller passed a null request.
        if (data.readInt() != 0) {
          request = Bundle.CREATOR.createFromParcel(data);
        } else {
          request = null;
        }
        // The response is created here, not read from data. Whatever the implementation puts in it
        // is returned after a 1 marker.
        Bundle response = new Bundle();
        sendRequest(requestCode, params, request, response);
        reply.writeNoException();
        reply.writeInt(1);
        response.writeToParcel(reply, 1);
        return true;
      }
    }
    
    private static class Proxy
      implements IPushConnection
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
        return "com.tencent.qqpimsecure.pushcore.IPushConnection";
      }
      
      public void registerClient(IPushClient client)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.qqpimsecure.pushcore.IPushConnection");
          // A null client is sent as a null binder instead of throwing.
          IBinder clientBinder;
          if (client != null) {
            clientBinder = client.asBinder();
          } else {
            clientBinder = null;
          }
          data.writeStrongBinder(clientBinder);
          this.mRemote.transact(2, data, reply, 0);
          // readException rethrows an exception written into the reply by the remote side;
          // otherwise registration returns with no payload.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendRequest(int requestCode, int[] params, Bundle request, Bundle response)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.qqpimsecure.pushcore.IPushConnection");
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
          // The Stub always writes 1, so response must be non-null here.
          if (reply.readInt() != 0) {
            response.readFromParcel(reply);
          }
          return;
        }
        finally
        {
          // Recycled in finally so that the pooled Parcels are returned even when transact throws.
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unRegisterClient(IPushClient client)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.qqpimsecure.pushcore.IPushConnection");
          IBinder clientBinder;
          if (client != null) {
            clientBinder = client.asBinder();
          } else {
            clientBinder = null;
          }
          data.writeStrongBinder(clientBinder);
          // Uses code 3, the unregister case in onTransact, with the same layout as
          // registerClient.
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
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

/*
 * Binder IPC interface with one call. It sends a ProcessChannel, an action string and an optional
 * Bundle to another process and returns a Bundle that may be null. Unlike the two push interfaces,
 * the reply is a return value rather than an out parameter. The channel argument travels as a
 * binder, so the receiver gets an object it can call back through. The Proxy writes the binder,
 * the string, a flag and the Bundle in that order, and onTransact reads them in the same order.
 */
package com.tencent.qqpimsecure.pushcore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ProcessChannel
  extends IInterface
{
  public abstract Bundle sendRequest(ProcessChannel channel, String action, Bundle request)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ProcessChannel
  {
    private static final String DESCRIPTOR = "com.tencent.qqpimsecure.pushcore.ProcessChannel";
    static final int TRANSACTION_sendRequest = 1;
    
    public Stub()
    {
      attachInterface(this, "com.tencent.qqpimsecure.pushcore.ProcessChannel");
    }
    
    public static ProcessChannel asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.tencent.qqpimsecure.pushcore.ProcessChannel");
      if ((localInterface != null) && ((localInterface instanceof ProcessChannel))) {
        return (ProcessChannel)localInterface;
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
        reply.writeString("com.tencent.qqpimsecure.pushcore.ProcessChannel");
        return true;
      case 1: 
        data.enforceInterface("com.tencent.qqpimsecure.pushcore.ProcessChannel");
        IBinder channelBinder = data.readStrongBinder();
        String action = data.readString();
        Bundle request;
        if (data.readInt() != 0) {
          request = Bundle.CREATOR.createFromParcel(data);
        } else {
          request = null;
        }
        // The channel binder is turned back into a ProcessChannel with asInterface. This gives the
        // Stub itself if it lives in this process, a Proxy if not, or null.
        Bundle result = sendRequest(asInterface(channelBinder), action, request);
        reply.writeNoException();
        // A null result is sent as a lone 0 with no Bundle, and the Proxy then returns null.
        if (result != null)
        {
          reply.writeInt(1);
          result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
    }
    
    private static class Proxy
      implements ProcessChannel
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
        return "com.tencent.qqpimsecure.pushcore.ProcessChannel";
      }
      
      public Bundle sendRequest(ProcessChannel channel, String action, Bundle request)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.qqpimsecure.pushcore.ProcessChannel");
          // A null channel is sent as a null binder; the receiver then gets null from asInterface.
          IBinder channelBinder;
          if (channel != null) {
            channelBinder = channel.asBinder();
          } else {
            channelBinder = null;
          }
          data.writeStrongBinder(channelBinder);
          data.writeString(action);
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
          Bundle result;
          // Mirrors the Stub: 1 is followed by a Bundle, and 0 means the remote sendRequest
          // returned null. A new Bundle is built here rather than filling an argument.
          if (reply.readInt() != 0) {
            result = Bundle.CREATOR.createFromParcel(reply);
          } else {
            result = null;
          }
          return result;
        }
        finally
        {
          // Recycled in finally so that the pooled Parcels are returned even when transact or
          // readException throws. The result has already been read out by this point.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

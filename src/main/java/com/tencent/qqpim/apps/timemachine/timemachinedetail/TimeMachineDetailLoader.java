/*
 * Loads and deletes one time-machine backup version, choosing between the on-device backup and the
 * server by the version id. Both load and delete call isLocalVersion first. Local ids go to the
 * TimeMachineFactory processor and answer synchronously, while other ids go to QueryRequester or
 * RecycleOperatorImpl and answer through their listeners. Server records are converted to
 * ContactSummary with only name and phone filled in. The class holds no state, so one instance can
 * serve any number of calls.
 */
package com.tencent.qqpim.apps.timemachine.timemachinedetail;

import app.AppContext;

import app.recycle.api.RecycleOperator;
import app.recycle.api.RecycleQueryApi;
import app.recycle.net.QueryRequester;
import app.recycle.net.RecycleOperatorImpl;

import com.tencent.qqpim.jalterio.model.ContactSummary;
import protocol.RecycleItem;

import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeMachineDetailLoader
{
  public void load(int paramInt, LoadCallback paramLoadCallback)
  {
    if (isLocalVersion(paramInt))
    {
      loadLocal(paramInt, paramLoadCallback);
      return;
    }
    loadRemote(paramInt, paramLoadCallback);
  }
  
  private void loadLocal(int paramInt, LoadCallback paramLoadCallback)
  {
    // Always reports index 0 and passes the processor's list straight to onSuccess, so this path
    // never calls onEmpty or onFail; unlike the server path, there is no null check on the
    // callback.
    paramLoadCallback.onSuccess(0, TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null).getDetalFromLocalTimeMachine(paramInt));
  }
  
  private void loadRemote(int paramInt, LoadCallback paramLoadCallback)
  {
    // Server loading always starts from index 0.
    loadFromServer(0, paramInt, paramLoadCallback);
  }
  
  private void loadFromServer(int paramInt1, int paramInt2, final LoadCallback paramLoadCallback)
  {
    // With no callback, no request is sent at all.
    if (paramLoadCallback == null) {
      return;
    }
    QueryRequester localQueryRequester = new QueryRequester();
    // Makes a single query for version paramInt2 from index paramInt1, with 1000 as the third
    // argument; the index in onSuccess is forwarded to the callback, not used to fetch more.
    localQueryRequester.query(paramInt2, paramInt1, 1000, new RecycleQueryApi.QueryListener()
    {
      public void onSuccess(List<RecycleItem> paramAnonymousList, int paramAnonymousInt)
      {
        List localList = TimeMachineDetailLoader.this.convertContacts(paramAnonymousList);
        // convertContacts returns null for a null or empty server list, so both cases end in
        // onEmpty.
        if ((localList == null) || (localList.size() == 0))
        {
          paramLoadCallback.onEmpty();
          return;
        }
        paramLoadCallback.onSuccess(paramAnonymousInt, localList);
      }
      
      public void onError(int paramAnonymousInt)
      {
        paramLoadCallback.onFail();
      }
    });
  }
  
  public void delete(int paramInt, DeleteCallback paramDeleteCallback)
  {
    if (isLocalVersion(paramInt))
    {
      deleteLocal(paramInt, paramDeleteCallback);
      return;
    }
    deleteRemote(paramInt, paramDeleteCallback);
  }
  
  private void deleteLocal(int paramInt, DeleteCallback paramDeleteCallback)
  {
    // deleteLocalTimeMachine takes no id, so both local ids delete the same local backup, and
    // success is reported without checking a result.
    TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null).deleteLocalTimeMachine();
    if (paramDeleteCallback != null) {
      paramDeleteCallback.onResult(true);
    }
  }
  
  private void deleteRemote(int paramInt, final DeleteCallback paramDeleteCallback)
  {
    // Unlike the local path, a null callback means the server delete is never sent.
    if (paramDeleteCallback == null) {
      return;
    }
    // The version id is passed to toggleItem, and its boolean is forwarded unchanged to the
    // caller.
    new RecycleOperatorImpl().toggleItem(paramInt, new RecycleOperator.ResultCallback()
    {
      public void onResult(boolean paramAnonymousBoolean)
      {
        paramDeleteCallback.onResult(paramAnonymousBoolean);
      }
    });
  }
  
  private List<ContactSummary> convertContacts(List<RecycleItem> paramList)
  {
    // Returns null rather than an empty list; the caller treats both as empty.
    if ((paramList == null) || (paramList.size() == 0)) {
      return null;
    }
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      RecycleItem localRecycleContact = (RecycleItem)localIterator.next();
      // Only name and phone are copied; every other ContactSummary field keeps its default.
      ContactSummary localContactSummary = new ContactSummary();
      localContactSummary.name = localRecycleContact.name;
      localContactSummary.phone = localRecycleContact.phone;
      localArrayList.add(localContactSummary);
    }
    return localArrayList;
  }
  
  // Ids -999 and -1000 stand for the backup kept on the device rather than on the server.
  private boolean isLocalVersion(int paramInt)
  {
    return (paramInt == -999) || (paramInt == -1000);
  }
  
  public static abstract interface LoadCallback
  {
    public abstract void onSuccess(int paramInt, List<ContactSummary> paramList);
    
    public abstract void onFail();
    
    public abstract void onEmpty();
  }
  
  public static abstract interface DeleteCallback
  {
    public abstract void onResult(boolean paramBoolean);
  }
}

/*
 * Wraps a DhwSyncEngine behind the SyncEngine interface and forwards PMessage callbacks to a
 * SyncStateListener. The constructor passes this adapter to the engine, and onMessage relays each
 * non-null message to the listener. Both enqueue methods first go through startOperation to set
 * the category and report progress, then add DataSyncCtrl operations to the engine.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.defines.SyncCategory;
import com.tencent.qqpim.sdk.sync.datasync.SyncSettings;
import com.tencent.qqpim.sdk.sync.datasync.dhw.contact.DataCtrlFactory;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.engine.DhwSyncEngine;
import com.tencent.qqpim.sdk.sync.datasync.dhw.engine.MessageListener;
import com.tencent.qqpim.sdk.sync.datasync.dhw.engine.SyncNetCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 新同步协议封装
 */
public class DhwSyncEngineAdapter implements MessageListener, SyncEngine
{
	private SyncNetCallback engine = null;
	private SyncStateListener listener = null;

	public DhwSyncEngineAdapter(SyncStateListener listener, Context context)
	{
		this.listener = listener;
		engine = new DhwSyncEngine(this, context);
	}
	
	@Override
	public void useNetAdapter(INetAdapter netAdapter) 
	{
		engine.setNetAdapter(netAdapter);
	}
	
	@Override
	public void setSyncCallback(SyncSettings settings) 
	{
		engine.setSyncSettings(settings);
	}
	
	@Override	
	public int connect() 
	{
		return engine.connect();
	}
	
	@Override
	public void enqueueTypedOperations(int opSyncType, int opSyncSubType, String userId)
	{
		// A null category is passed, so the engine's category is left as it was.
		startOperation(opSyncType, opSyncSubType, null);
		// Only type 1 yields controls; any other type gives an empty list, so only the progress
		// report reaches the engine.
		List<DataSyncCtrl> list = buildOperations(opSyncType, userId);
		for (DataSyncCtrl operation : list)
		{
			engine.addOperation(operation);
		}
	}

	@Override
	public void enqueueOperation(int opSyncType, int opSyncSubType, DataSyncCtrl operation, SyncCategory category) 
	{
		startOperation(opSyncType, opSyncSubType, category);
		engine.addOperation(operation);
	}
	
	private void startOperation(int opSyncType, int opSyncSubType, SyncCategory category)
	{
		// A null category skips setCategory rather than clearing it.
		if(category != null) 
		{
			engine.setCategory(category);
		}
		engine.reportProgress(opSyncType, opSyncSubType);
	}

	@Override
	public void onMessage(PMessage message) 
	{
		// Null messages, or a missing listener, are dropped without notice.
		if(message != null && listener != null)
		{
			listener.onSyncStateChanged2(message);
		}
	}
	
	/**
	 * For type 1, builds factory controls with codes 1, 2 and 3 for the same userId, in that
	 * order, and the engine receives them in that order.
	 */
	private List<DataSyncCtrl> buildOperations(int opSyncType, String userId) {
		List<DataSyncCtrl> ctrlList = new ArrayList<DataSyncCtrl>();
		switch(opSyncType) 
		{
		case 1:
			DataSyncCtrl contactWriteCtrl = DataCtrlFactory.createCtrl(1, userId);
			DataSyncCtrl addResultCtrl = DataCtrlFactory.createCtrl(2, userId);
			DataSyncCtrl updateResultCtrl = DataCtrlFactory.createCtrl(3, userId);
			
			ctrlList.add(contactWriteCtrl);
			ctrlList.add(addResultCtrl);
			ctrlList.add(updateResultCtrl);
			break;
		default:
			break;
		}
		return ctrlList;
	}
	
	@Override
	public void cancelSync() 
	{
		// Cancelling only disconnects the engine.
		engine.disconnect();
	}
}

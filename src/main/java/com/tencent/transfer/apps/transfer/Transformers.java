/*
 * Adapts a transfer engine obtained from the service context to the ITransfer interface: callers
 * set the engine role, device and product arguments, a listener and a task list, then start the
 * transfer. transferData initializes the engine with this object as its observer, hands it each
 * queued task and starts it. The engine reports back through onTransferEngineStateChanged, which
 * converts engine states, data types and per-type results into SDK status messages and forwards
 * them to the listener through a TransferProgressVirtual. initArgs must run before
 * addTransferTask, since initArgs clears the task list, and setListener must run before
 * transferData, since callbacks forward through the object setListener creates.
 */
package com.tencent.transfer.apps.transfer;

import android.content.Context;

import com.tencent.transfer.sdk.access.TransferResult;
import com.tencent.transfer.sdk.access.TransferStatusMsg;
import com.tencent.transfer.sdk.access.UTransferDataType;
import com.tencent.transfer.sdk.access.UTransferRes;
import com.tencent.transfer.sdk.access.UTransferState;
import com.tencent.transfer.services.transfer.ITransferDef;
import com.tencent.transfer.services.transfer.ITransferEngine;
import com.tencent.transfer.services.transfer.ITransferEngineObsrv;
import com.tencent.transfer.services.transfer.object.TransferProtocolArgs;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;

import java.util.ArrayList;
import java.util.List;

public class Transformers implements ITransfer, ITransferEngineObsrv{
	private static final String TAG = "Transformers";
	private TransferProgressVirtual mTransferProgressVirtual;
	private Context mContext;
	private TransferProtocolArgs mTransferArgs;
	/**
	 * Looked up afresh on each transferData call and null until then, so stop before a transfer
	 * only flags the progress object.
	 */
	private ITransferEngine mTEngine = null;
	/**
	 * Raw list holding TransferTask objects; addTransferTask replaces its contents and initArgs
	 * clears it.
	 */
	private List mTaskList = new ArrayList<TransferTask>();
	/**
	 * Client role unless setEngineType selects otherwise; read only when transferData initializes
	 * the engine.
	 */
	private ITransferEngine.ETEngineType mEngineType = ITransferEngine.ETEngineType.ETEngineClinet;
	
	@Override
	public void setEngineType (ITransfer.ETransferType mType ){
		// Any value other than the client type, null included, selects the server engine.
		if (ETransferType.ETransferTypeClinet == mType ){
			this.mEngineType = ITransferEngine.ETEngineType.ETEngineClinet;
		}else {
			this.mEngineType = ITransferEngine.ETEngineType.ETEngineServer;
		}
	}
	@Override
	public void initArgs(Context context,TransferInfo info) {
		mContext = context;
		// A fresh argument object is built on each call, so earlier device, system and product
		// settings are dropped rather than merged.
		mTransferArgs = new TransferProtocolArgs();
		
		mTransferArgs.setDeviceInfo(info.getImsi(), info.getImei(), info.getManufactor(), info.getModel());
		mTransferArgs.setSystemInfo(info.getSystemVersion(), info.getLanguage(),info.getNetworkType());
		mTransferArgs.setProductInfo(info.getLc(), info.getChannelId(), info.getProductType(), info.getSyncKey());
		// Empties any tasks queued earlier, so tasks must be added after this call.
		init ();
	}

	@Override
	public void transferData() {
	
		mTEngine = (ITransferEngine) WsServiceContext.getService("WsTransferEngine");
	    // Passing this object as the observer routes engine state changes to
	    // onTransferEngineStateChanged; mContext and mTransferArgs come from initArgs and are null
	    // if it was never called.
	    mTEngine.initEngine(mContext, mEngineType, this, mTransferArgs);
        
        for (Object task : mTaskList) {
            // Null entries are skipped rather than passed to the engine.
            if (null != ((TransferTask) task))
            {
                LogUtil.i(TAG, "task type is " + ((TransferTask) task).getDataType());
                mTEngine.addTransferTask(((TransferTask) task));
            }
        }
        mTEngine.transferData();
	}
	
	@Override
	public boolean addTransferTask(List mList) {
		boolean ret = false;
		// A null or empty list returns false and leaves the current tasks in place; otherwise the
		// old tasks are replaced, not appended to.
		if (null == mList || 0 == mList.size()) {
			ret = false;
		} else {
			if (null == mTaskList) {
				mTaskList = new ArrayList<TransferTask>();
			}
			mTaskList.clear();
			for (Object task : mList) {
				// Each element is cast here, so an element that is not a TransferTask throws
				// ClassCastException after the list has already been cleared.
				mTaskList.add((TransferTask) task);
			}
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void stop() {
		// Both parts are optional: the progress object exists only after setListener and the
		// engine only after transferData.
		if (mTransferProgressVirtual != null) {
			mTransferProgressVirtual.setNeedStop(true);
		}
		if (mTEngine != null) {
			mTEngine.stop();
		}
	}

	
	private void init (){
		if (null == mTaskList) {
			mTaskList = new ArrayList<TransferTask>();
		}
		mTaskList.clear();
	}
	@Override
	public void setListener(ITransferListener mListener) {
		// Created once and reused, so a later call only swaps the listener.
		if (null == mTransferProgressVirtual) {
			mTransferProgressVirtual = new TransferProgressVirtual();
		}
		mTransferProgressVirtual.setListener(mListener);

	}
	
	
	@Override
	public void onTransferEngineStateChanged(TransEngineStateMsg msg) {
		
		if (null == msg){
			return ;
		}
		// Stays null for states not handled below, and that null is still forwarded to the
		// progress object.
		TransferStatusMsg mTransferStatusMsg = null;
		switch (msg.getState())
		{
		case ETState_ALL_BEGIN :
			LogUtil.v(TAG, "ETState_ALL_BEGIN ---------------------------------------------");
			mTransferStatusMsg = new TransferStatusMsg();
			mTransferStatusMsg.setStatus(UTransferState.TRANSFER_ALL_BEGIN);
			mTransferStatusMsg.setProgress(msg.getProgress());
			break;
		case ETSTATE_DATA_BEGIN:
			mTransferStatusMsg = new TransferStatusMsg();
			mTransferStatusMsg.setStatus(UTransferState.TRANSFER_DATA_BEGIN);
			mTransferStatusMsg.setProgress(msg.getProgress());
			mTransferStatusMsg.setDataType(converDataType(msg.getDataType()));
			break;
		case ETSTATE_DATA_TRANSFERING:
			mTransferStatusMsg = new TransferStatusMsg();
			mTransferStatusMsg.setStatus(UTransferState.TRANSFER_DATA_TRANSFERING);
			mTransferStatusMsg.setProgress(msg.getProgress());
			// Current index and total let the listener show, for example, item 3 of 10 together
			// with the file name.
			mTransferStatusMsg.setCurrent(msg.getCurrentIndex());
			mTransferStatusMsg.setTotal(msg.getSizeOfData());
			mTransferStatusMsg.setDataType(converDataType(msg.getDataType()));
			mTransferStatusMsg.setFileName(msg.getFileName());
			break;
		case ETSTATE_DATA_END:
			mTransferStatusMsg = new TransferStatusMsg();
			mTransferStatusMsg.setStatus(UTransferState.TRANSFER_DATA_END);
			mTransferStatusMsg.setProgress(msg.getProgress());
			mTransferStatusMsg.setDataType(converDataType(msg.getDataType()));
			break;
		case ETState_ALL_END:
			LogUtil.v(TAG, "ETState_ALL_END ---------------------------------------------");
			mTransferStatusMsg = new TransferStatusMsg();
			mTransferStatusMsg.setStatus(UTransferState.TRANSFER_ALL_END);
			mTransferStatusMsg.setProgress(msg.getProgress());
			mTransferStatusMsg.setResultCode(msg.getResultCode());
			mTransferStatusMsg.setException(msg.getException());
			// converResultType needs a non-null result here, because switching on a null enum
			// throws NullPointerException.
			mTransferStatusMsg.setFinalResult(converResultType(msg.getResult()));
			mTransferStatusMsg.setCancelDataType(msg.getCancelDataType());
			mTransferStatusMsg.setSyncKey(msg.getSyncKey());
			mTransferStatusMsg.settMemory(msg.gettMemory());
			// Each engine result entry becomes one TransferResult; a null list leaves the message
			// without per-type results.
			List Tmpresult = msg.getResults();
			if (null != Tmpresult){
				List result = new ArrayList<TransferResult> ();
				TransferResult mTransferResult;
				for (Object obj : Tmpresult) {
					TransEngineStateResult mEngineStateResult =(TransEngineStateResult)obj;
					mTransferResult = new TransferResult();
					mTransferResult.setSuccNum(mEngineStateResult.transferredCount);
					mTransferResult.setAddNum(mEngineStateResult.addCount);
					mTransferResult.setUpdateNum(mEngineStateResult.updateCount);
					mTransferResult.setRepeatNum(mEngineStateResult.repeatCount);
					mTransferResult.setAll(mEngineStateResult.total);
					mTransferResult.setDataType(converDataType(mEngineStateResult.dataType));
					mTransferResult.setFlow(mEngineStateResult.flow);
					mTransferResult.setAllFlow(mEngineStateResult.totalFlow);
					mTransferResult.setLocalDataRecord(mEngineStateResult.localDataRecore);
					mTransferResult.setTime(mEngineStateResult.time);
					mTransferResult.setTransferEnd(mEngineStateResult.isTransfer);
					// Only cancel and failed are mapped explicitly; any other value, null
					// included, counts as success.
					if (TransEngineStateResult.ETransEngineRes.ETRANSENGINE_CANCEL == mEngineStateResult.result){
	                    mTransferResult.setResult(UTransferRes.TRANSFER_CANCEL);
	                }else if(TransEngineStateResult.ETransEngineRes.ETRANSENGINE_FAILED == mEngineStateResult.result){
	                    mTransferResult.setResult(UTransferRes.TRANSFER_FAILED);
	                }else {
	                	mTransferResult.setResult(UTransferRes.TRANSFER_SUCC);
	                }
					result.add(mTransferResult);
				}
				mTransferStatusMsg.setResult(result);
			}
			break;
		default:
			break;
		}
		// Forwarding depends on setListener having run first, since the progress object is created
		// there.
		mTransferProgressVirtual.sendVirtualProgress(mTransferStatusMsg);
	}

	private UTransferDataType converDataType(ITransferDef.ETransDataType aType) {
		// Null or unmapped engine types fall back to TRANSFER_NONE, so a value is always returned.
		UTransferDataType uType = UTransferDataType.TRANSFER_NONE;
		if (null != aType) {
			switch (aType) {
			case DATATYPE_CONTACT:
				uType = UTransferDataType.TRANSFER_CONTACT;
				break;
			case DATATYPE_CONTACT_PHOTO:
				uType = UTransferDataType.TRANSFER_CONTACT_PHOTO;
				break;
			case DATATYPE_SMS:
				uType = UTransferDataType.TRANSFER_SMS;
				break;
			case DATATYPE_CALLLOG:
				uType = UTransferDataType.TRANSFER_CALLLOG;
				break;
			case DATATYPE_BOOKMARK:
				uType = UTransferDataType.TRANSFER_BOOKMARK;
				break;
			case DATATYPE_SOFTWARE:
				uType = UTransferDataType.TRANSFER_SOFTWARE;
				break;
			case DATATYPE_CALENDAR:
				uType = UTransferDataType.TRANSFER_CALENDAR;
				break;
			case DATATYPE_PHOTO:
				uType = UTransferDataType.TRANSFER_PHOTO;
				break;
			case DATATYPE_MUSIC:
				uType = UTransferDataType.TRANSFER_MUSIC;
				break;
			case DATATYPE_VIDEO:
				uType = UTransferDataType.TRANSFER_VIDEO;
				break;
			default:
				break;
			}
		}

		return uType;
	}
	
	private UTransferRes converResultType (TransEngineStateResult.ETransEngineRes type){
		// Stays null for any engine result without a case below.
		UTransferRes uType = null;
		switch (type) {
		case ETRANSENGINE_SUCC :
			uType = UTransferRes.TRANSFER_SUCC;
			break;
		case ETRANSENGINE_FAILED:
			uType = UTransferRes.TRANSFER_FAILED;
			break;
		case ETRANSENGINE_CANCEL:
			uType = UTransferRes.TRANSFER_CANCEL;
			break;
		default:
			break;
		}
		return uType;
	}
}

/*
 * Exposes the software restore operations through one shared instance, passing most calls straight
 * to the PridaNoOperator engine. The engine's softwareList is the common data: getRecoverInfos
 * turns it into SoftwareRecoverInfo objects that remember each record's list position, and
 * queryByIds takes those positions back to build RecoverAppEntry objects. Starting, removing,
 * cancelling and size queries are one-line forwards to the engine.
 */
package com.tencent.qqpim.sdk.apps.backup2;

import com.tencent.belnonor.sdk.apps.backup2.PridaNoOperator;
import com.tencent.belnonor.sdk.apps.backup2.SoftOperationListener;
import com.tencent.belnonor.sdk.apps.backup2.SoftRestoreManager;
import com.tencent.belnonor.sdk.accesslayer.def.SoftwareRecoverInfo;
import com.tencent.qqpim.ui.software.restore.sort.IntPairQueue;

import java.util.ArrayList;

import app.jce.RecoverAppEntry;
import jce.SoftwareRecoverRecord;

/**
 * 软件恢复管理器
 * 
 */
public class SoftwareRestoreManager implements SoftRestoreManager {
	private static volatile SoftwareRestoreManager instance = null;

	private static PridaNoOperator engine = null;
	/**
	 * Double-checked locking creates the instance and fetches the engine inside the same locked
	 * block, so the engine is set before any instance is returned.
	 */
	public static SoftwareRestoreManager getInstance() {
		if ( instance == null) {
			synchronized (SoftwareRestoreManager.class) {
				if ( instance == null) {
					instance = new SoftwareRestoreManager();
					engine = PridaNoOperator.getInstance();
				}
			}
		}
		return instance;
	}
	
	private SoftwareRestoreManager(){	
	}
	
	@Override
	public void setListener(SoftOperationListener listener) {
		engine.setListener(listener);
	}
	
	@Override
	public int getRestoreCount(){
		return engine.queryRecover();
	}

	@Override
	public ArrayList<SoftwareRecoverInfo> getRecoverInfos(boolean hasZstFile) {
		// Returns null when the engine has no list yet, rather than an empty list.
		ArrayList<SoftwareRecoverRecord> list = engine.softwareList;
		if (null == list) {
			return null;
		} else {
			int size = list.size();
			SoftwareRecoverInfo tmpInfo = null;
			SoftwareRecoverRecord record = null;
			ArrayList<SoftwareRecoverInfo> retList = new ArrayList<SoftwareRecoverInfo>();
			for (int i = 0; i < size; i++) {
				record = list.get(i);
				// With hasZstFile set, records whose softwareSize is zero or less are left out.
				if (hasZstFile) {
					if(record.softwareSize <= 0){
						continue;
					}
				}
				tmpInfo = new SoftwareRecoverInfo();
				tmpInfo.flags = record.flags;
				tmpInfo.name = record.name;
				tmpInfo.order = record.order;
				tmpInfo.software_icon = record.softwareIcon;
				tmpInfo.software_id = record.softwareId;
				tmpInfo.software_name = record.softwareName;
				tmpInfo.software_size = record.softwareSize;
				tmpInfo.software_uid = record.softwareUid;
				tmpInfo.software_url = record.softwareUrl;
				tmpInfo.software_verify = record.softwareVerify;
				tmpInfo.software_version = record.softwareVersion;
				tmpInfo.versioncode = record.versionCode;
				tmpInfo.secureFlags = record.secureFlags;
				// Keeps the record's position in the engine list even when earlier records were
				// skipped. For sizes 10, 0, 5 with hasZstFile true, two infos come back with
				// indexes 0 and 2, and these indexes are what queryByIds expects.
				tmpInfo.indexInRespRecoverList = i;
				retList.add(tmpInfo);
			}

			return retList;
		}
	}
	
	@Override
	public ArrayList<RecoverAppEntry> queryByIds(ArrayList<Integer> indexes){
		
		ArrayList<SoftwareRecoverRecord> list = null;
		// A null index list gives null; an empty one gives an empty result.
		if(indexes == null){
			return null;
		}else{
			list = engine.softwareList;
		}
		
		ArrayList<RecoverAppEntry> softArray = new ArrayList<RecoverAppEntry>();
		int size = list.size();
		for(Integer index: indexes){
			// Indexes at or past the list size are skipped silently, so the result can be shorter
			// than the input.
			if(index < size){
				SoftwareRecoverRecord record = list.get(index);
				RecoverAppEntry entry = new RecoverAppEntry();
				entry.flags = record.flags;
				entry.softwareName = record.softwareName;
				entry.softwareUid = record.softwareUid;
				entry.softwareVerify = record.softwareVerify;
				entry.softwareVersion = record.softwareVersion;
				entry.versionCode = record.versionCode;
				softArray.add(entry);
			}
		}
		
		return softArray;
	}

	
	@Override
	public boolean addRestoreTask(IntPairQueue intPairs) {
		return engine.startRestore(intPairs);
	}
	
	@Override
	public long getTotalSize(){
		return engine.getDownloadedSize();
	}
	
	
	@Override
	public void setMode(int mode) {
		// The mode is handed to the engine's cancelTask.
		engine.cancelTask(mode);
	}

	@Override
	public void removeRestoreTask(IntPairQueue intPairs) {
		// Forwards the pairs to the engine's restoreSingle.
		engine.restoreSingle(intPairs);
	}

	/**
	 * 停止恢复
	 */
	@Override
	public void cancel() {
		engine.stopRestore();
	}

}

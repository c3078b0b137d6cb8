/*
 * Counts the device's data by category and sends the counts to the BaseLogic observer as message
 * 11. getMediaData works on a minimum-priority thread. After 500 ms it either resends a copy of
 * the cached map, or creates the map and fills keys 1 to 5 with counts from DataCountProcess. The
 * listener's photo, video and music callbacks add keys 6, 7 and 8 and resend. All access to the
 * map goes through the instance lock, and resetData makes the next getMediaData count again.
 */
package com.tencent.transfer.ui.bussiness;

import android.content.Context;

import com.tencent.transfer.apps.datacount.DataCountProcess;
import com.tencent.transfer.apps.datacount.DataNumObject;
import com.tencent.transfer.apps.datacount.IDataCountListener;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.logic.BaseLogic;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadDataNumLogic extends BaseLogic{
	private static final String TAG="ReadDataNumLogic";
	DataCountProcess dataProcess = null;
	/**
	 * Maps an Integer category key to a DataNumObject. It is null until counting starts or after
	 * resetData.
	 */
	Map map = null;	
	private static volatile ReadDataNumLogic instance = null;
	
	private ReadDataNumLogic(Context context){
		mContext = context;
	}
	
	public void setObserver(ILogicObsv o) {
        setObsv(o);
    }
	
	/**
	 * Double-checked locking on a volatile field. Only the context passed on the first call is
	 * kept, and later contexts are ignored.
	 */
	public static ReadDataNumLogic getSingleInstance(Context context){
		if(instance == null){
			synchronized (ReadDataNumLogic.class) {
				if (instance == null) {				
					instance = new ReadDataNumLogic(context);								
				}
			}
		}
		return instance;
	}
	
	public synchronized void resetData(){
		map = null;
	}

	public synchronized Map getData(){
		return map;
	}

	/**
	 * The count is dropped when the map is null, for example after resetData ran while the
	 * counting thread was busy.
	 */
	private synchronized void putCount(int key, DataNumObject obj) {
		if (map != null) {
			map.put(key, obj);
		}
	}
	
	final IDataCountListener dataListener = new IDataCountListener() {

		@Override
		public void photoFile(List fileList) {
			DataNumObject psDataNumObtject = new DataNumObject();
			if (fileList != null && (fileList.size() > 0)) {
				for (Iterator photoIt = fileList.iterator(); photoIt.hasNext();) {
					// Each entry is a path string; a path to a missing file adds 1 to num and 0
					// bytes to totalSize. For example, files of 100 and 250 bytes give num 2 and
					// totalSize 350.
					File photoObject = new File((String)photoIt.next());				
					psDataNumObtject.totalSize += photoObject.length();
					psDataNumObtject.num++;						
				}
			}		
			
			// The count is recorded only while a map exists. A copy is sent so that later puts
			// from other callbacks or the counting thread do not change what the receiver holds.
			synchronized (ReadDataNumLogic.this) {
				if (map != null) {
					map.put(6, psDataNumObtject);
					Map tempMap = new HashMap();
					tempMap.putAll(map);
					LogUtil.d(TAG, "getMediaData() send data message count:"	+ tempMap.size());
					notifyMessage(11, tempMap);
				}
			}	
		}

		@Override
		public void videoFile(List fileList) {
			// Same counting as photoFile; the result is stored under key 7.
			DataNumObject vdDataNumObject = new DataNumObject();
			if (fileList != null && (fileList.size() > 0)) {
				for (Iterator videoIt = fileList.iterator(); videoIt.hasNext();) {		
					File videoObject = new File((String)videoIt.next());				
					vdDataNumObject.totalSize += videoObject.length();
					vdDataNumObject.num++;					
				}
			}		
			
			synchronized (ReadDataNumLogic.this) {
				if (map != null) {
					map.put(7, vdDataNumObject);
					Map tempMap = new HashMap();
					tempMap.putAll(map);
					LogUtil.d(TAG, "getMediaData() send data message count:"	+ tempMap.size());
					notifyMessage(11, tempMap);
				}
			}				
		}

		@Override
		public void musicFile(List fileList) {
			// Same counting as photoFile; the result is stored under key 8.
			DataNumObject adDataNumObtject = new DataNumObject();					
			if (fileList != null && (fileList.size() > 0)) {
				for (Iterator audioIt = fileList.iterator(); audioIt.hasNext();) {
					File audioObject = new File((String)audioIt.next());				
					adDataNumObtject.totalSize += audioObject.length();
					adDataNumObtject.num++;				
				}
			}		
			
			synchronized (ReadDataNumLogic.this) {
				if (map != null) {
					map.put(8, adDataNumObtject);
					Map tempMap = new HashMap();
					tempMap.putAll(map);
					LogUtil.d(TAG, "getMediaData() send data message count:"	+ tempMap.size());
					notifyMessage(11, tempMap);
				}
			}	
		}		
	};
	
	public void getMediaData(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "getMediaData() call");
				
				/**
				 * 先休眠500毫秒
				 */
				try {
					// If the thread is interrupted, the stack trace is printed and counting goes
					// ahead anyway.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// DataCountProcess is created once, with the listener attached, and reused on
				// later calls.
				if (dataProcess == null) {
					dataProcess = new DataCountProcess(mContext);
					dataProcess.setCountListener(dataListener);
				}
				
				Map cachedMap = null;
				// The map is checked and created in one locked step. A concurrent second call
				// therefore finds the map and resends its current contents instead of counting
				// again.
				synchronized (ReadDataNumLogic.this) {
					if (map != null) {
						cachedMap = new HashMap();
						cachedMap.putAll(map);
					} else {
						map = new HashMap();
					}
				}
				if (cachedMap != null) {
					LogUtil.d(TAG, "getMediaData() map != null map size = "	+ cachedMap.size());
					notifyMessage(11, cachedMap);
				} else {	
					// These queries run outside the lock; putCount takes it only for each short
					// insert.
					DataNumObject obj = dataProcess.getContactNum();
					putCount(1, obj);
					
					obj = dataProcess.getSmsNum();
					putCount(2, obj);
					obj = dataProcess.getCallLogNum();
					putCount(3, obj);
					obj = dataProcess.getBookmarkNum();
					putCount(4, obj);
					obj = dataProcess.getCalendarNum();
					putCount(5, obj);
					// A snapshot is taken under the lock; if resetData ran during counting, an
					// empty map is sent.
					Map tempMap = new HashMap();
					synchronized (ReadDataNumLogic.this) {
						if (map != null) {
							tempMap.putAll(map);
						}
					}
					LogUtil.d(TAG, "getMediaData() send data message count:"	+ tempMap.size());
					notifyMessage(11, tempMap);
				}													
			}		
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}

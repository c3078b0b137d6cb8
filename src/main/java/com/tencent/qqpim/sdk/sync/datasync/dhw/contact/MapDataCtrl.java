/*
 * Exchanges the contact and group mapping tables, which map a name to an id, version and label
 * entry and are persisted by a store keyed on the guid. Outbound, buildPacket flattens both maps
 * once into an ItemPairMessage, cuts its bytes into numbered PhotoPiece slices on uploadQueue, and
 * returns one compressed, encrypted slice per call, setting END when none remain. Inbound,
 * parseResult decrypts each piece and buffers it in receiveQueue until the last index arrives; it
 * then rebuilds both maps from the joined bytes and saves them. setCryptoKeys must run first:
 * outbound slices use recvKey and inbound ones use sendKey.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import android.text.TextUtils;

import com.protocol.codec.io.MessageInputStream;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.model.RecordInfo;
import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDao;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl.DataStatus;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.SyncSession;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupEntry;
import com.tencent.belnonor.sdk.sync.datasync.dhw.map.MapStore;
import com.tencent.belnonor.sdk.sync.datasync.dhw.map.SyncMapModel;
import com.tencent.qqpim.sdk.util.log.SyncTraceRecorder;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.util.ZipUtil;

import app.messages.Item;
import app.messages.ItemPairMessage;
import app.messages.PhotoPiece;
import app.messages.PieceHead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import com.tencent.wscl.wslib.platform.EncryptTool;

public class MapDataCtrl implements SyncSession {
	
	
	/**
	 * Null until buildPacket finds the upload queue empty, then END.
	 */
	private DataStatus status = null;
	private byte[] sendKey = null;
	private byte[] recvKey = null;
	/**
	 * Holds inbound slices in arrival order until the one whose index equals its total arrives.
	 */
	private Queue<PhotoPiece> receiveQueue = null;
	private Queue<PhotoPiece> uploadQueue = null;
	/**
	 * Running byte count of the buffered slices; it sizes the joined array in assemblePiece.
	 */
	private int pendingLength = 0;
	private Map<String, ContactEntry> contactMap = null;
	private Map<String, GroupEntry> groupMap = null;
	/**
	 * Cached result of isValid; null means it has not been computed yet.
	 */
	private Boolean hasData = null;
	
	private MapStore dataStore = null;
	
	public MapDataCtrl(String guid){
		
		dataStore = new SyncMapModel(guid);
		
	}
	
	@Override
	public void setCryptoKeys(byte[] sendKey, byte[] recvKey) {
		
		this.sendKey = sendKey;
		this.recvKey = recvKey;
		
	}

	@Override
	public byte[] buildPacket(int packageSize) {
		
		// Builds the queue only on the first call, so each later call pops the next slice; the
		// status turns END only on the call that finds the queue empty.
		buildUploadQueue(packageSize);
		//从上传的列表中pull出一个分片
		  if (uploadQueue != null && uploadQueue.peek() != null){
			  
				Logger.i("MapDataCtrl", "getData() mUploadMapPiece size = " + uploadQueue.size());
				return encodePiece(uploadQueue.poll()); //poll 是将队列最前面的元素删除，并返回删除的元素
					
		  }else{
			  
			  //置状态为结束状态
			  status = DataStatus.DATA_STATUS_END;
		  }
		return null;
	}

	/**
	 * 解析服务端写回的数据包
	 * @param data 服务端返回的数据
	 * @return DataStatus.DATA_STATUS_ERROR/DATA_STATUS_END/DATA_STATUS_POST 对应的状态码，由服务端返回的数据来判断
	 * 同步状态
	 */
	@Override
	public int parseResult(byte[] data) {
		
		Logger.i("MapDataCtrl", "writeBack()");
		
		int status;
		
		// Null data, an undecodable piece or an incomplete slice set all return POST so the
		// exchange continues; only a fully joined map yields END, or ERROR if parsing it throws.
		if (data == null){
			
			status = DataStatus.DATA_STATUS_POST.getCode();
			
		}else{
			
			PhotoPiece iPhoto = decodePiece(data);
			if (iPhoto == null){
				
				status = DataStatus.DATA_STATUS_POST.getCode();
				
			}else{
			
				byte[] recvData = assemblePiece(iPhoto);
			
				if (recvData != null){
					
					try {
						
						status = mergeMapBytes(recvData);
						
					} catch (Throwable t) {
						
						Logger.e("MapDataCtrl", "writeBack() t = " + t.toString());
						status = DataStatus.DATA_STATUS_ERROR.getCode();
					}
					
				}else{
					
					status = DataStatus.DATA_STATUS_POST.getCode();			
				}
			}
		}
		return status;
	}

	@Override
	public Map<String, ContactEntry> getAddMap() {
		
		// Loaded from the store once; a missing file gives an empty map, so callers never get
		// null.
		if (contactMap == null){
			
			//从文件中读入联系人map
			contactMap = dataStore.loadContactMap(); 
			
			if (contactMap == null){
				
				contactMap = new HashMap<String, ContactEntry>();
			}
		}
		
		Logger.i("MapDataCtrl", "getContactMap() size = " + contactMap.size());
		return contactMap;
	}
	
	@Override
	public Map<String, GroupEntry> getUpdateMap() {
		
		if (groupMap == null){
			
			groupMap = dataStore.loadGroupMap();
			
			if (groupMap == null){
				
				groupMap = new HashMap<String, GroupEntry>();
			}
		}
		
		return groupMap;
	}

	/**
	 * 将需要上传的联系人和群组数据构建成序列化分片结构，放入上传队列
	 * 并将联系人和群组map清空
	 * @param pieceSize 每个分片的大小
	 */
	private void buildUploadQueue(int pieceSize){
		
		// Runs once per instance, and the contact and group maps are cleared after they are read,
		// so what is queued is a single snapshot.
		if (uploadQueue == null){
			//PhotoPiece : 一些数据，包括pieceHead ,data(分片数据)
			// uploadQueue 已经构建，等待上传的分片管道
			 uploadQueue = new LinkedList<PhotoPiece>();
			
			ItemPairMessage pairMsg = new ItemPairMessage();
			ArrayList<Item> items = new ArrayList<Item>();
			ArrayList<Item> extras = new ArrayList<Item>();
			
			//通讯录

			Map<String, ContactEntry> contactMap = getAddMap();

			if (contactMap != null && contactMap.size() > 0){
				
				Logger.i("MapDataCtrl", "catchData() contactmap size = " + contactMap.size());
   
				Iterator<Entry<String, ContactEntry>> cmi  = contactMap.entrySet().iterator();			
				
				while (cmi.hasNext()){
					 Entry<String, ContactEntry> cmEntry = cmi.next();
					 //获取联系人
					 ContactEntry conEntry = cmEntry.getValue();
					
					//构建pimitem(Item数据结构)，包含联系人的name，id，version，label
					Item item = new Item();
					
					item.name = conEntry.name;   //联系人名字
					item.count = conEntry.id;    //联系人id
					
					item.timestamp = conEntry.version;   //联系人时间戳

					//联系人的信息，有name，id，label
					if (conEntry.label == null){
						// A null label travels as an empty string; mergeMapBytes maps an empty
						// label back to null with hasLabel false.
						item.label = "";
					}else{
						item.label = conEntry.label;
					}
					
					
					items.add(item);
				}
				
				//清空该集合中的数据，通讯录
				contactMap.clear();
			}
				/**
				 * 构建group
				 */
				Map<String, GroupEntry> groupMap = getUpdateMap();
		
				if (groupMap != null && groupMap.size() > 0){
					
					Logger.i("MapDataCtrl", "catchData() groupmap size = " + groupMap.size());
					Iterator<Entry<String, GroupEntry>> gmi  = groupMap.entrySet().iterator();			
					while (gmi.hasNext()){
						Entry<String, GroupEntry> gmEntry = gmi.next();
						
						GroupEntry groupEntry = gmEntry.getValue();
						//构建pimitem(Item数据结构)
						Item group = new Item();
						
						group.name = groupEntry.name;   
						group.count = groupEntry.id;
						
						group.timestamp = (int) groupEntry.timestamp;
					    
						extras.add(group);
						
					}
				
				groupMap.clear();
				
			}
	
		pairMsg.items = items;
		pairMsg.extras = extras;
			
			byte[] dataBytes = pairMsg.toByteArray();  //把联系人和群组序列化为[byte]数组
			
			// With nothing to send the queue stays empty, and the next buildPacket call reports
			// END.
			if (dataBytes == null || dataBytes.length == 0){
				
				return;  //如果没有数据  ，就什么事都不做，直接返回结束
			}
			//有数据，就计算分，片间隔
			int totalLen = dataBytes.length;  //[byte]数组长度
			
            //分片数量
			int segCount = totalLen/pieceSize + 1;  //向下取整+1
			int read = 0;
			
			//开始安排分片
			for (int ithIslice = 1; ithIslice <= segCount; ithIslice ++){
				
				//构造PhotoPiece消息
				PhotoPiece photoPiece = new PhotoPiece();
				
				//构造PieceHead消息
				PieceHead pieceHead = new PieceHead();
				// Indexes are 1-based and the last slice has index equal to total, which is how
				// assemblePiece detects completion.
				pieceHead.index = ithIslice;     //设置分片序号
				pieceHead.total = segCount;     //设置总分片数
				
				photoPiece.head = pieceHead;  //把PieceHead数据装入PhotoPiece
				
				//申请分片长度的[byte]数组
				int sliceLen;
				if (ithIslice == segCount){   //如果是最后一个分片
					sliceLen = totalLen % pieceSize;  //分片长度为总数据量除以分片大小的余数
				}else{
					sliceLen = pieceSize;
				}
				byte[] slice = new byte[sliceLen];  
				//copy dataBytes 中从read开始的一段数据到刚才申请的数组中，目标数组的开始位置是0.
				System.arraycopy(dataBytes, read, slice, 0, sliceLen);
				
				//把数据装入PhotoPiece
				photoPiece.data = slice;
				
				//把分片放入上传队列中 uploadQueue 
				uploadQueue.add(photoPiece);
				
				//read累加下一个分片所需启始地址
				read += sliceLen;
			}
			
		}

	}
	
	//编码分片，先压缩再加密
	private byte[] encodePiece(PhotoPiece photoPiece){
		
		if (photoPiece == null){
			
			return null;
		}
		
			byte[] pms = photoPiece.toByteArray();
		
			if (pms != null){
				
				pms = ZipUtil.compress(pms);
			}
			
			//加密
			byte[] encodedMessage = EncryptTool.encryptBytes(pms, recvKey);
			
			return encodedMessage;
			
	}
	//将返回的bytes合成为全的map，并写文件，返回 DATA_STATUS_END 状态码
	private int mergeMapBytes(byte[] mapBytes){
		
		Logger.i("MapDataCtrl", "generalMap mapBytes lenth = " + mapBytes.length);
		
		MessageInputStream cis = new MessageInputStream(mapBytes);
		
		ItemPairMessage pairMsg = new ItemPairMessage();
		pairMsg.readFrom(cis);
		
		List<Item> items = pairMsg.items;
		
		if (items != null){
			
			if (contactMap == null){
				
				contactMap = new HashMap<String, ContactEntry>();
				
			}else{
				
				contactMap.clear();
			}
			
			for (Item item: items){
				
				if (item != null){
					
					ContactEntry ce = new ContactEntry();
					
					ce.name = item.name;
					ce.id = item.count;
					ce.version = item.timestamp;
					if (TextUtils.isEmpty(item.label)){
						ce.label = null;
						ce.hasLabel = false;
					}else{
						ce.label = item.label;
						ce.hasLabel = true;
					}
					
					
					contactMap.put(ce.name, ce);
				}
			}
			
			// Only the contact half is recorded in the trace; the group half is saved without a
			// trace entry.
			SyncTraceRecorder.getInstance().appendDownloadMap(true);
			dataStore.saveContactMap(contactMap);
		}
		
		
		List<Item> extras = pairMsg.extras;
		if (extras != null){
			
			if (groupMap == null){
				
				groupMap = new HashMap<String, GroupEntry>();
				
			}else{
				
				groupMap.clear();
			}
			
			for (Item item: extras){
				
				if (item != null){
					
					GroupEntry grope = new GroupEntry();
					
					grope.name = item.name;
					grope.id = item.count;
					grope.timestamp = item.timestamp;

					groupMap.put(grope.name, grope);
					
				}
			}
			
			dataStore.saveGroupMap(groupMap);
		}
		
		return DataStatus.DATA_STATUS_END.getCode();

	}
	//解密并解压缩得到分片消息
	private PhotoPiece decodePiece(byte[] iData){
		
		PhotoPiece iPhoto = null;
		
		if (iData != null){
			
			try {
				
				// Mirror of encodePiece: decrypt and then decompress before parsing the piece.
				byte[] pmsData = EncryptTool.decryptBytes(iData, sendKey);		
				
				if (pmsData != null){
					
					byte[] pks = ZipUtil.decompress(pmsData);			
					
					if (pks != null){
						
						MessageInputStream cis = new MessageInputStream(pks);
						
						PhotoPiece piece = new PhotoPiece();
		
						piece.readFrom(cis);
						
						iPhoto = piece;
					}
				}
				
			} catch (Throwable t) {
				
				// Errors are swallowed and null is returned, which parseResult treats as POST.
				Logger.e("MapDataCtrl", "getPhotoPiece() " + t.toString());
			}
			
		}
		
		return iPhoto;
	}
	/**
	 * 组装成一个完整的map数据
	 * @param photoPiece 分片数据（从服务器返回的分片数据得到的）
	 * @return 完整的map数据 	byte[]，分片未收齐时为null
	 */
	private byte[] assemblePiece(PhotoPiece photoPiece){
		
		byte[] sliceData = null;
		
		if  (photoPiece != null){
			
			if (receiveQueue == null){
				
				receiveQueue = new LinkedList<PhotoPiece>();
			}
			//累加已接收分片的总长度
			pendingLength += photoPiece.data.length;
			receiveQueue.offer(photoPiece); //offer 是将元素放入队列的最后
			
			PieceHead pHead = photoPiece.head;
			
			//如果这是最后一个分片
			if (pHead.total == pHead.index){
				//判断分片序号(第几个分片)和队列中的分片数是否相等
				if (pHead.index == receiveQueue.size()){
					
			
					sliceData = new byte[pendingLength];
					int read = 0;
					while (receiveQueue.peek() != null){
						//取出所有分片，并拷贝到字节数组[sliceData]中
						photoPiece = receiveQueue.poll();  //将队列最前面的元素删除，并返回删除的元素
						if (photoPiece == null){   //若取出的分片为空，立即返回
							receiveQueue.clear();
							pendingLength = 0;
							return null;
						}
						byte[] piece = photoPiece.data;
						// Slices are joined in arrival order, not by their head index.
						System.arraycopy(piece, 0, sliceData, read, piece.length);
						read += piece.length;
					}
					
				}else{
					
					receiveQueue.clear();
				}
				
				// Reset after every final-index piece, whether the join succeeded or the buffer
				// was discarded.
				pendingLength = 0;
			}
		}
		
		return sliceData;

	}
	
	/**
	 * 获取目前的同步状态
	 * @return 同步状态
	 */
	@Override
	public DataStatus getStatus() {
		
		return status;
	}
	
	@Override
	public Map<Integer, ContactEntry> getDeleteMap() {
		
		// Re-keys the contact map by numeric id; an empty map gives null, and entries sharing an
		// id keep the last one.
		Map<String, ContactEntry> cMap = getAddMap();
		if (cMap == null || cMap.size() == 0){
			
			return null;
			
		}else{
			
			Map<Integer, ContactEntry> cMapInt = new HashMap<Integer, ContactEntry>();
			
			for (Entry<String, ContactEntry> item: cMap.entrySet()){
				
				ContactEntry value = item.getValue();
				
				if (value != null){
					
					cMapInt.put(value.id, value);
				}
			}
			
			return cMapInt;
		}
	}
	
	@Override
	public void setAddMap(Map<String, ContactEntry> cMapString) {
		
		Logger.i("MapDataCtrl", "updateContactMap() size = " + (cMapString == null ? "null" : cMapString.size()));
			
		/**
		 * 以下将contactmap的数据写入map文件中备份
		 */
		dataStore.saveContactMap(cMapString);
	}
	
	@Override
	public void setUpdateMap(Map<String, GroupEntry> gMapString) {
		
		dataStore.saveGroupMap(gMapString);
	}
	
	@Override
	public String getSessionId(){
		
		return dataStore.loadSyncKey();
	}
	
	@Override
	public void clearState(){
		// Empties both in-memory maps and then deletes the stored files, so later lookups start
		// from nothing.
		if (contactMap == null){
			
			contactMap = new HashMap<String, ContactEntry>();
			
		}else{
			
			contactMap.clear();
		}
		
		if (groupMap == null){
			
			groupMap = new HashMap<String, GroupEntry>();
			
		}else{
			
			groupMap.clear();
		}
		dataStore.deleteAllFiles();
	}

	@Override
	public boolean isValid() {
		
		// Computed once and cached. It is true unless the contact map file is missing, or the
		// group map file is missing while the system has at least one contact group. It also loads
		// both maps into the fields, replacing any in-memory contents.
		if (hasData == null){
			
			hasData = true;
				
			contactMap = dataStore.loadContactMap();
			
			if (contactMap == null){
				
				hasData = false;
			}
			
			groupMap = dataStore.loadGroupMap();
			
			if (groupMap == null){
				
				// Queries the system group table with the global ContextHolder context, since this
				// class keeps no context of its own.
				List<RecordInfo> groups = SYSContactGroupDao.getInstance(ContextHolder.context).getAllGroups();
				
				if (groups != null && groups.size() > 0){
					
					hasData = false;
				}
			}
			
		}
		return hasData;
	}

	@Override
	public void setAccountName(String accountName) {
		// Stored alongside the maps through the same guid-keyed store.
		dataStore.saveAccountName(accountName);
	}
	

}

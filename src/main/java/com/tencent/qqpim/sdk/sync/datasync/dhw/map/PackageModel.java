/*
 * Converts contact sync items, task info and contact-group changes to and from
 * AttachmentListMessage. Each Attachment pairs a Detail with JCE-serialized content bytes. The
 * Detail carries an op code (1 add, 2 modify, 3 delete), the record key in message, a level, a
 * timestamp and a source. Pack methods build a new message from their input. Unpack methods decode
 * an incoming message into instance lists, which the getters expose afterwards. unpackItems
 * appends to lazily created lists that persist until clear(). unpackGroups replaces its group
 * lists on each call, and unpackRemoteGroups accumulates into a map and a source list that clear()
 * leaves alone.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.map;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.belnonor.sdk.contract.ItemCodec;
import com.tencent.qqpim.sdk.contract.ItemSynced;
import com.tencent.qqpim.sdk.defines.EntityConverter;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ChangeRecord;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.ContactSnapshot;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.GroupChangeRecord;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.RemoteGroupChange;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.SyncItem;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncTaskInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.messages.Attachment;
import app.messages.AttachmentListMessage;
import app.messages.Detail;
import app.messages.KeyPayload;
import app.messages.Payload;
import app.messages.PhotoPiece;
import app.messages.PieceHead;
import app.messages.Summary;
import app.messages.TagsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把自身的数据映射为Data Hub需要的带格式的类
 * 
 *
 */
public class PackageModel {

	/**
	 * Filled by unpackItems from code-1 attachments; addedLevels receives one level in the same
	 * step, so index i of both lists describes the same record.
	 */
	private List<ItemSynced> addedItems = null;

	private List<ItemSynced> modifiedItems = null;

	/**
	 * Keys from code-3 attachments, appended together with deletedLevels so the two lists stay
	 * index-aligned.
	 */
	private List<String> deletedKeys = null;
	
	private List<Integer> addedLevels = null;
	
	private List<Integer> modifiedLevels = null;
	
	private List<Integer> deletedLevels = null;

	/**
	 * Appended by recordChange during unpackItems and never emptied by clear(), so records from
	 * earlier unpack calls remain.
	 */
	private List<ChangeRecord> changeRecords = null;

	/**
	 * The three group lists are replaced by new lists on every successful unpackGroups call.
	 */
	private List<GroupChangeRecord> addedGroups = null;

	private List<GroupChangeRecord> modifiedGroups = null;

	private List<GroupChangeRecord> deletedGroups = null;
	
	/**
	 * Keyed by Detail.message; a later change with the same key overwrites the earlier one, and
	 * clear() does not reset this map.
	 */
	private Map<String, RemoteGroupChange> remoteGroupChanges = null;
	
	private List<String> sources = null;


	/**
	 * Created with EntityConverter.create(1) by whichever of packItems or unpackItems runs first,
	 * then shared by both.
	 */
	private ItemCodec codec = null;

	public PackageModel() {

	}

	/**
	 * Returns null for a null or empty list. ADD and MDF items get a Payload holding the
	 * codec-encoded entity in key and the touch tag in payload, serialized into
	 * attachment.content. DEL items get only a Detail. Example: a DEL item with key "k" and level
	 * 5 gives code 3, message "k", level 5, no timestamp and no content.
	 */
	public AttachmentListMessage packItems(List<SyncItem> items) {
		AttachmentListMessage content = null;
		if (items == null || items.size() == 0) {
			return content;
		}

		if (codec == null) {
			codec = EntityConverter.create(1);
		}

		content = new AttachmentListMessage();
		content.kind = 1;
		
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		SyncItem.OpType op = SyncItem.OpType.ADD;
		
		Payload msgPayload = null;
		for (SyncItem item : items) {
			ItemSynced temp = item.getEntity();

			// 确定op type
			if (item.getOpType() == SyncItem.OpType.MDF
					|| item.getOpType() == SyncItem.OpType.ADD) {
				msgPayload = new Payload();
				
				// key
				if (item.hasEntity() && temp != null) {
					// If encoding yields null, the Payload is still sent but with its key left
					// unset.
					byte[] contactBytes = codec.encode(temp);
					if (contactBytes != null) {
						msgPayload.key = contactBytes;
					}
					
				}
				
				// payload
				if (item.hasTouchTag()) {
					KeyPayload touchTag = new KeyPayload();
					touchTag.value = item.getTouchTag();
					msgPayload.payload = touchTag;
				}	
			}
			
			// Detail
			Detail msgDetail = new Detail();
			// op type
			SyncItem.OpType opType = item.getOpType();
			// Op codes written here are the same codes unpackItems and unpackGroups switch on.
			if (opType == SyncItem.OpType.ADD) {
				msgDetail.code = 1;
				msgDetail.timestamp = item.getTimestamp();
			} else if (opType == SyncItem.OpType.MDF) {
				msgDetail.code = 2;
				msgDetail.timestamp = item.getTimestamp();
			} else if (opType == SyncItem.OpType.DEL) {
				msgDetail.code = 3;
			}

			// contact key
			msgDetail.message = item.getKey();
			// level
			if (opType != SyncItem.OpType.ADD) {
				msgDetail.level = item.getLevel();
			}
			
			// touchtag
			if (item.hasTouchTag()) {
				msgDetail.source = item.getTouchTag();
			}
			
			Attachment attachment = new Attachment();
			attachment.detail = msgDetail;
			// Only ADD and MDF attachments carry content; a delete is described by the Detail
			// alone.
			if (((item.getOpType() == SyncItem.OpType.ADD) || item.getOpType() == SyncItem.OpType.MDF)
					&& msgPayload != null) {
				attachment.content = msgPayload.toByteArray();
			}			
			
			attachmentList.add(attachment);
		}
		
		content.attachments = attachmentList;
		
		return content;
	}

	/**
	 * Returns UNPACKAGE_ERROR only for a null message or null attachment list. Otherwise it
	 * returns SUCC, even when some attachments are skipped or fail to decode. Results are appended
	 * to the existing lists, so callers call clear() between batches to avoid mixing them.
	 */
	public int unpackItems(AttachmentListMessage attachmentListMessage) {
		
		if (attachmentListMessage == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		List<Attachment> list = attachmentListMessage.attachments;
		if (list == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		if (codec == null) {
			codec = EntityConverter.create(1);
		}

		if (addedItems == null) {
			addedItems = new ArrayList<ItemSynced>();
		}
		if (modifiedItems == null) {
			modifiedItems = new ArrayList<ItemSynced>();
		}
		
		if (deletedKeys == null) {
			deletedKeys = new ArrayList<String>();
		}
		
		if(addedLevels == null) {
			addedLevels = new ArrayList<Integer>();
		}
		
		if(modifiedLevels == null) {
			modifiedLevels = new ArrayList<Integer>();
		}
		
		if (deletedLevels == null) {
			deletedLevels = new ArrayList<Integer>();
		}
		
		for (Attachment attachment : list) {
			
			// Detail
			Detail detail = attachment.detail;
			// Attachments without a Detail are skipped silently.
			if (detail == null) {
				continue;
			}
			
			// op
			int opCode = detail.code;
			switch (opCode) {
			case 1: {
				// 新增
				byte[] content = attachment.content;
				// An add without content is skipped entirely, so it produces no change record
				// either.
				if (content == null) {
					continue;
				}
				JceInputStream input = new JceInputStream(content);
				Payload payload = new Payload();
				// Parsing happens outside the try block, so an exception from readFrom propagates
				// to the caller instead of being logged.
				payload.readFrom(input);
				
				try {
					
					// 增加变更响应记录
					recordChange(payload.payload, detail.level, detail.message);
					
					// key
					byte[] contactData = payload.key;
					// 加入item			
					if (contactData != null) {
						// The level is appended only when decoding yields an item, keeping
						// addedLevels aligned with addedItems.
						ItemSynced item = codec.decode(contactData);
						if (item != null) {
							addedItems.add(item);
							addedLevels.add(detail.level);
						}
					}
				} catch (Throwable e) {
					Logger.e("PackageModel", "unpackContact" + e.toString());
				}
				break;
			}
			case 2: {
				// 修改
				byte[] content = attachment.content;
				if (content == null) {
					continue;
				}
				JceInputStream input = new JceInputStream(content);
				Payload payload = new Payload();
				payload.readFrom(input);			
				
				try {
					
					byte[] contactData = payload.key;
					
					// 增加变更响应记录
					recordChange(payload.payload, detail.level, detail.message);
					
					// 加入item					
					if (contactData != null && contactData.length > 0) {
						ItemSynced item = codec.decode(contactData);
						if (item != null) {
							// The decoded entity's key is replaced with the key from
							// Detail.message.
							item.setKey(detail.message);
							modifiedItems.add(item);
							modifiedLevels.add(detail.level);
						}
					}
				} catch (Exception e) {
					Logger.e("PackageModel", e.toString());
				}
				
				break;
			}
			case 3: {
				// 删除
				// 通过key删除
				deletedKeys.add(detail.message);
				deletedLevels.add(detail.level);
				break;
			}
			// Unknown op codes are ignored without error.
			default:
				break;
			}
			
		}
		
		return DataSyncCtrl.ResultCode.SUCC.getCode();
	}

	/**
	 * Each task becomes an Attachment whose Detail holds retry count (code), name, path (source),
	 * state (level) and timestamp. Its Summary content holds status, session key, account and
	 * host. A null name, path or host and a zero timestamp leave the defaults. The list is
	 * iterated directly, so callers pass a non-null list.
	 */
	public AttachmentListMessage packTasks(List<SyncTaskInfo> taskList) {

		AttachmentListMessage personumCenterListMessage = new AttachmentListMessage();
			
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		
		for (SyncTaskInfo task : taskList) {
			// Detail
			Detail msgDetail = new Detail();
			msgDetail.code = task.getRetryCount();
			if (task.getName() != null) { 
				msgDetail.message = task.getName();
			}
			String path = task.getPath();
			if (path != null) {
				msgDetail.source = path;
			}
			msgDetail.level = task.getState();
			long timeStamp = task.getTimestamp();
			if (timeStamp != 0) {
				msgDetail.timestamp = timeStamp;
			}
			
			// Summary
			Summary summary = new Summary();
			summary.id = task.getStatus();	
			summary.tag = task.getSessionKey();
			summary.note = task.getUserAccount();
			String host = task.getHost(); 
			if (host != null) {
				summary.label = host;
			}
			
			Attachment attachment = new Attachment();
			attachment.detail = msgDetail;
			attachment.content = summary.toByteArray();
			
			attachmentList.add(attachment);
		}	
		
		personumCenterListMessage.attachments = attachmentList;
		
		return personumCenterListMessage;
	}

	/**
	 * A null payload adds nothing. A value StringUtil.isEmpty rejects becomes an ADD record
	 * carrying that value. Otherwise a DEL record with a null value is added. Example: value "t1",
	 * key "k", level 3 gives ADD, "k", 3, "t1".
	 */
	private void recordChange(KeyPayload payload, int level, String key) {
		if(changeRecords == null) {
			changeRecords = new ArrayList<ChangeRecord>();
		}
		if(payload != null) {
			String payloadStr = payload.value;
			if(! StringUtil.isEmpty(payloadStr)) {
				ChangeRecord changeRecord = new ChangeRecord();
				changeRecord.action = ChangeRecord.Action.ADD;
				changeRecord.key = key;
				changeRecord.level = level;
				changeRecord.value = payloadStr;
				changeRecords.add(changeRecord);
			} else {
				ChangeRecord changeRecord = new ChangeRecord();
				changeRecord.action = ChangeRecord.Action.DEL;
				changeRecord.key = key;
				changeRecord.level = level;
				changeRecord.value = null;
				changeRecords.add(changeRecord);
			}
		}
	}


	public List<ItemSynced> getAddedItems() {
		return addedItems;
	}

	public List<ItemSynced> getModifiedItems() {
		return modifiedItems;
	}

	public List<String> getDeletedKeys() {
		return deletedKeys;
	}


	/**
	 * 返回所有item总数
	 */
	public int getCount() {
		int count = 0;

		if (addedItems != null) {
			count = count + addedItems.size();
		}

		if (modifiedItems != null) {
			count = count + modifiedItems.size();
		}

		if (deletedKeys != null) {
			count = count + deletedKeys.size();
		}

		return count;
	}

	/**
	 * Empties item, key and level lists only; changeRecords, group lists, remoteGroupChanges and
	 * sources keep their contents.
	 */
	public void clear() {
		if (addedItems != null) {
			addedItems.clear();
		}

		if (modifiedItems != null) {
			modifiedItems.clear();
		}

		if (deletedKeys != null) {
			deletedKeys.clear();
		}

		if (addedLevels != null) {
			addedLevels.clear();
		}

		if (modifiedLevels != null) {
			modifiedLevels.clear();
		}

		if (deletedLevels != null) {
			deletedLevels.clear();
		}
	}

	public List<ChangeRecord> getChangeRecords() {
		return changeRecords;
	}

	public List<Integer> getAddedLevels() {
		return addedLevels;
	}
	
	public List<Integer> getModifiedLevels() {
		return modifiedLevels;
	}
	
	public List<Integer> getDeletedLevels() {
		return deletedLevels;
	}
	
	
	/**
	 * Parses each attachment's content as a Summary. Only attachments whose Summary id is 1
	 * produce a RemoteGroupChange, marked SUCC, with kind chosen from detail.code. A code outside
	 * 1 to 3 leaves kind unset. Results accumulate across calls.
	 */
	public int unpackRemoteGroups(AttachmentListMessage attachmentListMessage){
		
		if (attachmentListMessage == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		List<Attachment> list = attachmentListMessage.attachments;
		if (list == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		for (Attachment attachment : list) {
			Detail detail = attachment.detail;
			byte[] content = attachment.content;
			JceInputStream input = new JceInputStream(content);
			Summary summary = new Summary();
			summary.readFrom(input);
			
			// status
			if(summary.id == 1){
			    // op 
				RemoteGroupChange change = new RemoteGroupChange();
				change.key = detail.message;
				change.level = detail.level;
				change.status = RemoteGroupChange.Status.SUCC;
				if(detail.code == 1){
					change.kind = RemoteGroupChange.ChangeKind.ADD;
				}else if(detail.code == 2){
					change.kind = RemoteGroupChange.ChangeKind.MDF;
				}
				if(detail.code == 3){
					change.kind = RemoteGroupChange.ChangeKind.DEL;
				}	
				if(remoteGroupChanges == null){
					remoteGroupChanges = new HashMap<String, RemoteGroupChange>();
				}
				// A repeated key replaces the earlier change in the map.
				remoteGroupChanges.put(detail.message, change);
				
				// tag
				if(detail.source != null){
					if(sources == null){
						sources = new ArrayList<String>();
					}
					sources.add(detail.source);
				}
			}
			
		}
		
		return DataSyncCtrl.ResultCode.SUCC.getCode();
	}
	
	public Map<String, RemoteGroupChange> getRemoteGroupChanges(){
		return remoteGroupChanges;
	}
	
	public List<String> getSources(){
		return sources;
	}

	/**
	 * Returns null for a null snapshot. The piece head copies index, total and size, and the data
	 * field is assigned the snapshot's own byte array rather than a copy.
	 */
	public PhotoPiece toPhotoPiece(ContactSnapshot photoSnapshot) {
		
		PhotoPiece piece = null;
		if(photoSnapshot == null){
			return piece;
		}
		
		piece = new PhotoPiece();
		// head
		PieceHead pieceHead = new PieceHead();
		pieceHead.index = photoSnapshot.index;
		pieceHead.total = photoSnapshot.total;
		pieceHead.size = photoSnapshot.size;
		piece.head = pieceHead;
		// data
		piece.data = photoSnapshot.data;
	
		return piece;
	}
	
	/**
	 * Returns null for a null list and skips null entries. ADD sets a timestamp, MDF sets level
	 * and timestamp, and DEL sets level only. Non-delete groups get a TagsMessage with id, label,
	 * tag and note mapped to title, tags, url and author. An exception mid-loop is logged, and the
	 * attachments built so far are returned.
	 */
	public AttachmentListMessage packGroups(List<GroupChangeRecord> groups){
		
		if(groups == null){
			return null;
		}
		
		// groups
		AttachmentListMessage content = new AttachmentListMessage();
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		try {
			for(GroupChangeRecord group : groups){
				if(group != null){
					Attachment attachment = new Attachment();
					
					// detail
					Detail msgDetail = new Detail();
					// op type
					if(group.type == GroupChangeRecord.ChangeType.ADD){
						msgDetail.code = 1;
						msgDetail.timestamp = group.getTimestamp();
					}else if(group.type == GroupChangeRecord.ChangeType.MDF){
						msgDetail.code = 2;
						msgDetail.level = group.level;
						msgDetail.timestamp = group.getTimestamp();
					}else if(group.type == GroupChangeRecord.ChangeType.DEL){
						msgDetail.code = 3;
						msgDetail.level = group.level;
					}
					// contact key
					msgDetail.message = group.key;
					attachment.detail = msgDetail;
					
					// TAG
					if(group.type != GroupChangeRecord.ChangeType.DEL){
						TagsMessage tagsMsg = new TagsMessage();
						JceOutputStream eapOutput = new JceOutputStream();
						// UTF-8 here matches the encoding set on the read side in unpackGroups.
						eapOutput.setServerEncoding("UTF-8");
						// id
						tagsMsg.title = group.id;
							
						// keywords
						tagsMsg.tags = group.label;
							
						// pane
						tagsMsg.url = group.tag;
							
						// author
						tagsMsg.author = group.note;
							
						tagsMsg.writeTo(eapOutput);
						attachment.content = eapOutput.toByteArray();
					}
					
					attachmentList.add(attachment);
				}
			}
		} catch (Exception e) {
			Logger.e("PackageModel", e.getMessage());
		}
		
		content.attachments = attachmentList;
		
		return content;
	}
	
	/**
	 * Both null checks return before the lists are replaced, so a failed call keeps the previous
	 * results. A successful call discards them. Every op code, including delete, needs content to
	 * be parsed, and an attachment without content is skipped.
	 */
	public int unpackGroups(AttachmentListMessage attachmentListMessage){
		
		if (attachmentListMessage == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		List<Attachment> list = attachmentListMessage.attachments;
		if (list == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		
		addedGroups = new ArrayList<GroupChangeRecord>();
		modifiedGroups = new ArrayList<GroupChangeRecord>();
		deletedGroups = new ArrayList<GroupChangeRecord>();
		
		for (Attachment attachment : list) {
			Detail detail = attachment.detail;
			if (detail == null) {
				continue;
			}
			
			int opCode = detail.code;
				
			switch (opCode) {
			// Added groups take no key from the Detail; only id, level and tag fields are set.
			case 1: {
				byte[] content = attachment.content;
				if (content == null) {
					continue;
				}
				JceInputStream input = new JceInputStream(content);
				input.setServerEncoding("UTF-8");
				TagsMessage tagsMessage = new TagsMessage();
				tagsMessage.readFrom(input);
				
				// group
				GroupChangeRecord addedGroup = new GroupChangeRecord();
				// id
				addedGroup.id = tagsMessage.title;
				// level
				addedGroup.level = detail.level;
				// keywords
				addedGroup.label = tagsMessage.tags;
				// pane
				addedGroup.tag = tagsMessage.url;
				// author
				addedGroup.note = tagsMessage.author;
				
				// 加入操作列表
				addedGroups.add(addedGroup);
				break;
			}
			// Modified groups take their key from Detail.message along with the same tag fields as
			// an add.
			case 2: {
				byte[] content = attachment.content;
				if (content == null) {
					continue;
				}
				JceInputStream input = new JceInputStream(content);
				input.setServerEncoding("UTF-8");
				TagsMessage tagsMessage = new TagsMessage();
				tagsMessage.readFrom(input);
				
				// group
				GroupChangeRecord modifiedGroup = new GroupChangeRecord();
				// key
				modifiedGroup.key = detail.message;
				// level
				modifiedGroup.level = detail.level;
				
				// id
				modifiedGroup.id = tagsMessage.title;
				// keywords
				modifiedGroup.label = tagsMessage.tags;
				// pane
				modifiedGroup.tag = tagsMessage.url;
				// author
				modifiedGroup.note = tagsMessage.author;
					
				// 加入操作列表
				modifiedGroups.add(modifiedGroup);
				break;
			}
			// For a delete, only title is read from the parsed TagsMessage; key and level come
			// from the Detail.
			case 3: {
				byte[] content = attachment.content;
				if (content == null) {
					continue;
				}
				JceInputStream input = new JceInputStream(content);
				input.setServerEncoding("UTF-8");
				TagsMessage tagsMessage = new TagsMessage();
				tagsMessage.readFrom(input);
				
				// group
				GroupChangeRecord deletedGroup = new GroupChangeRecord();
				// id
				deletedGroup.id = tagsMessage.title;
				// level
				deletedGroup.level = detail.level;
				// key
				deletedGroup.key = detail.message;
				
				// 加入操作列表
				deletedGroups.add(deletedGroup);
				break;
			}
			
			default:
				break;
			}
		}
		
		return DataSyncCtrl.ResultCode.SUCC.getCode();
	}
	
	
	public List<GroupChangeRecord> getAddedGroups(){
		return addedGroups;
	}
	
	
	public List<GroupChangeRecord> getModifiedGroups(){
		return modifiedGroups;
	}
	
	public List<GroupChangeRecord> getDeletedGroups(){
		return deletedGroups;
	}
}

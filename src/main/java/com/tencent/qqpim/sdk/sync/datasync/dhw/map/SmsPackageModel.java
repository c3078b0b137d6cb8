/*
 * Converts SMS sync items and task info to and from AttachmentListMessage. Each SMS entity is
 * encoded with EntityConverter.create(4) into an SmsMessage payload. Only the add operation (code
 * 1) is handled. Packing writes an op code and content only for ADD items, and unpacking ignores
 * every other code. Decoded items and their levels accumulate across unpackItems calls until
 * clear() empties them.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.map;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.sdk.contract.ItemCodec;
import com.tencent.qqpim.sdk.contract.ItemSynced;
import com.tencent.qqpim.sdk.defines.EntityConverter;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.SyncItem;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.SyncTaskInfo;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.Attachment;
import app.messages.AttachmentListMessage;
import app.messages.Detail;
import protocol.SmsMessage;
import app.messages.Summary;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信 & Data Hub
 * 
 *
 */
public class SmsPackageModel {

	/**
	 * Created on first use by packItems or unpackItems and reused afterwards.
	 */
	private ItemCodec codec = null;

	private List<ItemSynced> items = null;

	private List<Integer> levels = null;

	public SmsPackageModel() {
	}

	/**
	 * Returns null for a null or empty list. ADD items get code 1, a timestamp and SmsMessage
	 * content holding the encoded entity. Other items keep the default code and carry no content,
	 * but still send key, level and touch tag.
	 */
	public AttachmentListMessage packItems(List<SyncItem> itemList) {
		AttachmentListMessage content = null;
		if (itemList == null || itemList.size() == 0) {
			return content;
		}

		if (codec == null) {
			codec = EntityConverter.create(4);
		}

		content = new AttachmentListMessage();
		content.kind = 1;
		
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		SyncItem.OpType op = SyncItem.OpType.ADD;
		
		SmsMessage smsMessage = null;
		for (SyncItem item : itemList) {
			ItemSynced temp = item.getEntity();
			// Reset on every item so that a non-ADD item never reuses the previous item's
			// SmsMessage.
			smsMessage = null;

			// 确定op type
			if (item.getOpType() == SyncItem.OpType.ADD) {
				smsMessage = new SmsMessage();
				// payload
				byte[] barr = codec.encode(temp);
				if (barr != null) {
					smsMessage.payload = barr;
				}
			}
			
			// Detail
			Detail msgDetail = new Detail();
			// op type
			SyncItem.OpType opType = item.getOpType();
			if (opType == SyncItem.OpType.ADD) {
				msgDetail.code = 1;
				msgDetail.timestamp = item.getTimestamp();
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
			if (smsMessage != null) {
				attachment.content = smsMessage.toByteArray();
			}			
			
			attachmentList.add(attachment);
		}
		
		content.attachments = attachmentList;
		
		return content;
	}

	/**
	 * 根据Data Hub Model解析
	 * 
	 * @param attachmentListMessage
	 */
	public int unpackItems(AttachmentListMessage attachmentListMessage) {
		
		// Returns UNPACKAGE_ERROR only for a null message or null attachment list, and SUCC
		// otherwise, regardless of skipped or undecodable attachments.
		if (attachmentListMessage == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		List<Attachment> list = attachmentListMessage.attachments;
		if (list == null) {
			return DataSyncCtrl.ResultCode.UNPACKAGE_ERROR.getCode();
		}
		
		if (codec == null) {
			codec = EntityConverter.create(4);
		}

		if (items == null) {
			items = new ArrayList<ItemSynced>();
		}
		
		if(levels == null) {
			levels = new ArrayList<Integer>();
		}
		
		for (Attachment attachment : list) {
			
			// Detail
			Detail detail = attachment.detail;
			if (detail == null) {
				continue;
			}
			
			// op
			int opCode = detail.code;
			
			switch (opCode) {
			case 1: {
				// 新增
				byte[] content = attachment.content;
				if (content == null) {
					continue;
				}
				
				// The level is appended before parsing and decoding, whether or not an item is
				// added below.
				levels.add(detail.level);
				
				JceInputStream input = new JceInputStream(content);
				SmsMessage smsMessage = new SmsMessage();
				// readFrom runs outside the try block, so a parse failure propagates to the
				// caller.
				smsMessage.readFrom(input);
				
				try {
					// payload
					byte[] smsData = smsMessage.payload;
					// 加入item				
					if (smsData != null) {
						ItemSynced item = codec.decode(smsData);
						if (item != null) {
							items.add(item);
						}
					}
				} catch (Exception e) {
					Logger.e("SmsPackageModel", "unpackContact" + e.toString());
				}
				
				break;
			}
			default:
				break;
			}	
		}
		
		return DataSyncCtrl.ResultCode.SUCC.getCode();
	}

	public List<ItemSynced> getItems() {
		return items;
	}

	public List<Integer> getLevels() {
		return levels;
	}
	
	/**
	 * A reduced form of PackageModel.packTasks. Each Detail carries only retry count (code) and
	 * name, and each Summary carries only the status. The list is iterated directly, so it must be
	 * non-null.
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
			
			// Summary
			Summary summary = new Summary();
			summary.id = task.getStatus();	
			
			Attachment attachment = new Attachment();
			attachment.detail = msgDetail;
			attachment.content = summary.toByteArray();
			
			attachmentList.add(attachment);
		}	
		
		personumCenterListMessage.attachments = attachmentList;
		
		return personumCenterListMessage;
	}
	
	/**
	 * Empties both lists in place, so lists previously returned by getItems and getLevels are
	 * emptied too.
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
		if (levels != null) {
			levels.clear();
		}
	}
}

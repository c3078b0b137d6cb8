/*
 * Converts transfer data between in-memory entities and serialized Package objects, in both
 * directions. getPackage picks a packing routine from an integer data type. That routine builds a
 * Header from mSetting with cmd 4, both sequence numbers and a session ID, and stores the
 * serialized body in Package.data. writeBack reads Package.header.dataType, picks the matching
 * unpacking routine and records the local data type on the ReceivePackage. Record types travel as
 * a DataList of CommonData entries, media and software listings as their own list structures, and
 * stream chunks as a Stream encrypted with CryptoUtil's key.
 */
package com.tencent.transfer.services.protocolsrv;

import QQShiftTransfer.Avator;
import QQShiftTransfer.BookMark;
import QQShiftTransfer.Calendar;
import QQShiftTransfer.CallLog;
import QQShiftTransfer.CommonData;
import QQShiftTransfer.CommonHeader;
import QQShiftTransfer.Contact;
import QQShiftTransfer.DataList;
import QQShiftTransfer.Group;
import QQShiftTransfer.Header;
import QQShiftTransfer.MediaInfo;
import QQShiftTransfer.OperateRet;
import QQShiftTransfer.Package;
import QQShiftTransfer.SMS;
import QQShiftTransfer.SoftwareDataList;
import QQShiftTransfer.SoftwareInfo;
import QQShiftTransfer.Stream;
import QQShiftTransfer.StreamDataList;
import QQShiftTransfer.StreamInfo;

import com.qq.taf.jce.JceInputStream;
import com.tencent.transfer.services.dataprovider.object.DataIEntity;
import com.tencent.transfer.services.dataprovider.object.DataStream;
import com.tencent.transfer.services.dataprovider.object.EntityItem;
import com.tencent.transfer.services.dataprovider.object.GroupItem;
import com.tencent.transfer.services.dataprovider.object.OpretItem;
import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;
import com.tencent.wscl.common.util.CryptoUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import entity.MediaItem;
import entity.SoftwareItem;

/**
 * Holds no per-call state apart from the session ID, so one instance can pack and unpack every
 * supported type; mSetting, used for every header, comes from AbstractPackageHelper.
 */
class DataPackageHelper extends AbstractPackageHelper {
	/**
	 * Log tag passed to every LogUtil.e call in this class.
	 */
	private static final String TAG = "DhwPackageHelper";
	/**
	 * Read only through getSessionId, which replaces null with an empty string before first use.
	 */
	private String mSessionId = null;

	/**
	 * Returns null for any type outside 1 to 30, or when the chosen routine rejects empty input.
	 * Types 1 to 15 go into header.dataType unchanged, while 16 to 30 are operation results sent
	 * as 1001 to 1015: for example, dataType 20 becomes 1005, and writeBack maps 1005 back to 20.
	 * The object must match the type, a DataStream for 7 to 11 and a DataIEntity for the rest, or
	 * the cast throws ClassCastException.
	 */
	@Override
	public Package getPackage(int dataType, Object data, int seq, int recSeqNo) {
		Package pkg = null;
		switch (dataType) {
		case 1:
			pkg = packageContact((DataIEntity) data, seq, recSeqNo);
			break;
		case 2:
			pkg = packageGroup((DataIEntity) data, seq, recSeqNo);
			break;
		case 3:
			pkg = packageCalender((DataIEntity) data, seq, recSeqNo);
			break;
		case 4:
			pkg = packageSMS((DataIEntity) data, seq, recSeqNo);
			break;
		case 5:
			pkg = packageBookMark((DataIEntity) data, seq, recSeqNo);
			break;
		case 6:
			pkg = packageCallLog((DataIEntity) data, seq, recSeqNo);
			break;
		case 7:
			pkg = packageHeader((DataStream) data, seq, recSeqNo);
			break;
		case 8:
			// Types 8 to 11 share one stream routine; only the dataType copied into the header
			// differs.
			pkg = packageMediaData((DataStream) data, 8, seq, recSeqNo);
			break;
		case 9:
			pkg = packageMediaData((DataStream) data, 9, seq, recSeqNo);
			break;
		case 10:
			pkg = packageMediaData((DataStream) data, 10, seq, recSeqNo);
			break;
		case 11:
			pkg = packageMediaData((DataStream) data, 11, seq, recSeqNo);
			break;
		case 12:
			// Types 12 to 14 share the media listing format and differ only in the header type.
			pkg = packageMediaList((DataIEntity) data, 12, seq, recSeqNo);
			break;
		case 13:
			pkg = packageMediaList((DataIEntity) data, 13, seq, recSeqNo);
			break;
		case 14:
			pkg = packageMediaList((DataIEntity) data, 14, seq, recSeqNo);
			break;
		case 15:
			pkg = packageSoftwareList((DataIEntity) data, seq, recSeqNo);
			break;
		case 16:
			// Operation-result wire types equal the local type plus 985 (16 gives 1001, 30 gives
			// 1015), so they never collide with the 1 to 15 range used for ordinary records.
			pkg = packageOpret((DataIEntity) data, 1001, seq, recSeqNo);
			break;
		case 17:
			pkg = packageOpret((DataIEntity) data, 1002, seq, recSeqNo);
			break;
		case 18:
			pkg = packageOpret((DataIEntity) data, 1003, seq, recSeqNo);
			break;
		case 19:
			pkg = packageOpret((DataIEntity) data, 1004, seq, recSeqNo);
			break;
		case 20:
			pkg = packageOpret((DataIEntity) data, 1005, seq, recSeqNo);
			break;
		case 21:
			pkg = packageOpret((DataIEntity) data, 1006, seq, recSeqNo);
			break;
		case 22:
			pkg = packageOpret((DataIEntity) data, 1007, seq, recSeqNo);
			break;
		case 23:
			pkg = packageOpret((DataIEntity) data, 1008, seq, recSeqNo);
			break;
		case 24:
			pkg = packageOpret((DataIEntity) data, 1009, seq, recSeqNo);
			break;
		case 25:
			pkg = packageOpret((DataIEntity) data, 1010, seq, recSeqNo);
			break;
		case 26:
			pkg = packageOpret((DataIEntity) data, 1011, seq, recSeqNo);
			break;
		case 27:
			pkg = packageOpret((DataIEntity) data, 1012, seq, recSeqNo);
			break;
		case 28:
			pkg = packageOpret((DataIEntity) data, 1013, seq, recSeqNo);
			break;
		case 29:
			pkg = packageOpret((DataIEntity) data, 1014, seq, recSeqNo);
			break;
		case 30:
			pkg = packageOpret((DataIEntity) data, 1015, seq, recSeqNo);
			break;
		default:
			break;
		}
		return pkg;
	}

	/**
	 * Builds a SoftwareDataList with one SoftwareInfo per SoftwareItem; a null or empty list
	 * returns null instead of a package.
	 */
	private Package packageSoftwareList(DataIEntity data, int seq, int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		SoftwareDataList queue = new SoftwareDataList();
		queue.softwareInfo = new ArrayList<SoftwareInfo>();
		for (SoftwareItem item : (List<SoftwareItem>) data.getDataList()) {
			SoftwareInfo softwareInfo = new SoftwareInfo();
			// Null strings become empty strings, so every SoftwareInfo text field is set before
			// serialization; the item id is sent in the md5 field and fileName in name.
			softwareInfo.packageName = item.packageName == null ? ""
					: item.packageName;
			softwareInfo.signature = item.signature == null ? ""
					: item.signature;
			// versionCode travels as text, and unpackageSoftwareList parses it back with
			// Integer.parseInt.
			softwareInfo.versionCode = String.valueOf(item.versionCode);
			// Sizes outside int range do not survive this narrowing cast.
			softwareInfo.size = (int) item.size;
			softwareInfo.md5 = item.id == null ? "" : item.id;
			softwareInfo.name = item.fileName == null ? "" : item.fileName;
			softwareInfo.uniqueName = item.uniqueName == null ? ""
					: item.uniqueName;
			queue.softwareInfo.add(softwareInfo);
		}

		// Every header built in this class follows the same steps: defaults from
		// CommonPackageUtil.getHeader, the session ID, cmd 4, the data type and both sequence
		// numbers.
		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 15;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;
		// The software listing is serialized but not encrypted; only Stream bodies go through
		// EncryptTool.
		pkg.data = software2byte(queue);
		return pkg;
	}

	/**
	 * Same shape as packageSoftwareList but for MediaItem entries, with dataType supplied by
	 * getPackage as 12, 13 or 14.
	 */
	private Package packageMediaList(DataIEntity data, int dataType, int seq,
			int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		StreamDataList queue = new StreamDataList();
		queue.mediaInfo = new ArrayList<MediaInfo>();
		for (MediaItem item : (List<MediaItem>) data.getDataList()) {
			MediaInfo mediaInfo = new MediaInfo();
			// Fields are copied as they are, without the empty-string defaults used for software,
			// so a null path, id or name stays null in MediaInfo.
			mediaInfo.storageType = item.isInternal;
			mediaInfo.relatedURI = item.path;
			mediaInfo.mediaMD5 = item.id;
			// Same int narrowing as for software sizes.
			mediaInfo.size = (int) item.size;
			mediaInfo.name = item.fileName;
			queue.mediaInfo.add(mediaInfo);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = dataType;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;
		pkg.data = mediaList2byte(queue);
		return pkg;
	}

	/**
	 * Any Throwable during serialization is logged and yields null, which leaves the package with
	 * a null body rather than failing getPackage.
	 */
	private byte[] mediaList2byte(StreamDataList queue) {
		byte[] b = null;
		try {
			b = queue.toByteArray();
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "mediaList2byte() transfer_error = "
					+ transfer_error.toString());
		}
		return b;
	}

	/**
	 * Same catch-and-log behaviour as mediaList2byte, for the software listing.
	 */
	private byte[] software2byte(SoftwareDataList queue) {
		byte[] b = null;
		try {
			b = queue.toByteArray();
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "software2byte() transfer_error = "
					+ transfer_error.toString());
		}
		return b;
	}

	/**
	 * Wraps one chunk of a DataStream as a Stream. packNum comes from getSeqNum and packSeqNo from
	 * getSeqNo; unpackageMediaData reverses exactly this pairing, so the two sides must change
	 * together.
	 */
	private Package packageMediaData(DataStream data, int dataType, int seq,
			int recSeqNo) {
		Stream stream = new Stream();
		stream.streamData = data.getBytes();
		StreamInfo streamInfo = new StreamInfo();
		streamInfo.ID = data.getId();
		streamInfo.packNum = data.getSeqNum();
		streamInfo.packSeqNo = data.getSeqNo();
		stream.streamInfo = streamInfo;

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = dataType;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;
		// Unlike list bodies, stream bodies are encrypted by stream2Bytes, and bytes2Stream must
		// decrypt them with the same CryptoUtil key.
		pkg.data = stream2Bytes(stream);
		return pkg;
	}

	/**
	 * Identical to packageMediaData with the data type fixed at 7; unpackageHead mirrors it on
	 * receipt.
	 */
	private Package packageHeader(DataStream data, int seq, int recSeqNo) {
		Stream stream = new Stream();
		stream.streamData = data.getBytes();
		StreamInfo streamInfo = new StreamInfo();
		streamInfo.ID = data.getId();
		streamInfo.packNum = data.getSeqNum();
		streamInfo.packSeqNo = data.getSeqNo();
		stream.streamInfo = streamInfo;

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 7;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;
		pkg.data = stream2Bytes(stream);
		return pkg;
	}

	/**
	 * Serializes first and then encrypts with CryptoUtil.getKey(). A null stream gives null, and
	 * unlike the other serializers nothing here catches an exception.
	 */
	private byte[] stream2Bytes(Stream stream) {
		return stream == null ? null : EncryptTool.encryptBytes(stream.toByteArray(), CryptoUtil.getKey());
	}

	/**
	 * Reverse of stream2Bytes: it decrypts, then decodes a Stream through JceInputStream. Null
	 * input, a null decryption result or any Throwable while decoding gives null, so callers have
	 * to check for null.
	 */
	private Stream bytes2Stream(byte[] b) {
		Stream as = null;
		try {
			byte[] bytes = b != null ? EncryptTool.decryptBytes(b, CryptoUtil.getKey()) : null;
			if (bytes != null) {
				JceInputStream reader = new JceInputStream(bytes);
				Stream stream = new Stream();
				stream.readFrom(reader);
				as = stream;
			}
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "bytes2Stream() transfer_error = "
					+ transfer_error.toString());
		}
		return as;
	}

	/**
	 * Packs call-log records into a DataList. Each CommonData gets an empty CommonHeader, unlike
	 * contacts, SMS, calendar and bookmarks, which put the item id into serverID.
	 */
	private Package packageCallLog(DataIEntity data, int seq, int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		ArrayList<CommonData> queue = new ArrayList<CommonData>();
		for (EntityItem item : (List<EntityItem>) data.getDataList()) {
			CallLog callLog = new CallLog();
			callLog.data = item.getData();

			CommonHeader commonHeader = new CommonHeader();

			CommonData commonData = new CommonData();
			commonData.commonHeader = commonHeader;
			// Each entry is serialized on its own here, and DataList2byte later serializes the
			// whole list, so the body holds serialized records nested inside a serialized list.
			commonData.commonData = callLog.toByteArray();
			queue.add(commonData);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 6;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;

		// dataCount carries the DataIEntity's totalNum, which need not equal the size of this
		// batch; the unpackers restore it with setTotalNum.
		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	/**
	 * Besides an empty list, this packer also returns null when data itself is null.
	 */
	private Package packageContact(DataIEntity data, int seq, int recSeqNo) {
		if (data == null || data.getDataList() == null
				|| data.getDataList().size() == 0) {
			return null;
		}

		ArrayList<CommonData> queue = new ArrayList<CommonData>();
		for (EntityItem item : (List<EntityItem>) data.getDataList()) {
			Contact contact = new Contact();
			contact.data = item.getData();
			// An Avator is attached only when a photo MD5 exists, and unpackageContact restores
			// photoMd5 only when an Avator is present, so a null MD5 comes back as null.
			if (item.getPhotoMd5() != null) {
				Avator avator = new Avator();
				avator.avatorMD5 = item.getPhotoMd5();
				contact.avator = avator;
			}

			CommonHeader commonHeader = new CommonHeader();
			// serverID carries the local item id; on receipt, String.valueOf turns it back into
			// EntityItem's id.
			commonHeader.serverID = item.getId();

			CommonData commonData = new CommonData();
			commonData.commonHeader = commonHeader;
			commonData.commonData = contact.toByteArray();

			queue.add(commonData);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 1;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;

		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	/**
	 * Groups carry name, account and member ids in the Group body and nothing in CommonHeader, so
	 * unpackageGroup rebuilds each GroupItem without an id.
	 */
	private Package packageGroup(DataIEntity data, int seq, int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		ArrayList<CommonData> queue = new ArrayList<CommonData>();
		for (GroupItem item : (List<GroupItem>) data.getDataList()) {
			Group group = new Group();
			group.groupName = item.getGroupName();
			group.account = item.getAccount();
			group.groupMenberID = item.getGroupIds();

			CommonHeader commonHeader = new CommonHeader();

			CommonData commonData = new CommonData();
			commonData.commonHeader = commonHeader;
			commonData.commonData = group.toByteArray();
			queue.add(commonData);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 2;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;

		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	/**
	 * Same layout as SMS and bookmarks: raw item data goes in the body and the item id in
	 * serverID.
	 */
	private Package packageCalender(DataIEntity data, int seq, int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		ArrayList<CommonData> queue = new ArrayList<CommonData>();
    	
    	for(EntityItem item  : (List<EntityItem>)data.getDataList()) {
    		Calendar calendar = new Calendar();
    		calendar.data = item.getData();
    		
    		CommonHeader commonHeader = new CommonHeader();
    		commonHeader.serverID = item.getId();
    		
    		CommonData commonData = new CommonData();
    		commonData.commonHeader = commonHeader;
    		commonData.commonData = calendar.toByteArray();
    		queue.add(commonData);
    	}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 3;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;

		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	/**
	 * SMS records use the same per-entry layout as calendar and bookmarks, under header type 4.
	 */
	private Package packageSMS(DataIEntity data, int seq, int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		ArrayList<CommonData> queue = new ArrayList<CommonData>();
		for (EntityItem item : (List<EntityItem>) data.getDataList()) {
			SMS sms = new SMS();
			sms.data = item.getData();

			CommonHeader commonHeader = new CommonHeader();
			commonHeader.serverID = item.getId();

			CommonData commonData = new CommonData();
			commonData.commonHeader = commonHeader;
			commonData.commonData = sms.toByteArray();
			queue.add(commonData);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 4;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;

		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	private Package packageBookMark(DataIEntity data, int seq, int recSeqNo) {
		if (data.getDataList() == null || data.getDataList().size() == 0) {
			return null;
		}

		ArrayList<CommonData> queue = new ArrayList<CommonData>();
		for (EntityItem item : (List<EntityItem>) data.getDataList()) {
			BookMark bookMark = new BookMark();
			bookMark.data = item.getData();

			CommonHeader commonHeader = new CommonHeader();
			commonHeader.serverID = item.getId();

			CommonData commonData = new CommonData();
			commonData.commonHeader = commonHeader;
			commonData.commonData = bookMark.toByteArray();
			queue.add(commonData);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = 5;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;
		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	/**
	 * 封装用于传送logic实体类的DataList对象，列表为空时返回null
	 */
	private DataList packageDataList(ArrayList queue, int totalNum) {
		// A null result flows into DataList2byte, whose toByteArray call on null throws inside its
		// try block. The error is logged, and the package body ends up null.
		if (queue == null || queue.size() == 0) {
			return null;
		}
		DataList dataQueue = new DataList();
		dataQueue.dataList = queue;
		// dataCount is set from the caller's total and is independent of queue.size().
		dataQueue.dataCount = totalNum;

		return dataQueue;
	}

	/**
	 * Packs operation results. It has no empty-list check of its own, so an empty list reaches
	 * packageDataList and produces a package with a null body instead of a null package.
	 */
	private Package packageOpret(DataIEntity data, int dataType, int seq,
			int recSeqNo) {
		ArrayList<CommonData> queue = new ArrayList<CommonData>();

		for (OpretItem item : (List<OpretItem>) data.getDataList()) {
			CommonHeader commonHeader = new CommonHeader();

			String strClient = item.getClentId();
			String strServer = item.getServerId();

			// Null ids are not copied, so the CommonHeader keeps whatever default its constructor
			// gives that field.
			if (strClient != null) {
				commonHeader.clientID = strClient;
			}
			if (strServer != null) {
				commonHeader.serverID = strServer;
			}

			OperateRet portOperateRet = new OperateRet();
			portOperateRet.status = item.getStatus();
			// isFinish is 1 for complete and 0 otherwise; unpackageOperateRet treats only exactly
			// 1 as complete.
			portOperateRet.isFinish = item.getIsComplete() ? (byte) 1 : 0;
			portOperateRet.size = item.getLength();
			// newAvatorMD5 is sent, but unpackageOperateRet does not read it back into the
			// OpretItem.
			portOperateRet.newAvatorMD5 = item.getMd5();

			CommonData commonData = new CommonData();
			commonData.commonHeader = commonHeader;
			commonData.commonData = portOperateRet.toByteArray();
			queue.add(commonData);
		}

		Header header = CommonPackageUtil.getHeader(mSetting);
		header.sessionID = getSessionId();
		header.cmd = 4;
		header.dataType = dataType;
		header.seqNo = seq;
		header.recSeqNo = recSeqNo;

		Package pkg = new Package();
		pkg.header = header;
		pkg.data = DataList2byte(packageDataList(queue, data.getTotalNum()));
		return pkg;
	}

	/**
	 * Decodes a DataList that is not encrypted. Any Throwable while decoding is logged and returns
	 * null, so the calling unpacker returns a null entity.
	 */
	private DataList byte2DataList(byte[] b) {

		DataList dataIn = null;
		try {
			JceInputStream _is = new JceInputStream(b);
			dataIn = new DataList();
			dataIn.readFrom(_is);
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "byte2DataList() transfer_error = "
					+ transfer_error.toString());
			dataIn = null;
		}
		return dataIn;
	}

	/**
	 * Decodes a StreamDataList for media listings; a failure is logged and returns null.
	 */
	private StreamDataList byte2MediaList(byte[] b) {
		StreamDataList dataIn = null;
		try {
			JceInputStream _is = new JceInputStream(b);
			dataIn = new StreamDataList();
			dataIn.readFrom(_is);
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "byte2MediaList() transfer_error = "
					+ transfer_error.toString());
			dataIn = null;
		}
		return dataIn;
	}

	/**
	 * Decodes a SoftwareDataList; a failure is logged and returns null.
	 */
	private SoftwareDataList byte2SoftwareList(byte[] b) {
		SoftwareDataList dataIn = null;
		try {
			JceInputStream is = new JceInputStream(b);
			dataIn = new SoftwareDataList();
			dataIn.readFrom(is);
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "byte2SoftwareList() transfer_error = "
					+ transfer_error.toString());
			dataIn = null;
		}
		return dataIn;
	}

	/**
	 * A null argument or a serialization failure is logged and returns null instead of throwing.
	 */
	private byte[] DataList2byte(DataList data) {

		byte[] b = null;
		try {
			b = data.toByteArray();
		} catch (Throwable transfer_error) {
			LogUtil.e(TAG, "DataList2byte() transfer_error = "
					+ transfer_error.toString());
		}
		return b;
	}

	/**
	 * Chooses the unpacker from the wire type in pkg.header.dataType and writes the local type
	 * into receivePkg.dataType. The two match for 1 to 15, while 1001 to 1015 become 16 to 30. An
	 * unknown wire type returns null and leaves receivePkg.dataType untouched. The result is a
	 * DataStream for 7 to 11 and a DataIEntity otherwise, or null if decoding failed.
	 */
	@Override
	public Object writeBack(Package pkg, ReceivePackage receivePkg) {
		Object obj = null;
		int t = pkg.header.dataType;
		switch (t) {
		case 1:
			obj = unpackageContact(pkg.data);
			receivePkg.dataType = 1;
			break;
		case 2:
			obj = unpackageGroup(pkg.data);
			receivePkg.dataType = 2;
			break;
		case 3:
			obj = unpackageCalendar(pkg.data);
			receivePkg.dataType = 3;
			break;
		case 4:
			obj = unpackageSMS(pkg.data);
			receivePkg.dataType = 4;
			break;
		case 5:
			obj = unpackageBookMark(pkg.data);
			receivePkg.dataType = 5;
			break;
		case 6:
			obj = unpackageCallLog(pkg.data);
			receivePkg.dataType = 6;
			break;

		case 7:
			obj = unpackageHead(pkg.data);
			receivePkg.dataType = 7;
			break;
		case 8:
			obj = unpackageMediaData(pkg.data);
			receivePkg.dataType = 8;
			break;
		case 9:
			obj = unpackageMediaData(pkg.data);
			receivePkg.dataType = 9;
			break;
		case 10:
			obj = unpackageMediaData(pkg.data);
			receivePkg.dataType = 10;
			break;
		case 11:
			obj = unpackageMediaData(pkg.data);
			receivePkg.dataType = 11;
			break;

		case 12:
			obj = unpackageMediaList(pkg.data);
			receivePkg.dataType = 12;
			break;
		case 13:
			obj = unpackageMediaList(pkg.data);
			receivePkg.dataType = 13;
			break;
		case 14:
			obj = unpackageMediaList(pkg.data);
			receivePkg.dataType = 14;
			break;
		case 15:
			obj = unpackageSoftwareList(pkg.data);
			receivePkg.dataType = 15;
			break;

		// All fifteen operation-result types decode the same way; only the local type recorded on
		// receivePkg differs.
		case 1001:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 16;
			break;
		case 1002:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 17;
			break;
		case 1003:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 18;
			break;
		case 1004:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 19;
			break;
		case 1005:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 20;
			break;
		case 1006:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 21;
			break;
		case 1007:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 22;
			break;
		case 1008:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 23;
			break;
		case 1009:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 24;
			break;
		case 1010:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 25;
			break;
		case 1011:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 26;
			break;
		case 1012:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 27;
			break;
		case 1013:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 28;
			break;
		case 1014:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 29;
			break;
		case 1015:
			obj = unpackageOperateRet(pkg.data);
			receivePkg.dataType = 30;
			break;
		default:
			break;
		}
		return obj;
	}

	/**
	 * Rebuilds SoftwareItems and skips null entries. A present but empty list yields an empty
	 * DataIEntity, while a decoding failure yields null.
	 */
	private Object unpackageSoftwareList(byte[] data) {
		DataIEntity ret = null;
		SoftwareDataList queue = byte2SoftwareList(data);
		if (queue != null && queue.softwareInfo != null) {
			ret = new DataIEntity();
			List<SoftwareItem> retList = new ArrayList<SoftwareItem>();
			ret.setDataList(retList);
			for (SoftwareInfo info : (List<SoftwareInfo>) queue.softwareInfo) {
				if (info == null) {
					continue;
				}
				SoftwareItem item = new SoftwareItem();
				item.packageName = info.packageName;
				item.signature = info.signature;
				// A versionCode that is not a decimal int throws NumberFormatException out of this
				// method, because nothing here catches it.
				item.versionCode = Integer.parseInt(info.versionCode);
				item.size = info.size;
				item.id = info.md5;
				item.fileName = info.name;
				// No separate display name is sent, so displayName is filled from the same name as
				// fileName.
				item.displayName = info.name;
				item.uniqueName = info.uniqueName;
				retList.add(item);
			}
		}
		return ret;
	}

	/**
	 * Rebuilds MediaItems from a media listing, skipping null entries, with displayName copied
	 * from the name as for software.
	 */
	private Object unpackageMediaList(byte[] data) {
		DataIEntity ret = null;

		StreamDataList queue = byte2MediaList(data);
		if (queue != null && queue.mediaInfo != null) {
			ret = new DataIEntity();
			List<MediaItem> retList = new ArrayList<MediaItem>();
			ret.setDataList(retList);
			for (MediaInfo info : (List<MediaInfo>) queue.mediaInfo) {
				if (info == null) {
					continue;
				}

				MediaItem item = new MediaItem();
				item.isInternal = info.storageType;
				item.id = info.mediaMD5;
				item.path = info.relatedURI;
				item.size = info.size;
				item.fileName = info.name;
				item.displayName = info.name;
				retList.add(item);
			}
		}
		return ret;
	}

	private Object unpackageOperateRet(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);
		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List<OpretItem> retItem = new ArrayList<OpretItem>();
			ret.setDataList(retItem);
			// totalNum comes from the sender's dataCount, so it can differ from the number of
			// items decoded. For example, dataCount 10 with 3 entries, one of them missing its
			// header, gives totalNum 10 and 2 items.
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				if (entityData.commonHeader == null
						|| entityData.commonData == null) {
					continue;
				}

				OpretItem item = new OpretItem();
				OperateRet portOperateRet = new OperateRet();
				JceInputStream _is = new JceInputStream(entityData.commonData);
				// Each entry body is a separately serialized OperateRet with its own
				// JceInputStream; a malformed entry throws out of this method, since only
				// byte2DataList catches errors.
				portOperateRet.readFrom(_is);
				item.setClentId(entityData.commonHeader.clientID);
				item.setServerId(entityData.commonHeader.serverID);
				item.setStatus(portOperateRet.status);
				item.setLength(portOperateRet.size);
				item.setIsComplete(portOperateRet.isFinish == 1 ? true : false);
				retItem.add(item);
			}
		}
		return ret;
	}

	/**
	 * Decrypts and decodes one chunk back into a DataStream, mapping packSeqNo to setSeqNo and
	 * packNum to setSeqNum, the reverse of packageMediaData. It returns null when bytes2Stream
	 * fails.
	 */
	private Object unpackageMediaData(byte[] data) {
		Stream stream = bytes2Stream(data);
		DataStream reponse = null;
		if (stream != null) {
			reponse = new DataStream();
			reponse.setBytes(stream.streamData);
			reponse.setId(stream.streamInfo.ID);
			reponse.setSeqNo(stream.streamInfo.packSeqNo);
			reponse.setSeqNum(stream.streamInfo.packNum);
		}
		return reponse;
	}

	/**
	 * Decodes the same way as unpackageMediaData; writeBack uses it for type 7.
	 */
	private Object unpackageHead(byte[] data) {
		Stream stream = bytes2Stream(data);
		DataStream reponse = null;
		if (stream != null) {
			reponse = new DataStream();
			reponse.setBytes(stream.streamData);
			reponse.setId(stream.streamInfo.ID);
			reponse.setSeqNo(stream.streamInfo.packSeqNo);
			reponse.setSeqNum(stream.streamInfo.packNum);
		}
		return reponse;
	}

	/**
	 * Rebuilds EntityItems from BookMark bodies, skipping entries that lack a header or a body,
	 * and keeps the sender's dataCount as totalNum.
	 */
	private Object unpackageBookMark(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);
		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List retItem = new ArrayList();
			ret.setDataList(retItem);
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				if (entityData.commonHeader == null
						|| entityData.commonData == null) {
					continue;
				}

				JceInputStream _is = new JceInputStream(entityData.commonData);
				BookMark bookMark = new BookMark();
				EntityItem item = new EntityItem();
				bookMark.readFrom(_is);
				item.setData(bookMark.data);
				// String.valueOf leaves a String id unchanged but turns a null serverID into the
				// text "null".
				item.setId(String.valueOf(entityData.commonHeader.serverID));
				retItem.add(item);
			}
		}
		return ret;
	}

	private Object unpackageSMS(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);
		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List retItem = new ArrayList();
			ret.setDataList(retItem);
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				if (entityData.commonHeader == null
						|| entityData.commonData == null) {
					continue;
				}

				JceInputStream _is = new JceInputStream(entityData.commonData);
				SMS sms = new SMS();
				EntityItem item = new EntityItem();
				sms.readFrom(_is);
				item.setData(sms.data);
				item.setId(String.valueOf(entityData.commonHeader.serverID));
				retItem.add(item);
			}
		}
		return ret;
	}

	private Object unpackageCalendar(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);

		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List retItem = new ArrayList();
			ret.setDataList(retItem);
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				// The header and the body are checked separately here, but an entry missing either
				// one is still skipped, as in the other unpackers.
				if (entityData.commonHeader == null) {
					continue;
				}

				if (entityData.commonData != null) {
					JceInputStream _is = new JceInputStream(entityData.commonData);
					Calendar calendar = new Calendar();
					EntityItem item = new EntityItem();
					calendar.readFrom(_is);
					item.setData(calendar.data);
					item.setId(String.valueOf(entityData.commonHeader.serverID));
					retItem.add(item);
				}
			}
		}
		return ret;
	}

	/**
	 * Only account, member ids and name are restored; no id is set, matching what packageGroup
	 * sends.
	 */
	private Object unpackageGroup(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);
		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List retItem = new ArrayList();
			ret.setDataList(retItem);
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				if (entityData.commonHeader == null
						|| entityData.commonData == null) {
					continue;
				}

				JceInputStream _is = new JceInputStream(entityData.commonData);
				Group group = new Group();
				group.readFrom(_is);
			    
				GroupItem item = new GroupItem();
				item.setAccount(group.account);
				item.setGroupIds(group.groupMenberID);
				item.setGroupName(group.groupName);
				retItem.add(item);
			}
		}
		return ret;
	}

	/**
	 * Reads serverID into the item id even though packageCallLog never sets it, so call logs
	 * packed by this class come back with whatever serverID decoding gives by default.
	 */
	private DataIEntity unpackageCallLog(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);
		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List retItem = new ArrayList();
			ret.setDataList(retItem);
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				if (entityData.commonHeader == null
						|| entityData.commonData == null) {
					continue;
				}

				JceInputStream _is = new JceInputStream(entityData.commonData);
				CallLog calllog = new CallLog();
				EntityItem item = new EntityItem();
				calllog.readFrom(_is);
				item.setData(calllog.data);
				item.setId(String.valueOf(entityData.commonHeader.serverID));
				retItem.add(item);
			}
		}
		return ret;
	}

	/**
	 * Mirrors packageContact: it restores each contact's data, its id from serverID and, when an
	 * Avator is present, the photo MD5.
	 */
	private DataIEntity unpackageContact(byte[] data) {
		DataIEntity ret = null;

		DataList queue = byte2DataList(data);
		if (queue != null && queue.dataList != null) {
			ret = new DataIEntity();
			List retItem = new ArrayList();
			ret.setDataList(retItem);
			ret.setTotalNum(queue.dataCount);

			for (CommonData entityData : (List<CommonData>) queue.dataList) {
				if (entityData.commonHeader == null
						|| entityData.commonData == null) {
					continue;
				}

				JceInputStream _is = new JceInputStream(entityData.commonData);
				Contact contact = new Contact();
				EntityItem item = new EntityItem();
				contact.readFrom(_is);
				item.setData(contact.data);
				if (contact.avator != null) {
					item.setPhotoMd5(contact.avator.avatorMD5);
				}
				item.setId(String.valueOf(entityData.commonHeader.serverID));
				retItem.add(item);
			}
		}
		return ret;
	}

	/**
	 * Lazily replaces a null session ID with an empty string, so header.sessionID is never set to
	 * null; mSessionId is private and is assigned nowhere else in this class.
	 */
	private String getSessionId() {
		if (mSessionId == null) {
			mSessionId = "";
		}
		return mSessionId;
	}

}

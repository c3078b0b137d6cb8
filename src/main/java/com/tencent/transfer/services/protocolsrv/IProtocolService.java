/*
 * Contract for the protocol service, plus the numeric codes that its callers and package helpers
 * share. Command codes 112-123 and procedure codes 101-102 mark signalling packages. DATA_* codes
 * 0-15 name data kinds, and the *_OPERATE_RET codes are their replies. Callers build outgoing
 * packages with createPackage, decode incoming bytes with receiveResp, and call resetSeqNo to
 * restart numbering.
 */
package com.tencent.transfer.services.protocolsrv;

import com.tencent.transfer.services.dataprovider.access.ProviderData;
import com.tencent.transfer.services.protocolsrv.BasePackage.PackageType;
import com.tencent.transfer.services.protocolsrv.object.ReceivePackage;
import com.tencent.transfer.services.protocolsrv.object.SendPackage;

public interface IProtocolService {

	public static final int COMMAND_CSSyncInit = 112;

	public static final int COMMAND_CSSyncEnd = 113;
	
	public static final int COMMAND_CSSyncCancel = 114;
	
	public static final int COMMAND_CSReConnet = 115;
	
	public static final int COMMAND_CSGetStuff = 116;
	
	public static final int COMMAND_SCSyncInit = 118;
	
	public static final int COMMAND_SCSyncEnd = 120;
	
	public static final int COMMAND_SCSyncCancel = 121;
	
	public static final int COMMAND_SCReConnet = 122;
	
	public static final int COMMAND_SCGetStuff = 123;
	

	/**
	 * Procedure codes sit apart from the command range; ProtocolService routes them to the
	 * procedure helper.
	 */
	public static final int Procedure_CSStreamDataEnd = 101;
	
	public static final int Procedure_CSStreamDataEndRet = 102;

    public static final int DATA_NONE = 0;
    public static final int DATA_CONTACT = 1;
    public static final int DATA_GROUP = 2;
    public static final int DATA_CALENDAR = 3;
    public static final int DATA_SMS = 4;
    public static final int DATA_BOOKMARK = 5;
    public static final int DATA_CALLLOG = 6;
    
    public static final int DATA_TRANS_STREAM_HEAD = 7;

    public static final int DATA_PICTURE_STREAM = 8;
    public static final int DATA_VIDEO_STREAM = 9;
    public static final int DATA_AUDIO_STREAM = 10;
    public static final int DATA_SOFTWARE_STREAM = 11;

    public static final int DATA_PICTURE_LIST = 12;
    public static final int DATA_VIDEO_LIST = 13;
    public static final int DATA_AUDIO_LIST = 14;
    public static final int DATA_SOFTWARE_LIST = 15;
    
    
    /**
     * Each reply code is its data code plus 15: DATA_SMS 4 gives 19, and the largest,
     * DATA_SOFTWARE_LIST 15, gives 30, so data codes and replies together fill 0-30.
     */
    public static final int DATA_CONTACT_OPERATE_RET = DATA_CONTACT+15;
    public static final int DATA_BOOKMARK_OPERATE_RET = DATA_BOOKMARK+15;
    public static final int DATA_GROUP_OPERATE_RET = DATA_GROUP+15;
    public static final int DATA_CALENDAR_OPERATE_RET = DATA_CALENDAR+15;
    public static final int DATA_SMS_OPERATE_RET = DATA_SMS+15;
    public static final int DATA_CALLLOG_OPERATE_RET = DATA_CALLLOG+15;
    public static final int DATA_PICTURE_OPERATE_RET = DATA_PICTURE_STREAM+15;
    public static final int DATA_VIDEO_OPERATE_RET = DATA_VIDEO_STREAM+15;
    public static final int DATA_AUDIO_OPERATE_RET = DATA_AUDIO_STREAM+15;
    public static final int DATA_SOFTWARE_OPERATE_RET = DATA_SOFTWARE_STREAM+15;
    public static final int DATA_PICTURE_LIST_OPERATE_RET = DATA_PICTURE_LIST+15;
    public static final int DATA_VIDEO_LIST_OPERATE_RET = DATA_VIDEO_LIST+15;
    public static final int DATA_AUDIO_LIST_OPERATE_RET = DATA_AUDIO_LIST+15;
    public static final int DATA_SOFTWARE_LIST_OPERATE_RET = DATA_SOFTWARE_LIST+15;
    
    /**
     * 22 is DATA_TRANS_STREAM_HEAD (7) plus 15, so this code follows the same rule as the replies
     * above.
     */
    public static final int DATA_HEAD_OPERATE_RET = 22;

    public static final String PROTOCOLSERVICE_NAME = "WsProtocolService";

    /**
     * op_type selects the package family and obj may be null; a null result means no package could
     * be built for that code.
     */
    public SendPackage createPackage(int op_type, ProviderData obj);

    /**
     * Returns null for null, empty or undecodable input.
     */
    public ReceivePackage receiveResp(byte[] buf);

    public int clientSendedSeqNo();

    public boolean IsCommandPackage(PackageType type);
    
    /**
     * The settings supply header fields such as lc and imei for every package built afterwards.
     */
    public void setmSetting(ProtocolSettingObj protocolSettingObj);
    
    public void resetSeqNo();

	enum Current_Task {
		DOWNLOAD_MAP,
		SYNC_INIT,
		SYNC_RECONNECT,
		SEND_DATALIST,
		SEND_STREAM_DATA_END,
		RECEIVE_STREAM_DATA,
		SEND_DATA_OPRET,
		SYNC_END,
		SYNC_CANCLE,
	}

	enum RECEIVE_COMMAND {
		NONE,
		ERROR_SeqNo,
		RECEIVE_SeqNo,
		SERVER_RECEIVE_PACKAGE_SEQNO,
		SERVER_DATA_END,
		RECONNECT,
		RESETSTREAM,
		SERVER_ABNORMAL,
		UNPACKAGE_FAIL
	}
}

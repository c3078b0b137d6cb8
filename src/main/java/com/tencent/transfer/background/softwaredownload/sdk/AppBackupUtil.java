/*
 * Collects string constants: function names (FUN_NAME_*), server names (SERVER_NAME_*), input and
 * output parameter keys (PARAM_IN_*, PARAM_OUT_*) and attachment keys (ATT_KEY_*). Many of them
 * share a value, so only the constant name tells them apart. As compile-time constants they are
 * inlined into the classes that use them.
 */
package com.tencent.transfer.background.softwaredownload.sdk;

/**
 * 软件备份软件管理生命期常量
 */
public class AppBackupUtil {
    // 上报软件备份记录
    public static final String PARAM_IN_BACKUP_REQ = "software_backup_req";
    /**
     * This output key ends in "ack", while the backup query and recover outputs end in "resp".
     */
    public static final String PARAM_OUT_BACKUP = "software_backup_ack";

    public static final String PARAM_OUT_BACKUP_QUERY = "software_backup_resp";

    public static final String PARAM_IN_RECOVEER_REQ = "software_recover_req";
    public static final String PARAM_OUT_RECOVER = "software_recover_resp";

    /**
     * The delete, report, check-update, general and current-app keys all reduce to the same "req"
     * and "resp" values.
     */
    public static final String PARAM_IN_DEL_REQ = "req";
    public static final String PARAM_IN_DEL_RESP = "resp";

    public static final String PARAM_IN_SOFTWARE_REPORT = "req";
    public static final String PARAM_OUT_SOFTWARE_REPORT = "resp";
    
    public static final String PARAM_IN_CHECK_UPDATE_REQ = "req";
    public static final String PARAM_OUT_CHECK_UPDATE_RESP = "resp";

    public static final String PARAM_IN_GET_SERVER_SOFT_COUNT_REQ = "software_check_num_req";
    public static final String PARAM_OUT_GET_SERVER_SOFT_COUNT_REQ = "software_check_num_resp";

    public static final String PARAM_IN_UPLOAD_FILE_REQ = "upload_file_info_req";
    public static final String PARAM_OUT_UPLOAD_FILE_REQ = "upload_file_info_resp";

    public static final String PARAM_IN_DOWNLOAD_FILE_REQ = "down_file_info_req";
    public static final String PARAM_OUT_DOWNLOAD_FILE_REQ = "down_file_info_resp";

    public static final String PARAM_IN_GENERAL_REQ = "req";
    /**
     * "fin" is the only general key that is neither "req" nor "resp".
     */
    public static final String PARAM_IN_GENERAL_FIN = "fin";
    public static final String PARAM_OUT_GENERAL_RESP = "resp";

    public static final String FUN_NAME_OBTEREL_REPORT = "SoftwareReport";
    public static final String FUN_NAME_OBTEREL_GETTOPIC = "GetTopic";

    public static final String FUN_NAME_OBTEREL_CURRENTAPP = "SoftwareRunningListReport";
    public static final String PARAM_IN_CURRENTAPP_REPORT = "req";
    public static final String PARAM_OUT_CURRENTAPP_REPORT = "resp";

    public static final String FUN_NAME_RECOVER_OBTEREL = "RecoverObterel";

    public static final String FUN_NAME_OBTEREL_GETFRIENDRCMD = "getContactAppRcmd";

    public static final String FUN_NAME_RECOVER_INIT = "RecoverInit";

    public static final String FUN_NAME_GET_PRE_DOWNLOAD = "GetPreDownLoad";
    // 软件备份前校验
    public static final String PARAM_IN_BACKUP_CHECK_FUNCTION_NAME = "SoftwareCheck";

    // 软件备份新接口
    public static final String PARAM_IN_BACKUP_NEW_REQ = "req";
    public static final String PARAM_OUT_BACKUP_NEW_RESP = "resp";
    /**
     * The parameter-side function name and FUN_NAME_BACKUP_NEW hold the same string, so either
     * yields the same call name.
     */
    public static final String PARAM_IN_BACKUP_NEW_FUNCTION_NAME = "SoftwareBackupNew";
    public static final String FUN_NAME_BACKUP_NEW = "SoftwareBackupNew";

    // check update softwares
    public static final String FUN_NAME_CHECK_UPDATE = "SoftwareCheckUpdate";

    // software delete
    public static final String FUN_NAME_SOFTWARE_DEL = "SoftwareDel";

    // soft backup
    public static final String FUN_NAME_SOFT_BACKUP = "softwareBackup";
    /**
     * Server names. Each is one lowercase word, unlike the function names, which mix cases.
     */
    public static final String SERVER_NAME_SOFT_BACKUP = "backup";

    // download file
    public static final String FUN_NAME_DOWNLOAD_REQ = "downFileReq";

    // upload file
    public static final String FUN_NAME_UPLOAD_REQ = "uploadFileReq";

    public static final String FUN_NAME_SOFT_BACKUP_QUERY = "softwareBackupQuery";
    public static final String FUN_NAME_SOFT_RECOVER = "softwareRecover";
    
    /**
     * Keys for attachments, separate from the PARAM_* keys.
     */
    public static final String ATT_KEY_UPLOAD_FILE_RESP = "key_UploadPacketInfoResp";
    
    public static final String ATT_KEY_UPLOAD_FILE_REQ = "key_UploadPacketInfoReq";
    
    public static final String SERVER_NAME_SOFT_UPLOAD = "upload";
    
    public static final String SERVER_NAME_FRIEND_RCMD = "contactapprcmd";

}

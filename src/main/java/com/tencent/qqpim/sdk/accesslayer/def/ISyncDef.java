/*
 * Holds the integer codes that sync code passes around: data types, a sub-type, operation types,
 * result error types and the stages of a contact sync. Interface fields are implicitly public
 * static final, so callers and implementers read them as constants.
 */
package com.tencent.qqpim.sdk.accesslayer.def;

/**
 * PIM 同步相关定义
 * 
 *
 */
public interface ISyncDef {

	/** 数据类型 */
	static final int SYNC_DATA_CONTACT = 1; // 联系人
	/**
	 * Most data type values are single bits (1, 2, 4, 8, 16, 64, 128, 256, 512, 1024), but
	 * BOOKMARK is 5, SOFT is -1 and UNKONW is 0. Because 5 has the same bits as CONTACT (1) and
	 * SMS (4), a bit test alone cannot tell these types apart.
	 */
	static final int SYNC_DATA_CALENDAR = 2; // 日历
	static final int SYNC_DATA_NOTE = 128; // 便签
	static final int SYNC_DATA_CALLLOG = 16; // 通话记录
	static final int SYNC_DATA_SOFT = -1; // 软件
	static final int SYNC_DATA_SMS = 4; // 短信
	static final int SYNC_DATA_SECSMS = 512; // 加密短信
	static final int SYNC_DATA_TCNOTE = 256; // 随行备忘录
	static final int SYNC_DATA_MMS = 8; // 彩信
	static final int SYNC_DATA_BOOKMARK = 5; // 浏览器书签
	static final int SYNC_DATA_TODO = 64; // todo
	static final int SYNC_DATA_UNKONW = 0; // 未知
	static final int SYNC_DATA_BWLIST = 1024; // 拦截名单

	/** 操作子类型 */
	static final int SUB_SYNC_DATA_CALLLOG_BIG_BUTTON = 1;// 通话记录大按钮同步
	/** 未知 */
	static final int SUB_SYNC_DATA_UNKNOW = 0;

	/** 操作类型 */
	static final int SYNC_OP_TYPE_NONE = 0x0; // 未设置
	static final int SYNC_OP_TYPE_TWO_WAY = 0xC8; // 双向同步
	static final int SYNC_OP_TYPE_SLOW_SYNC = 0xC9; // 慢同步
	static final int SYNC_OP_TYPE_BACKUP_CHANGED = 0xCA; // 备份变化的部分
	/**
	 * The two negative codes are negations of positive ones: -0xCA is -202 against
	 * BACKUP_CHANGED's 202, and -0xD5 is -213 against RESTORE_ALL's 213. The sign alone separates
	 * each pair.
	 */
	static final int SYNC_OP_TYPE_BACKUP_CHANGED_BUT_EXCLUDE_DELETE = -0xCA; // 从客户端同步数据到服务器端，但是不删除数据
	static final int SYNC_OP_TYPE_BACKUP_ALL = 0xCB; // 备份全部
	static final int SYNC_OP_TYPE_REFRESH_FROM_SERVER = 0xCD; // 从服务器端同步数据到客户端
	static final int SYNC_OP_TYPE_RESTORE_CHANGED = 0xCC; // 还原变化的部分
	static final int SYNC_OP_TYPE_RESTORE_ALL = 0xD5; // 还原全部
	static final int SYNC_OP_TYPE_RESTORE_COVER_LOCAL = -0xD5; // 还原数据，并且覆盖本地
	static final int SYNC_OP_TYPE_BACKUP_COVER_SERVER = 0xD7; // 备份数据，并且覆盖服务器
	/**
	 * The SMS modes reuse 0, 1 and 2, and SMS_ALL equals SYNC_OP_TYPE_NONE, so these cannot be
	 * told apart from the codes above by value alone.
	 */
	static final int SYNC_OP_TYPE_SMS_ALL = 0; // 短信备份，所有数据
	static final int SYNC_OP_TYPE_SMS_TIME = 1; // 短信备份，最近时间
	static final int SYNC_OP_TYPE_SMS_THREADID = 2; // 短信备份，threadID

	/** 同步错误类型 */
	static final int SYNC_ERR_TYPE_UNKNOW = -1;// 未知错误
	/**
	 * Success is 0 and the failure codes run from 1 to 9 without gaps; UNKNOW sits outside that
	 * range at -1.
	 */
	static final int SYNC_ERR_TYPE_SUCCEED = 0; // 成功
	static final int SYNC_ERR_TYPE_RELOGIN = 1; // 需要重新登录
	static final int SYNC_ERR_TYPE_CLIENT_ERR = 2; // 客户端错误
	static final int SYNC_ERR_TYPE_SERVER_ERR = 3; // 服务器端错误
	static final int SYNC_ERR_TYPE_USER_CANCEL = 4; // 用户取消
	static final int SYNC_ERR_TYPE_FAIL_CONFLICT = 5; // 冲突
	static final int SYNC_ERR_TYPE_TIME_OUT = 6; // 超时中断
	static final int SYNC_ERR_TYPE_SERVER_ABNORMAL = 7; // 服务器端异常
	static final int SYNC_ERR_TYPE_PRESYNC = 8; // presync阶段失败
	static final int SYNC_ERR_TYPE_SERVER_ENDSYNC = 9; // 服务器端返回的endsync失败

	/** 同步联系人阶段定义 */
	static final int SYNC_CONTACT_STAGE_UNKNOWN = -1; // 未知阶段
	/**
	 * Stages are numbered from 0 to 10 in the order listed, from the identity stage to SEND_END,
	 * with -1 for an unknown stage.
	 */
	static final int SYNC_CONTACT_STAGE_IDENTITY_VERIFICATION = 0; // 未鉴权阶段
	static final int SYNC_CONTACT_STAGE_SYNC_INIT = 1; // 同步初始化阶段
	static final int SYNC_CONTACT_STAGE_SEND_BASE_DATA = 2; // 上传联系人基础数据
	static final int SYNC_CONTACT_STAGE_RECV_BASE_DATA = 3; // 下载联系人基础数据
	static final int SYNC_CONTACT_STAGE_SEND_BASE_DATA_OPERATE_RESULT = 4; // 上传联系人基础数据操作结果
	static final int SYNC_CONTACT_STAGE_SEND_GROUP = 5; // 上传联系人分组数据
	static final int SYNC_CONTACT_STAGE_RECV_GROUP = 6; // 下载联系人分组数据
	static final int SYNC_CONTACT_STAGE_SEND_GROUP_OPERATE = 7; // 上传联系人分组操作
	static final int SYNC_CONTACT_STAGE_SEND_PHOTO = 8; // 上传照片阶段
	static final int SYNC_CONTACT_STAGE_RECV_PHOTO = 9; // 下载照片阶段
	static final int SYNC_CONTACT_STAGE_SEND_END = 10; // 完成一次联系人的同步流程

}

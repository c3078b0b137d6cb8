/*
 * Login result codes shared by the account layer. 0 marks success, -1 means the outcome will
 * arrive later through a callback, and other values name a specific failure. Most positive codes
 * are written in hex with their decimal value in brackets. The negative codes lie apart from all
 * of the positive ones.
 */
package com.tencent.belnonor.sdk.accesslayer.def;

/**
 * 账号管理结果码
 *
 */
public interface IAccountDef {
	/**
	 * Being negative, this value cannot clash with 0 for success or with any positive failure
	 * code.
	 */
	public static final int EM_LOGIN_RES_LOGIN_WAIT_FOR_CALLBACK = -1;// 等待回调
	public static final int EM_LOGIN_RES_LOGIN_OK = 0;
	public static final int EM_LOGIN_RES_INVALID = 0x01;
	public static final int EM_LOGIN_RES_ERROR_WITH_WORDING = -102;//需要显示服务器带回的错误提示文字

	/**
	 * The negative failure codes are -100, -101, -102, -999 and -1000, and none of them overlaps a
	 * positive code.
	 */
	public static final int EM_LOGIN_RES_NETWORK_FAIL = -100;
	public static final int EM_LOGIN_RES_OTHER_FAIL = -101;//验证码兼容的错误
	public static final int EM_LOGIN_RES_NETWORK_CONNECT_REFUSE = -999;
	public static final int EM_LOGIN_RES_USER_STOP = -1000;//用户取消
	
    public static final int EM_LOGIN_RES_NEED_VERIFY_IMAGE = 0x65;              // 数字验证码验证 [101]
    public static final int EM_LOGIN_RES_NEED_VERIFY_SMS = 0x66;                // 短信验证码验证 [102]
    public static final int EM_LOGIN_RES_SAFE_SESSION = 0x67;                   // 安全token失效 [103]
    public static final int EM_LOGIN_RES_LOGIN_FORBIDEN = 0x69;                 // 禁止登录 [105]
    
    public static final int EM_LOGIN_RES_FAIL = 0xc9;                           // 登录失败，具体信息wording提示 [201]
    public static final int EM_LOGIN_RES_FREQ_LIMIT = 0xca;                     // 登录太频繁，具体信息wording提示 [202]
    public static final int EM_LOGIN_RES_WRONG_PASSWORD = 0xcb;                 // 密码错误，具体信息wording提示 [203]
    public static final int EM_LOGIN_RES_WRONG_ID = 0xcc;                       // 用户名错误，具体信息wording提示 [204]
    public static final int EM_LOGIN_RES_CLIENT_PARAM_ERROR = 0xcf;             // 客户端提交参数错误 [207]
    public static final int EM_LOGIN_RES_NOT_ALLOWED = 0xd0;					// 免YES [208]
    public static final int EM_LOGIN_RES_WRONG_VERIFY_CODE = 0xd1;				// 验证码错误 [209]
    
    /**
     * Declared after 0xd1, although its value 0xce (206) falls between 0xcc and 0xcf.
     */
    public static final int EM_LOGIN_RES_WRONG_SID = 0xce;                      // WTLOGIN_SID_EXPRIED, 需要刷新sid session [206]
    public static final int EM_LOGIN_RES_SERVICE_BLOCK = 0x28;					// 您的服务已暂停[40]
    public static final int EM_LOGIN_RES_SERVICE_MATURITY = 0x29;               // 您的服务已到期[41]
    public static final int EM_LOGIN_RES_NotFound = 0x194;                      // 帐号异常，具体信息wording提示 [404]
    
    public static final int EM_LOGIN_RES_SYSTEM_ERROR = 0xff;                   // 系统错误 [255]
    public static final int EM_LOGIN_RES_SYSTEM_MAINTENANCE = 0xfe;             // 系统维护 [254]

    /**
     * 0x21 is 33 in decimal, one above EM_LOGIN_RES_ACCOUNT_FROZEN (32).
     */
    public static final int EM_LOGIN_RES_ACCOUNT_BLACKLISTED = 0x21;            // 帐号加入黑名单，具体信息wording提示
    public static final int EM_LOGIN_RES_ACCOUNT_FROZEN = 0x20;                 // 帐号被冻结，具体信息wording提示 [32]
    public static final int EM_LOGIN_RES_ALERT_DNA = 0x25;						// 请输入正确的密码后重新登录 [37]

    public static final int EM_LOGIN_RES_NUM_NOT_EXIST = 0x12;                  // QQ号码不存在 [18]
    public static final int EM_LOGIN_RES_RESTRICTED_IP = 0x14;                  // IP被限制登录 [20]
    /**
     * 0x2b is 43 in decimal, two above EM_LOGIN_RES_SERVICE_MATURITY (41).
     */
    public static final int EM_LOGIN_RES_INTENT = 0x2b;
    
    /**
     * The four codes from 0x03e9 to 0x03ec are 1001–1004 in decimal, declared here in the order
     * 1003, 1001, 1002, 1004.
     */
    public static final int EM_LOGIN_RES_NEED_PIM_PASSWORD = 0x03eb;    //同步密码，需要手机通讯录解锁密码
    public static final int EM_LOGIN_RES_NOT_WHITELISTED = 0x03e9;      //未获得同步授权
    public static final int EM_LOGIN_RES_SYNC_SERVER_LIMIT = 0x03ea;
    public static final int EM_LOGIN_RES_WRONG_PIM_PASSWORD = 0x03ec;
    /**
     * 0x13 is 19 in decimal, between EM_LOGIN_RES_NUM_NOT_EXIST (18) and
     * EM_LOGIN_RES_RESTRICTED_IP (20).
     */
    public static final int EM_LOGIN_RES_WRONG_PASSWORD_AND_ALLOWED_IP = 0x13;  // 密码错误，且你这个IP允许登录
    public static final int EM_LOGIN_RES_WRONG_PASSWORD_AND_RESTRICTED_IP = 0x15;// 密码错误且ip被限制登录 [21]
}

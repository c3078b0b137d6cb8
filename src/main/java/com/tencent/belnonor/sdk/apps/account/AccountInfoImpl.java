/*
 * Holds the logged-in account's identity (account, login key, type, area code, nickname, gender,
 * portrait URL) in one lazily created, process-wide instance. Each setter also writes its value
 * into PreferenceStore. Construction first moves a value left under "TO_SET_UP" into
 * "TO_SET_UP_ENC_BOS", then calls restoreState, which reads the stored values back and replays
 * them through the setters only when both the account and the login key decrypt to non-empty text.
 * The login key is encrypted with CryptorUtil.getCryptoKey, while the account, nickname and
 * portrait URL use EncryptTool's default key; the area code, type and gender code are stored
 * unencrypted.
 */
package com.tencent.belnonor.sdk.apps.account;

import android.text.TextUtils;

import app.device.ConfigFacade;
import app.model.AccountInfo;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.CipherUtil;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * 描述：帐号信息管理类
 */
public class AccountInfoImpl implements IAccountInfo {

	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile AccountInfoImpl instance = null;

	private AccountInfoImpl(){
       PreferenceStore setting = PreferenceStore.getInstance();

		//迁移旧的帐号设置
       String keyTmp = setting.getString("TO_SET_UP", "");
       // A non-empty "TO_SET_UP" holds the account unencrypted, so it is encrypted with the
       // default key and moved to "TO_SET_UP_ENC_BOS", and the old entry is blanked so the move
       // runs only once.
       if (keyTmp.length() > 0) {
           byte[] keyBytes = EncryptTool.encryptStringWithDefaultKey(keyTmp);
           keyTmp = CipherUtil.decodeString(keyBytes);

           setting.putString("TO_SET_UP", "");
           setting.putString("TO_SET_UP_ENC_BOS", keyTmp);
       }

       // Runs after the migration so that a just-moved account is picked up; a false result only
       // means no login was restored and is logged, not raised.
       boolean isInitFromSettingOK = restoreState();
       Logger.i("AccountInfo", "isInitFromSettingOK=" + isInitFromSettingOK);
   }

	public static AccountInfoImpl getInstance() {
		// Double-checked locking: the lock is taken only while no instance exists, and the second
		// check stops two racing threads from both constructing one.
		if (null == instance) {
			synchronized (AccountInfoImpl.class) {
				if (null == instance) {
					instance = new AccountInfoImpl();
				}
			}
		}
		return instance;
	}

    /** 帐号类型 */
    private int accountType = -1;
    /** 用户帐号 */
    private String account = null;
    /** 登录的区域代号 */
    private String areaCode = null;
    /** 登录凭证 */
    private String loginKey = null;
    /** 登录的用户昵称 */
    private String nickName = null;
    /** 登录的用户头像URL地址 */
    private String portraitUrl = null;
    /** 语言 */
    private short languageId = 0;
    /** 登录的用户性别*/
    private Gender gender;

    // 2、判断是否已经登录
	@Override
	public boolean isLogined() {
		// Logged in means both the account and the login key are non-empty; TextUtils.isEmpty
		// treats null and "" alike, so clearAndRetainAccount's empty key makes this false.
		boolean result = false;

		if (!TextUtils.isEmpty(getAccount())
				&& !TextUtils.isEmpty(getLoginKey())) {
			result = true;
		}
		return result;
	}

	@Override
	public String getAccount() {
		return account;
	}

	@Override
	public String getLoginKey() {
		return loginKey;
	}

	@Override
	public String getNickName() {
		return nickName;
	}

	@Override
	public int getAccountType() {
		return accountType;
	}

	@Override
	public String getAreaCode() {
		return areaCode;
	}

    @Override
    public Gender getGender() {
        return this.gender;
    }

    @Override
    public String getPortraitUrl() {
        return this.portraitUrl;
    }

	@Override
	public void setAccount(String account) {
		this.account = account;
		// The account is stored encrypted with EncryptTool's default key and turned into text by
		// CipherUtil.decodeString; restoreState reverses this with encodeToBytes and
		// decryptBytesToStringWithDefaultKey.
		final String tstTmp = CipherUtil.decodeString(EncryptTool.encryptStringWithDefaultKey(account));
		PreferenceStore.getInstance().putString("TO_SET_UP_ENC_BOS", tstTmp);
	}

	@Override
	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
        // The login key uses CryptorUtil's key rather than the default key, and if conversion
        // yields null only the in-memory field changes while the stored value is left as it was.
        byte[] uinStr = EncryptTool.encryptStringToBytes(loginKey, CryptorUtil.getCryptoKey());
        String uidEnc = CipherUtil.decodeString(uinStr);
        if (uidEnc != null) {
        	PreferenceStore.getInstance().putString("TOUCH_SET_UP", uidEnc);
        }
	}

    /**
     * 设置登录的用户昵称
     * @param nickName 要设置的用户昵称
     */
    @Override
    public void setNickName(String nickName) {
        this.nickName = nickName;
        byte[] nickNameEnc = EncryptTool.encryptStringWithDefaultKey(nickName);
        nickName = CipherUtil.decodeString(nickNameEnc);
        PreferenceStore.getInstance().putString("L_N_N", nickName);
    }

    /**
     * 设置登录的用户性别
     * @param gender 要设置的用户性别
     */
    @Override
    public void setGender(Gender gender) {
        // The gender must be non-null here, because its code is read before being stored as an int
        // under "L_G_INT".
        this.gender = gender;
        PreferenceStore.getInstance().putInt("L_G_INT", gender.getCode());
    }

    /**
     * 设置登录的用户头像URL地址
     * @param portraitUrl 要设置的用户头像URL地址
     */
    @Override
    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
        byte[] portraitUrlEnc = EncryptTool.encryptStringWithDefaultKey(portraitUrl);
        portraitUrl = CipherUtil.decodeString(portraitUrlEnc);
        PreferenceStore.getInstance().putString("L_P_U", portraitUrl);
    }

	@Override
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
		final String areaCodeTmp = areaCode;
		// The area code is stored as plain text, so restoreState reads it back without decrypting.
		PreferenceStore.getInstance().putString("TRUE_SWITCH_INFO", areaCodeTmp);
	}

	@Override
	public void setLanguageID(short lang) {
		// The language ID is held only in memory and is not restored from the store.
		languageId = lang;
	}

	/** 设置用户登录类型 */
	@Override
	public void setAccountType(int loginType) {
		accountType = loginType;
		// The type is stored as a plain int; restoreState defaults it to -1 when nothing is saved.
		PreferenceStore.getInstance().putInt("TOP_PAGE", loginType);
	}

	@Override
	public void clear() {
		// Resetting first and then saving overwrites every stored value with empty text, type -1
		// and UNKNOWN gender, so the next restoreState finds no login.
		resetFields();
		saveState();
	}

    @Override
    public void clearAndRetainAccount() {
        // 保留帐号，删除loginKey
        loginKey = "";
        // The account stays stored, but the saved login key is replaced with the encrypted empty
        // string, so isLogined now reports false.
        final String encodeStr = CipherUtil.decodeString(EncryptTool.encryptStringToBytes("", CryptorUtil.getCryptoKey()));
        if (encodeStr != null) {
            PreferenceStore.getInstance().putString("TOUCH_SET_UP", encodeStr);
        }
    }

    // 1、保存状态到设置文件
	@Override
	public boolean saveState() {
		// Encrypts the login key first and writes nothing when that yields null, returning false;
		// otherwise it writes all seven values together and returns true.
		boolean result = false;

		String uidTmp = CipherUtil.decodeString(EncryptTool.encryptStringToBytes(getLoginKey(), CryptorUtil
				.getCryptoKey()));

		if (null == uidTmp) {
			result = false;
		} else {
			String accountTmp = CipherUtil.decodeString(EncryptTool.encryptStringWithDefaultKey(account));
			String nickNameTmp = CipherUtil.decodeString(EncryptTool.encryptStringWithDefaultKey(nickName));
	        String portraitTmp = CipherUtil.decodeString(EncryptTool.encryptStringWithDefaultKey(portraitUrl));
			PreferenceStore setting = PreferenceStore.getInstance();
			setting.putString("TO_SET_UP_ENC_BOS", accountTmp);
			setting.putString("TOUCH_SET_UP", uidTmp);
			setting.putString("TRUE_SWITCH_INFO", areaCode);
			setting.putInt("TOP_PAGE", accountType);
			setting.putString("L_N_N", nickNameTmp);
            // The gender must be non-null here; after resetFields or restoreState it is at least
            // UNKNOWN.
            setting.putInt("L_G_INT", gender.getCode());
            setting.putString("L_P_U", portraitTmp);
			result = true;
		}
		return result;
	}

    // 2、从设置文件读取状态
	private boolean restoreState() {
		boolean isRestoredOK = false;
		// Clearing first means a failed restore leaves empty strings, type -1 and UNKNOWN gender
		// rather than stale values.
		resetFields();

		PreferenceStore setting = PreferenceStore.getInstance();

		String accountTmp = null;
		String areaCodeTmp = "";
		String uidTmp = "";
		String nickNameTmp = "";
        String portraitUrlTmp = "";

		int loginTypeTmp = -1;
        int genderCode = Gender.UNKNOWN.getCode();

		// The account is decrypted only when something is stored, so an empty entry stays "" and
		// fails the login check below.
		accountTmp = setting.getString("TO_SET_UP_ENC_BOS", "");
		if (accountTmp.length() > 0) {
			byte[] accountBytes = CipherUtil.encodeToBytes(accountTmp);
			accountTmp = EncryptTool.decryptBytesToStringWithDefaultKey(accountBytes);
		}

		areaCodeTmp = setting.getString("TRUE_SWITCH_INFO", "");
		loginTypeTmp = setting.getInt("TOP_PAGE", -1);

		// The login key is decrypted with CryptorUtil's key, matching how setLoginKey and
		// saveState encrypt it.
		uidTmp = setting.getString("TOUCH_SET_UP", "");
		byte[] uidBytes = CipherUtil.encodeToBytes(uidTmp);
		uidTmp = EncryptTool.decryptBytesToString(uidBytes, CryptorUtil.getCryptoKey());

        //读取用户昵称
        nickNameTmp = setting.getString("L_N_N", "");
        byte[] nickNameBytes = CipherUtil.encodeToBytes(nickNameTmp);
        nickNameTmp = EncryptTool.decryptBytesToStringWithDefaultKey(nickNameBytes);

        //读取用户性别
        genderCode = setting.getInt("L_G_INT", Gender.UNKNOWN.getCode());

        //读取用户头像Url
        portraitUrlTmp = setting.getString("L_P_U", "");
        byte[] portraitUrlBytes = CipherUtil.encodeToBytes(portraitUrlTmp);
        portraitUrlTmp = EncryptTool.decryptBytesToStringWithDefaultKey(portraitUrlBytes);

		//如果含有帐号和登录凭证，则恢复登录状态
		if (TextUtils.isEmpty(accountTmp) || TextUtils.isEmpty(uidTmp)) {
			isRestoredOK = false;
		} else {
			// Each setter writes its value back, so a successful restore re-encrypts and re-saves
			// every field; for example, a stored account with an empty login key returns false and
			// leaves the reset fields untouched.
			setLoginKey(uidTmp);
			setAccount(accountTmp);
			setAccountType(loginTypeTmp);
			setAreaCode(areaCodeTmp);
            setNickName(nickNameTmp);
            setGender(Gender.fromCode(genderCode));
            setPortraitUrl(portraitUrlTmp);
			isRestoredOK = true;
		}

		return isRestoredOK;
	}

	/**
	 *
	 * 描述：重置字段
	 *
	 */
	private void resetFields() {
		// Strings are reset to "" rather than null, so getters return empty text after a clear or
		// a failed restore.
		account = "";
		loginKey = "";
		areaCode = "";
        portraitUrl = "";

        nickName = "";
		accountType = -1;

        gender = Gender.UNKNOWN;
	}

	@Override
    public AccountInfo getAccInfo(){
        // Builds a new AccountInfo on each call from the current fields, adding the build's LC
        // string and the in-memory language ID.
        AccountInfo accInfo = new AccountInfo();

        // The language comes from setLanguageID and is not persisted. lcString is the LC code of
        // the build (ConfigFacade.getSyncedText).
        accInfo.accountType = accountType;
        // A null account is not copied, leaving whatever default AccountInfo gives its account
        // field.
        if(null != account) {
            accInfo.account = account;
        }

        accInfo.lcString = ConfigFacade.getSyncedText();
        accInfo.loginKey = loginKey;
        accInfo.languageId = languageId;

        return accInfo;
    }
}

/*
 * Holds one account's login credentials in memory and mirrors each of them into
 * SharedPrefsSettings under a fixed key, encrypting the strings with EncryptTool. getInstance
 * builds a single instance, and its constructor runs load(). load() resets every field, reads and
 * decrypts the stored values, and applies them through the setters only when the account and the
 * login key both come back non-empty. Each setter except setFlags writes through to storage at
 * once, save() rewrites most keys in one pass, and syncFromSource copies the values from
 * AccountApiProvider.getAccount(). toProto packs the current state into a protocol AccountInfo2
 * for requests.
 */
package account;

import android.text.TextUtils;

import app.device.ConfigFacade;
import app.util.CodecUtils;
import app.util.TextCodec;
import com.tencent.belnonor.sdk.apps.account.Gender;
import com.tencent.qqpim.sdk.util.CryptorUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import protocol.AccountInfo2;

public class AccountInfo3 implements AccountInfoApi {
	/**
	 * -1 marks no account type; reset() restores it, and load() uses it as the default when no
	 * type is stored.
	 */
	private int accountType = -1;
	private String account = null;
	private String loginKey = null;
	private String loginRefreshKey = null;
	private String openId = null;
	/**
	 * After construction this is 0x0804, because load() sets that value on both of its outcomes.
	 * Only setFlags changes it afterwards, and it is never written to storage.
	 */
	private short flags = 0x0000;
	private String wxRefreshToken;// 微信的refreshToken

	private long uin = 0;

	/**
	 * This is the instance getInstance hands out; volatile lets the double-checked locking below
	 * publish it only after load() has filled it.
	 */
	private static volatile AccountInfo3 sharedInstance = null;
	private static volatile AccountInfo3 instance;

	private AccountInfo3() {
		load();
	}

	/**
	 * The unsynchronized null test keeps later calls free of the lock, and the second test inside
	 * the lock stops two first callers from each building an instance.
	 */
	public static AccountInfo3 getInstance() {
		if (sharedInstance == null) {
			synchronized (AccountInfo3.class) {
				if (sharedInstance == null) {
					sharedInstance = new AccountInfo3();
				}
			}
		}
		return sharedInstance;
	}

	/**
	 * The account is copied only when it is non-null. loginKey and loginRefreshKey are copied as
	 * they are, which after a failed load() means empty strings. syncedText is read from
	 * ConfigFacade on every call.
	 */
	@Override
	public AccountInfo2 toProto() {
		AccountInfo2 info = new AccountInfo2();
		info.accountType = accountType;
		if (account != null) {
			info.account = account;
		}

		info.syncedText = ConfigFacade.getSyncedText();
		info.loginKey = loginKey;
		info.flags = flags;
		info.loginRefreshKey = loginRefreshKey;
		return info;
	}

	@Override
	public boolean isLogined() {
		// Both values are empty strings after reset(), so this stays false until load() or the
		// setters supply a non-empty account and login key.
		return !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getLoginKey());
	}

	@Override
	public String getAccount() {
		return this.account;
	}

	/**
	 * Avatar, nickname, user token, bind info, secondary id and secret are not kept by this class:
	 * their setters drop the value and their getters return null.
	 */
	@Override
	public void setAvatarUrl(String url) {
	}

	@Override
	public String getAvatarUrl() {
		return null;
	}

	@Override
	public String getLoginKey() {
		return loginKey;
	}

	@Override
	public void setNickname(String nickname) {
	}


    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public void setUserToken(String token) {

    }

    @Override
    public String getUserToken() {
        return null;
    }


    @Override
    public String getLoginRefreshKey() {
		return loginRefreshKey;
	}

    @Override
    public Gender getBindInfo() {
        return null;
    }

	@Override
	public int getAccountType() {
		return accountType;
	}

	@Override
	public void setAccount(String account) {
		this.account = account;
		// The account uses the default key, while the login keys use CryptorUtil.getCryptoKey().
		// load() has to decrypt each one with the matching call, or the value will not come back.
		byte[] encryptedContent = EncryptTool.encryptStringWithDefaultKey(this.account);
		// The encrypted bytes are turned into text for the string store; load() turns that text
		// back into bytes with TextCodec.decode before decrypting.
		String encWapper = CodecUtils.decryptBytesToString(encryptedContent);
		StringBuilder sb = new StringBuilder();
		sb.append("TO_SET_UP_ENC_BOS_F_A_B");
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putString(sb.toString(), encWapper);
	}

	@Override
	public void setLoginKey(String loginKey) {
		// The key itself never reaches the log; the message shows an empty string for an empty key
		// and asterisks otherwise.
		FileLog.logInfo("AutoBackupAccountInfo", "AccountInfo setLoginKey = " + (TextUtils.isEmpty(loginKey) ? "" : "******"));
		this.loginKey = loginKey;
		String encryptedContent = CodecUtils.decryptBytesToString(EncryptTool
				.encryptStringToBytes(this.loginKey, CryptorUtil.getCryptoKey()));
		// When the bytes cannot be turned into text, the field already holds the new key but the
		// stored copy keeps the previous value.
		if (encryptedContent == null) {
			return;
		}
		String sb = "TOUCH_SET_UP_F_A_B";
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putString(sb, encryptedContent);
	}

	@Override
	public void setLoginRefreshKey2(String loginRefreshKey2) {
		FileLog.logInfo("AutoBackupAccountInfo", "setLoginRefreshKey() " + (TextUtils.isEmpty(loginRefreshKey2) ? "" : "******"));
		// Unlike setLoginKey, this setter ignores an empty value entirely, so neither the field
		// nor the stored copy changes. When no refresh key is stored, load() therefore leaves the
		// field at the empty string set by reset().
		if (TextUtils.isEmpty(loginRefreshKey2)) {
			return;
		}
		this.loginRefreshKey = loginRefreshKey2;
		String encryptedContent = CodecUtils.decryptBytesToString(EncryptTool.encryptStringToBytes(
				this.loginRefreshKey, CryptorUtil.getCryptoKey()));
		if (encryptedContent == null) {
			return;
		}
		String sb = "REFRESH_TOUCH_SET_UP_F_A_B";
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putString(sb, encryptedContent);
	}

	/**
	 * Changes memory only; no storage key is written for flags.
	 */
	public void setFlags(short flags) {
		this.flags = flags;
	}

	@Override
	public void setAccountType(int accountType) {
		// The account type is stored as a plain int, not encrypted like the string values.
		this.accountType = accountType;
		StringBuilder sb = new StringBuilder();
		sb.append("TOP_PAGE_F_A_B");
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putInt(sb.toString(), accountType);
	}

	/**
	 * Returns false and writes nothing when the login key cannot be turned into text, so a failed
	 * call leaves no partial set behind. The refresh key is not part of this write; its stored
	 * copy comes only from setLoginRefreshKey2.
	 */
	@Override
	public boolean save() {
		byte[] encryptedContent = EncryptTool.encryptStringToBytes(getLoginKey(), CryptorUtil.getCryptoKey());
		String encryptedContentName = CodecUtils.decryptBytesToString(encryptedContent);
		if (encryptedContentName == null) {
			return false;
		}

		byte[] encWapper = EncryptTool.encryptStringWithDefaultKey(this.account);
		String encWapperName = CodecUtils.decryptBytesToString(encWapper);

		byte[] openIdWapper = EncryptTool.encryptStringWithDefaultKey(openId);
		String openIdWapperName = CodecUtils.decryptBytesToString(openIdWapper);

        byte[] wxRefreshTonekWapper = EncryptTool.encryptStringWithDefaultKey(wxRefreshToken);
        String wxRefreshTokenWapperName = CodecUtils.decryptBytesToString(wxRefreshTonekWapper);



		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putString("TO_SET_UP_ENC_BOS_F_A_B", encWapperName);
		sp.putString("TOUCH_SET_UP_F_A_B", encryptedContentName);
		sp.putInt("TOP_PAGE_F_A_B", accountType);
		sp.putString("L_O_P_I_D_F_A_B", openIdWapperName);
        sp.putString("L_W_X_R_S_C_T_O_N_F_A_B", wxRefreshTokenWapperName);
        sp.putLong("L_UIN_F_A_B", uin);

		return true;
	}

	@Override
	public void setOpenId(String openId) {
		this.openId = openId;
		byte[] encryptedContent = EncryptTool.encryptStringWithDefaultKey(this.openId);
		String encWapper = CodecUtils.decryptBytesToString(encryptedContent);
		StringBuilder sb = new StringBuilder();
		sb.append("L_O_P_I_D_F_A_B");
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putString(sb.toString(), encWapper);
	}

	@Override
	public void setWxRefreshToken(String token) {
		this.wxRefreshToken = token;
		byte[] encryptedContent = EncryptTool.encryptStringWithDefaultKey(this.wxRefreshToken);
		String encWapper = CodecUtils.decryptBytesToString(encryptedContent);
		StringBuilder sb = new StringBuilder();
		sb.append("L_W_X_R_S_C_T_O_N_F_A_B");
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putString(sb.toString(), encWapper);
	}

	@Override
	public String getWxRefreshToken() {
		return wxRefreshToken;
	}

	@Override
	public String getOpenId() {
		return openId;
	}

	@Override
	public void setUin(long uin) {
		// Unlike the secret values, the uin is logged in plain.
		FileLog.logInfo("AutoBackupAccountInfo", "uin : " + Long.toString(uin));
		this.uin = uin;
		StringBuilder sb = new StringBuilder();
		sb.append("L_UIN_F_A_B");
		SettingsStore sp = SharedPrefsSettings.getInstance();
		sp.putLong(sb.toString(), uin);
	}

	@Override
	public void setSecondaryId(String secondaryId) {
	}

	@Override
	public String getSecondaryId() {
		return null;
	}

	@Override
	public long getUin() {
		return uin;
	}

    @Override
    public String getSecret() {
        return null;
    }

    @Override
    public void setSecret(String secret) {
	}


	/**
	 * Strings become empty rather than null, so after a failed load() these getters return empty
	 * strings, not null.
	 */
	private void reset() {
		account = "";
		loginKey = "";
		loginRefreshKey = "";
		flags = 0x0804;
		accountType = -1;
		openId = "";
		wxRefreshToken = "";
		uin = 0;
	}

	/**
	 * Returns true only when the account and the login key both decrypt to non-empty strings;
	 * otherwise all fields keep their reset() values. For example, an account stored without a
	 * login key gives false, and isLogined() then reports false as well. On success each value
	 * goes through its setter, which encrypts it again and writes it back under the same key.
	 */
	private boolean load() {
		reset();
		SettingsStore sp = SharedPrefsSettings.getInstance();
		String encWapper = sp.getString("TO_SET_UP_ENC_BOS_F_A_B", "");
		String loginedAccount = null;
		// An empty stored string skips decoding and leaves loginedAccount null, which the check
		// below treats as no login.
		if (encWapper.length() > 0) {
			byte[] bytes = TextCodec.decode(encWapper);
			loginedAccount = EncryptTool.decryptBytesToStringWithDefaultKey(bytes);
		}
		int accountTypeNumber = sp.getInt("TOP_PAGE_F_A_B", -1);
		String loginKey = EncryptTool.decryptBytesToString(TextCodec.decode(sp.getString("TOUCH_SET_UP_F_A_B", "")),
				CryptorUtil.getCryptoKey());
		String loginRefreshKey = EncryptTool.decryptBytesToString(
				TextCodec.decode(sp.getString("REFRESH_TOUCH_SET_UP_F_A_B", "")), CryptorUtil.getCryptoKey());
		String openId = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(sp.getString("L_O_P_I_D_F_A_B", "")));
		String wxRefreshToken = EncryptTool.decryptBytesToStringWithDefaultKey(TextCodec.decode(sp.getString("L_W_X_R_S_C_T_O_N_F_A_B", "")));
		long uin = sp.getLong("L_UIN_F_A_B", 0);
		// This runs before the check, so flags ends up 0x0804 whether or not the stored account is
		// applied.
		setFlags((short) 0x0804);
		if (!TextUtils.isEmpty(loginedAccount) && !TextUtils.isEmpty(loginKey)) {
			FileLog.logInfo("AutoBackupAccountInfo", "loginedAccount / loginKey = ****** / ******");
			setLoginKey(loginKey);
			setLoginRefreshKey2(loginRefreshKey);
			setAccount(loginedAccount);
			setAccountType(accountTypeNumber);
			setOpenId(openId);
			setWxRefreshToken(wxRefreshToken);
			setUin(uin);
			return true;
		}
		return false;
	}

    /**
     * Copies values only when the source account is logged in; otherwise this instance keeps its
     * current values. Every setter below writes through to storage, and flags are not copied. The
     * logs mask the login key, the refresh key and wxRefreshToken, but they show the account,
     * type, openId and uin in plain.
     */
    public void syncFromSource() {
        if (AccountApiProvider.getAccount().isLogined()) {
            this.setAccount(AccountApiProvider.getAccount().getAccount());
            this.setAccountType(AccountApiProvider.getAccount().getAccountType());
            this.setLoginKey(AccountApiProvider.getAccount().getLoginKey());
            this.setLoginRefreshKey2(AccountApiProvider.getAccount().getLoginRefreshKey());
            this.setOpenId(AccountApiProvider.getAccount().getOpenId());
            this.setUin(AccountApiProvider.getAccount().getUin());
            this.setWxRefreshToken(AccountApiProvider.getAccount().getWxRefreshToken());

            FileLog.logInfo("AutoBackupAccountInfo", "Account : " + this.getAccount());
            FileLog.logInfo("AutoBackupAccountInfo", "AccountType : " + this.getAccountType());
            FileLog.logInfo("AutoBackupAccountInfo", "Login key : " + (TextUtils.isEmpty(this.getLoginKey()) ? "" : "******"));
            FileLog.logInfo("AutoBackupAccountInfo", "Login Refresh Key : " + (TextUtils.isEmpty(this.getLoginRefreshKey()) ? "" : "******"));
            FileLog.logInfo("AutoBackupAccountInfo", "OpenId : " + this.getOpenId());
            FileLog.logInfo("AutoBackupAccountInfo", "UIN : " + this.getUin());
            FileLog.logInfo("AutoBackupAccountInfo", "WxRefreshToken : " + (TextUtils.isEmpty(this.getWxRefreshToken()) ? "" : "******"));
        }
    }

    /**
     * clear() and logout() do nothing here; both memory and storage keep their values.
     */
    @Override
    public void clear() {

    }

    /**
     * Goes through load(), so the fields are reset first and refilled only if a complete login is
     * stored; the result of load() is dropped.
     */
    @Override
    public void refreshAccount() {
        load();
    }

    @Override
    public void logout() {

    }

}

/*
 * Holds one signed-in account's identity, credentials, profile and session settings as mutable
 * fields, filled mostly through three bulk updaters and read back through getters. The constructor
 * picks a square video size from PlatformInfo.isHighResolution(). updateAccount and updateProfile
 * hand their arguments to setters by position. getAccountStatus checks the credential fields in a
 * fixed order and reports the first one that is missing. A static toAccountType maps integer codes
 * to the nested AccountType enum, and each constant's toInt gives its code.
 */
package app.data2;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public class AccountInfo2 {
	/**
	 * Log tag passed to FileLog by setAccount2; it is assigned in the static initializer at the
	 * end of the class.
	 */
	private static final String TAG;

	/**
	 * Fields not named here keep Java defaults (0, false or null). The early return keeps the
	 * 640x640 size on high-resolution platforms; without it the 256x256 assignments below would
	 * always overwrite it.
	 */
	public AccountInfo2() {
		this.legacyToken = null;
		this.displayName = null;
		this.countryCode = null;
		this.online = true;
		this.vipLevel = 0;
		this.coins = 0;
		this.bindStatus = -1;
		this.stats = null;
		if (PlatformInfo.isHighResolution()) {
			this.videoWidth = 640;
			this.videoHeight = 640;
			return;
		}
		this.videoWidth = 256;
		this.videoHeight = 256;
	}
	
	/**
	 * Each argument goes to a setter by position, so the mapping is what the code does, not what
	 * the parameter names suggest. note becomes the display name, appId the server port, uin the
	 * rank, token the country code and region the password. accountType is stored as its toInt()
	 * code in appId, so EMAIL stores 3.
	 */
	public void updateAccount(String account, AccountType accountType, String note, int appId, int uin, String token, byte loginMethod, byte clientType, String phoneNumber, byte[] token2, byte[] sessionKey, String region) {
		this.setAccount2(account);
		this.setAppId(accountType.toInt());
		this.setDisplayName(note);
		this.setServerPort(appId);
		this.setRank(uin);
		this.setCountryCode(token);
		this.setLoginMethod(loginMethod);
		this.setClientType(clientType);
		this.setPhoneNumber(phoneNumber);
		this.setToken(token2);
		this.setSessionKey(sessionKey);
		this.setPassword(region);
	}
	
	/**
	 * currentLevel is stored as age and signJifen as level.
	 */
	public void updateStatus(short currentLevel, int signJifen) {
		this.setAge(currentLevel);
		this.setLevel(signJifen);
	}
	
	/**
	 * Positional, as in updateAccount: avatarUrl is stored as email, region as the avatar URL,
	 * sign as region and leftCalorie as score.
	 */
	public void updateProfile(String name, String avatarUrl, String region, String sign, String signature, int leftCalorie) {
		this.setNickname(name);		
		this.setEmail(avatarUrl);
		this.setAvatarUrl(region);
		this.setRegion(sign);
		this.setSignature(signature);
		this.setScore(leftCalorie);
	}
	
	/**
	 * Returns 0 when every checked field is non-null and non-empty. Otherwise it returns the code
	 * of the first failing field in this order: account 1, token 3, session key 4, phone number 5,
	 * country code 6. 2 is never returned. Example: account "a" with a zero-length token and no
	 * session key gives 3, because the chain stops at the first match.
	 */
	public int getAccountStatus() {
		int n = 0;
		if (this.account == null || this.account.length() == 0) {
			n = 1;
		}
		else if (this.token == null || this.token.length == 0) {
			n = 3;
		}
		else if (this.sessionKey == null || this.sessionKey.length == 0) {
			n = 4;
		}
		else if (this.phoneNumber == null || this.phoneNumber.length() == 0) {
			n = 5;
		}
		else if (this.countryCode == null || this.countryCode.length() == 0) {
			n = 6;
		}
		return n;
	}
	
	public void setLoginMethod(byte loginMethod) {
		this.loginMethod = loginMethod;
	}
	
	public byte getLoginMethod() {
		return this.loginMethod;
	}
	
	public void setClientType(byte clientType) {
		this.clientType = clientType;
	}
	
	public byte getClientType() {
		return this.clientType;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getNickname() {
		return this.nickname;
	}
	
	public void setToken(byte[] token) {
		this.token = token;
	}
	
	public byte[] getToken() {
		return this.token;
	}
	
	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public byte[] getSessionKey() {
		return this.sessionKey;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getPhoneNumber() {
		return this.phoneNumber;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public long getLastLoginTime() {
		return this.lastLoginTime;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public String getAvatarUrl() {
		return this.avatarUrl;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getRegion() {
		return this.region;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getSignature() {
		return this.signature;
	}
	
	public ArrayList<Integer> getFriendIds() {
		return this.friendIds;
	}
	
	public void setGender(short gender) {
		this.gender = gender;
	}
	
	public short getGender() {
		return this.gender;
	}
	
	public void setAge(short age) {
		this.age = age;
	}
	
	public short getAge() {
		return this.age;
	}
	
	public void setLevel( int level) {
		this.level = level;
	}
	
 	public int getLevel() {
		return this.level;
	}
	
	public void setScore(int score) {
		this.score = score;
	}
	
	public int getScore() {
		return this.score;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public int getRank() {
		return this.rank;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public String getCountryCode() {
		return this.countryCode;
	}
	
	/**
	 * Logs the incoming value through FileLog before storing it; a null account is logged as the
	 * text null and stored as null.
	 */
	public void setAccount2(String account) {
		FileLog.logInfo(AccountInfo2.TAG, "setAccount() account = " + account);
		this.account = account;
	}
	
	public String getAccount() {
		return this.account;
	}
	
	public void setAppId(int appId) {
		this.appId = appId;
	}
	
	public int getAppId() {
		return this.appId;
	}
	    
	public short getVideoWidth() {
		return this.videoWidth;
	}
	
	public short getVideoHeight() {
		return this.videoHeight;
	}
	
	public int getConnectTimeout() {
		return this.connectTimeout;
	}
	
	public void setOnline(boolean online) {
		this.online = online;
	}
	
	public boolean isOnline() {
		return this.online;
	}
	
	public int getVipLevel() {
		return this.vipLevel;
	}
	
	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	public int getCoins() {
		return this.coins;
	}
	
	public void setCoins(int coins) {
		this.coins = coins;
	}
	
	public StreamStats getStats() {
		return this.stats;
	}
	
	public void setStats(StreamStats stats) {
		this.stats = stats;
	}
	
	public int getServerPort() {
		return this.serverPort;
	}
	
	public void setServerPort(int port) {
		this.serverPort = port;
	}
	
	public void setBindStatus(int bindStatus) {
		this.bindStatus = bindStatus;
	}
	
	public int getBindStatus() {
		return this.bindStatus;
	}
	    
	private int connectTimeout;
	private int serverPort;
	/**
	 * Codes 2, 3, 4 and 6 get their own constants; 1, 10 and every other value, negatives
	 * included, fall to QQ. Example: toAccountType(4) gives THIRDPARTY even though
	 * FACEBOOK.toInt() is 4, and toAccountType(5) gives QQ.
	 */
	public static AccountType toAccountType(final int n) {
		AccountType accountType;
		switch (n) {
			case 2: {
				accountType = AccountType.MOBILE;
				break;
			}
			case 3: {
				accountType = AccountType.EMAIL;
				break;
			}
			case 4: {
				accountType = AccountType.THIRDPARTY;
				break;
			}
			case 6: {
				accountType = AccountType.VKEY;
				break;
			}
			case 1:
			case 10:
			default: {
				accountType = AccountType.QQ;
				break;
			}
		}
		return accountType;
	}
	
	public boolean autoLogin;
	private int appId;
	private String account;
	private byte loginMethod;
	private byte clientType;
	private String nickname;
	private byte[] token;
	private byte[] sessionKey;
	private String password;
	private String phoneNumber;
	private String email;
	private long lastLoginTime;
	private String avatarUrl;
	private String region;
	private String signature;
	private ArrayList<Integer> friendIds;
	private short gender;
	private short age;
	private int level;
	private int score;
	/**
	 * Assigned only by the constructor, to 640 or 256, and exposed through getters alone.
	 */
	private short videoWidth;
	private short videoHeight;
	private String legacyToken;
	private String displayName;
	private String countryCode;
	private int rank;
	/**
	 * online starts true from the constructor, not at Java's default false.
	 */
	private boolean online;
	private int vipLevel;
	private int coins;
	/**
	 * Starts at -1 from the constructor, not at Java's default 0.
	 */
	private int bindStatus;
	private StreamStats stats;

	static {
		TAG = "e";
	}
	/**
	 * Each constant carries a fixed integer code returned by toInt; updateAccount stores that code
	 * as appId.
	 */
	public enum AccountType
	{
		QQ(1),
		MOBILE(2),
		EMAIL(3),
		FACEBOOK(4),
		THIRDPARTY(5),
		VKEY(6);

		private int value;

		AccountType(int value) {
			this.value = value;
		}

		public int toInt() {
			return this.value;
		}
	}
}

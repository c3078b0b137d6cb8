/*
 * Keeps the process-wide sync endpoints (hosts, service URLs, public key, auto-sync switch) in
 * static fields, and keeps per-instance lock flags and a sync level. startSync first reads a
 * feature flag, then calls chooseServer, which writes one complete endpoint set depending on
 * whether a DeviceIdProvider is available and on fallbackEnabled. If the flag was set,
 * applyServerOverrides then runs and may overwrite the locks, level and state and pick an endpoint
 * set again. The static getters return whatever the last chosen set wrote, so they return null
 * until startSync (or a public setter) has run. syncState is static and shared by all instances,
 * while the locks and syncLevel belong to each instance.
 */
package com.tencent.qqpim.sdk.config;

import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import com.tencent.qqpim.sdk.model.FeatureFlags;

/**
 * 同步配置信息<br>
 * -----<br>
 * 同步全局配置信息，如URL等<br>
 * 控制同步锁定情况，跟服务器进行通信的地址等<br>
 */

public class SyncConfig {

	/**
	 * Although this is an instance method, it writes the static flag, so it affects every
	 * instance; it must run before startSync for chooseServer to see the new value.
	 */
	@Deprecated
	public void setFallbackEnabled(boolean enabled) {
		fallbackEnabled = enabled;
	}
	
	// Are we able to fall back to the production server if we can't access
	// the device id? (By default we are)
	public static boolean fallbackEnabled = true;

	// 同步状态控制
	private static int syncState = 0;
	// 短信同步锁
	private boolean smsLocked = false;
	// 通讯录同步锁
	private boolean contactLocked = false;
	// Sync Level
	private int syncLevel = 2;

	/**
	 * Only read and written through getTestServer and setTestServer; chooseServer and startSync do
	 * not consult it.
	 */
	private static boolean testServer = false;

	/**
	 * Only read and written through getFixedServer and setFixedServer; server selection does not
	 * read it.
	 */
	private static boolean fixedServer = false;

	protected String appId = "YOUR_APP_ID";

	/**
	 * 初始化同步服务器配置
	 */
	public void startSync() {
		// Read before chooseServer runs, but it only decides whether the overrides run afterwards,
		// so override values always replace what chooseServer set.
		boolean needReport = FeatureFlags.getContactsEnabled();

		chooseServer();

		if (needReport) {
			// Runs last, so any lock, level, state or URL choice made here wins over the defaults
			// chosen by chooseServer.
			applyServerOverrides();
		}
		
	}
	
	private void applyServerOverrides() {
		// When this flag is off, the locks, level and state keep whatever chooseServer left in
		// place.
		if (FeatureFlags.getPhotoEnabled()) {
				boolean smsLock = FeatureFlags.getSmsEnabled();
				boolean contactLock = FeatureFlags.getCalendarEnabled();
				// The short value is widened to int by setSyncLevel.
				short dupl = FeatureFlags.getRetryCount();
				int syncStateOverride = FeatureFlags.getBatchSize();
				 
				setSmsLocked(smsLock);
				setContactLocked(contactLock);
				setSyncLevel(dupl);
				// setSyncState writes the static field, so this override is seen by every
				// SyncConfig instance.
				setSyncState(syncStateOverride);
		}
		// Re-selects the endpoint set: true from getVerboseLogging gives the test set, false gives
		// the production set. Unlike useProductionServer, it does not reset locks or level here.
		if (FeatureFlags.getGroupsEnabled()) {
			boolean useTestServer = FeatureFlags.getVerboseLogging();
				if (useTestServer) {
					setTestUrls();
				} else {
					setProductionUrls();
				}
		}
	}
	
	private void chooseServer() {
		DeviceIdProvider dip = new DeviceIdProvider();
		// Example: with the provider unavailable and fallbackEnabled at its default true, only the
		// production URLs are written and the locks, level and state are left untouched.
		if (dip == null || !dip.isAvailable()) {
			if (fallbackEnabled) {
				useDefaultServer();
			} else {
				useTestSettings();
			}
		} else {
			// An available provider always gives the production set together with resetDefaults.
			useProductionServer();
		}
	}
	
	/**
	 * Test endpoints, then the lock flags keep their current values while level becomes 4 and
	 * state 0.
	 */
	private void useTestSettings() {
		setTestUrls();
		applyCachedSettings();
	}

	/**
	 * Production endpoints plus a full reset: both locks off, level 4, state 0.
	 */
	private void useProductionServer() {
		setProductionUrls();
		resetDefaults();
	}
	
	/**
	 * Production endpoints only; the instance keeps its earlier locks and level (initially false,
	 * false and 2).
	 */
	private void useDefaultServer() {
		setProductionUrls();
	}
	
	/**
	 * Writes the same 18 static settings as setTestUrls, so either call fully replaces the other;
	 * this set marks useDefaultServer true and turns auto sync on.
	 */
	private void setProductionUrls() {
		SyncConfig.setSyncHost("sync.example");
		SyncConfig.setSecureSyncHost("syncsec.example");
		SyncConfig.setSyncAndroidUrl("http://jsync.example/android");
		SyncConfig.setSyncBaseUrl("http://jsync.example");
		SyncConfig.setUploadUrl("http://uploadserver.example");
		SyncConfig.setPmirUrl("http://pmir.example");
		SyncConfig.setPmirAltUrl("http://pmir.example");
		SyncConfig.setQrLoginUrl("http://pim.example/qrlogin");
		SyncConfig.setSyncServerUrl("http://jsync.example");
		SyncConfig.setSyncUrl("http://jsync.example");
		SyncConfig.setPmirBaseUrl("http://pmir.example");
		// The stored value ends with an error-code prefix; getForwardUrl appends the numeric code
		// to it. Both endpoint sets use the same forward URL.
		SyncConfig.setForwardUrl("http://fwd.example:8080/forward.jsp?bid=1102&plErr=BELNONORErrCode_0_");
		setUseDefaultServer(true);
		SyncConfig.setBhUrl("http://bh.example");
		SyncConfig.setWhoUrl("http://pim.example/public/act/who/index.jsp?platform=&loginkey=&type=&m=");
		SyncConfig.setUploadBackupUrl("http://uploadserver.example");
		// Stored as a Base64 string and returned unchanged by getPublicKey; the test set stores a
		// different key.
		SyncConfig.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8v86X6YUym59KFdbTb0Vq3W1T4lXgeI7dkPa15SqvAyKqKTF/C59dK+7J6rxnV0BxFxKsDm3bO3p8k26fdrjJfy0K/94jeamIxkaZ82XUkxcc46HlBEajLROoXnbqOyzHgYmh4qTay1NDmgIgqCVbOESCGNHKmI6vaT7hxDF8EwIDAQAB");
		SyncConfig.setAutoSyncEnabled(true);
	}
	
	/**
	 * Mirror of setProductionUrls for the test environment, with useDefaultServer false and auto
	 * sync off; its sync host is the one isTestHost matches.
	 */
	private void setTestUrls() {
		SyncConfig.setSyncHost("newsynctest.test.example");
		SyncConfig.setSecureSyncHost("mpscrypto.test.example");
		SyncConfig.setSyncAndroidUrl("http://dev.jsync.test.example/android");
		SyncConfig.setSyncBaseUrl("http://dev.jsync.test.example");
		SyncConfig.setUploadUrl("http://dev.uploadserver.test.example");
		SyncConfig.setPmirUrl("http://wuptest.test.example");
		SyncConfig.setPmirAltUrl("http://wuptest.test.example");
		SyncConfig.setQrLoginUrl("http://pimweb.staging.example/web_pim/qrlogin");
		SyncConfig.setSyncServerUrl("http://dev.jsync.test.example");
		SyncConfig.setSyncUrl("http://dev.jsync.test.example");
		SyncConfig.setPmirBaseUrl("http://wuptest.test.example");
		SyncConfig.setForwardUrl("http://fwd.example:8080/forward.jsp?bid=1102&plErr=BELNONORErrCode_0_");
		setUseDefaultServer(false);
		SyncConfig.setBhUrl("http://bh.test.example");
		SyncConfig.setWhoUrl("http://web.staging.example/web_pim/public/act/who/index.jsp?type=&platform=&loginkey=&m=");
		SyncConfig.setUploadBackupUrl("http://dev.uploadserver.test.example");
		SyncConfig.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlG9sVib1VMX48rLBHg/gAcPet54DJUj5gHRdIUB51+ilPglp26jwIYFaF+v+XeleSJm7iLu1fpXcU/RBBioMbGD4U+tU3sSvp6AvWstj2EFr93Bj0bILMvGouvyQslY7Kf31KkjPRQ5+71fS9Pj4iYHZTTbMMuWIHra4ADvXntwIDAQAB");
		SyncConfig.setAutoSyncEnabled(false);
	}
	
	/**
	 * Used only on the production path when the device id is available.
	 */
	private void resetDefaults() {
		setSmsLocked(false);
		setContactLocked(false);
		setSyncLevel(4);		
		setSyncState(0);
	}
	
	/**
	 * Re-applies the current lock values, so only the level (4) and the shared state (0) actually
	 * change.
	 */
	private void applyCachedSettings() {
		setContactLocked(contactLocked);
		setSmsLocked(smsLocked);
		setSyncLevel(4);
		setSyncState(0);
	}

	/**
	 * 日志上传地址.
	 */
	public static String getPimLogUrl() {
		// A constant, so log uploads go to the same address whichever endpoint set is active.
		return "http://jsync.example/postpimlogs/";
	}

	protected static String forwardUrl;
	public static String getPmirAltUrl() {
		return pmirAltUrl;
	}

	private static void setPmirAltUrl(String pmirAltUrl) {
		SyncConfig.pmirAltUrl = pmirAltUrl;
	}

	public static String getPmirBaseUrl() {
		return pmirBaseUrl;
	}

	public static void setPmirBaseUrl(String pmirBaseUrl) {
		SyncConfig.pmirBaseUrl = pmirBaseUrl;
	}

	/**
	 * Plain string concatenation: errCode 3 gives the stored forward URL followed by "3". If no
	 * set has been chosen yet, the result starts with "null".
	 */
	public static String getForwardUrl(int errCode) {
		return SyncConfig.forwardUrl + errCode;
	}
	
	public static void setForwardUrl(String forwardUrl) {
		SyncConfig.forwardUrl = forwardUrl;
	}
	
	public static void setSyncUrl(String syncUrl) {
		SyncConfig.syncUrl = syncUrl;
	}
	
	protected static String syncUrl;
	/**
	 * True after the production set is written and false after the test set; getUseDefaultServer
	 * reports it.
	 */
	protected static boolean useDefaultServer;
	
	public static String getSyncUrl() {
		return SyncConfig.syncUrl;
	}
	
	protected static String syncHost;
	protected static String pmirBaseUrl;
	public static String getSyncHost() {
		return SyncConfig.syncHost;
	}
	private static void setSyncHost(String syncHost) {
		SyncConfig.syncHost = syncHost;
	}
	
	private static void setUseDefaultServer(boolean value) {
		SyncConfig.useDefaultServer = value;
	}
	
	public static boolean getUseDefaultServer() {
		return SyncConfig.useDefaultServer;
	}

	private static void setPmirUrl(String pmirUrl) {
		SyncConfig.pmirUrl = pmirUrl;
	}

	protected static String pmirUrl;
	protected static String pmirAltUrl;
	
	public static String getSecureSyncHost() {
		return SyncConfig.secureSyncHost;
	}
	private static void setSecureSyncHost(String secureSyncHost) {
		SyncConfig.secureSyncHost = secureSyncHost;
	}
	
	public static String getSyncAndroidUrl() {
		return SyncConfig.syncAndroidUrl;
	}
	private static void setSyncAndroidUrl(String syncAndroidUrl) {
		SyncConfig.syncAndroidUrl = syncAndroidUrl;
	}
	
	public static String getSyncBaseUrl() {
		return SyncConfig.syncBaseUrl;
	}
	private static void setSyncBaseUrl(String syncBaseUrl) {
		SyncConfig.syncBaseUrl = syncBaseUrl;
	}
	
	public static String getUploadUrl() {
		return SyncConfig.uploadUrl;
	}
	private static void setUploadUrl(String uploadUrl) {
		SyncConfig.uploadUrl = uploadUrl;
	}

	public static String getPmirUrl() {
		return SyncConfig.pmirUrl;
	}

	protected static String secureSyncHost;
	protected static String syncAndroidUrl;
	protected static String syncBaseUrl;
	protected static String uploadUrl;
	
	public static String getQrLoginUrl() {
		return SyncConfig.qrLoginUrl;
	}
	private static void setQrLoginUrl(String qrLoginUrl) {
		SyncConfig.qrLoginUrl = qrLoginUrl;
	}
	protected static String qrLoginUrl;
	public static String getSyncServerUrl() {
		return SyncConfig.syncServerUrl;
	}
	private static void setSyncServerUrl(String syncServerUrl) {
		SyncConfig.syncServerUrl = syncServerUrl;
	}
	protected static String syncServerUrl;

	/**
	 * 设置同步状态
	 * 
	 * @param syncState
	 *            同步状态
	 */
	private void setSyncState(int syncState) {
		// Static field, so this changes the state returned to every instance.
		SyncConfig.syncState = syncState;
	}

	/**
	 * 返回同步状态
	 */
	public int getSyncState() {
		// Returns the shared static state, which is 0 unless an override set it to another value.
		return SyncConfig.syncState;
	}

	public boolean getSmsLocked() {
		return this.smsLocked;
	}

	/**
	 * 设置短信同步锁
	 * 
	 * @param smsLocked
	 *            true出于lock,false表示不用locked。
	 */

	public void setSmsLocked(boolean smsLocked) {
		this.smsLocked = smsLocked;
	}

	public int getSyncLevel() {
		return this.syncLevel;
	}
	
	/**
	 * Protected, so subclasses can change the level outside startSync.
	 */
	protected void setSyncLevel(int level) {
		this.syncLevel = level;
	}

	public boolean getContactLocked() {
		return this.contactLocked;
	}

	/**
	 * 设置通讯录同步锁
	 * 
	 * @param contactLocked
	 *            ,true将是locked状态.
	 */
	public void setContactLocked(boolean contactLocked) {
		this.contactLocked = contactLocked;
	}

	static public boolean getTestServer() {
		return testServer;
	}

	static public void setTestServer(boolean bServer) {
		testServer = bServer;
	}

	static public boolean getFixedServer() {
		return fixedServer;
	}

	static public void setFixedServer(boolean bFixedServer) {
		fixedServer = bFixedServer;
	}

	/**
	 * 始终返回true。
	 */
	public static final boolean alwaysEnabled() {
		return true;
	}

	/**
	 * True only when the current sync host equals the test host, ignoring case; before any
	 * endpoint set is chosen the host is null, so it returns false.
	 */
	public boolean isTestHost() {
		String host = getSyncHost();
		return ((host != null) &&
				(host.equalsIgnoreCase("newsynctest.test.example")));
	}
	
	public static String getBhUrl() {
		return SyncConfig.bhUrl;
	}

	public static void setBhUrl(String bhUrl) {
		SyncConfig.bhUrl = bhUrl;
	}

	public static String getWhoUrl() {
		return SyncConfig.whoUrl;
	}

	public static void setWhoUrl(String whoUrl) {
		SyncConfig.whoUrl = whoUrl;
	}

	/**
	 * These public static fields can also be written directly, bypassing the setters and the
	 * endpoint sets.
	 */
	public static String bhUrl;
	public static String whoUrl;
	/**
	 * Written by both endpoint sets and read through this public field.
	 */
	public static String uploadBackupUrl;

	public static void setPublicKey(String publicKey) {
		SyncConfig.publicKey = publicKey;
	}

	public static String getPublicKey() {
		return publicKey;
	}
	public static String publicKey;
	
	public static void setUploadBackupUrl(String uploadBackupUrl) {
		SyncConfig.uploadBackupUrl = uploadBackupUrl;
	}
	
	public static void setAutoSyncEnabled(boolean enabled) {
		autoSyncEnabled = enabled;
	}
	
	public static boolean getAutoSyncEnabled() {
		return autoSyncEnabled;
	}
	
	// Whether automatic sync should be enabled (off in test mode)
	public static boolean autoSyncEnabled = true;
	
	public static boolean ignoredFlag = false;
}

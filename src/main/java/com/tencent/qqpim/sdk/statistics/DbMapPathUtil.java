/*
 * Builds per-account file paths for the sms, calllog, secsms, bwlist and contact map files, all
 * under a directory read from the BELNONOR_DB_DIR preference, and creates that directory on
 * demand. Each path getter returns null for a null key.
 */
package com.tencent.qqpim.sdk.statistics;

import com.tencent.securedownload.sdk.util.PreferenceStore;

import java.io.File;

public class DbMapPathUtil {
	public static String getSmsMapPath(String accountKey) {
		if (accountKey == null) {
			return null;
		}
		// No separator is inserted, so the stored directory must end with one; with "/x/db/" and
		// key "u1" the result is "/x/db/u1_sms_db.map".
		return getDbDir() + accountKey + "_sms_db.map";
	}

	public static String getCalllogMapPath(String accountKey) {
		if (accountKey == null) {
			return null;
		}
		return getDbDir() + accountKey + "_calllog_db.map";
	}

	public static String getSecSmsMapPath(String accountKey) {
		if (accountKey == null) {
			return null;
		}
		return getDbDir() + accountKey + "_secsms_db.map";
	}

	public static String getBwlistMapPath(String accountKey) {
		if (accountKey == null) {
			return null;
		}
		return getDbDir() + accountKey + "_bwlist_db.map";
	}

	public static String getContactMapPath(String accountKey) {
		if (accountKey == null) {
			return null;
		}
		return getDbDir() + accountKey + "_contact_db.map";
	}

	private static String getDbDir() {
		// The preference is read afresh on each call, so a changed value takes effect on the next
		// path built.
		return PreferenceStore.getInstance().getString("BELNONOR_DB_DIR", "");
	}

	/**
	 * Returns false when the directory cannot be created or something throws. Missing parent
	 * directories are created as well.
	 */
	public static boolean ensureDbDir() {
		try {
			File dbDir = new File(getDbDir());
			if (!dbDir.exists()) {
				// Checking isDirectory after a false mkdirs still reports success when the
				// directory appeared between the exists check and the create.
				return dbDir.mkdirs() || dbDir.isDirectory();
			}
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}
}

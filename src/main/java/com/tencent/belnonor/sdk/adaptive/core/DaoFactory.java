/*
 * Declares a factory that takes one class name per data-access role through a setter and later
 * builds the matching object from a Context. setOtherDaoName has no matching getter.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import android.content.Context;

import app.transfer.ContactDao;
import app.transfer.RecordStore;

public interface DaoFactory {
	ContactDao getCalllogDao(Context ctx);

	void setCalllogDaoName(String calllogDaoName);

	ContactDao getContactDao(Context ctx);

	void setContactDaoName(String contactDaoName);

	RecordStore getGroupDao(Context ctx);

	void setGroupDaoName(String groupDaoName);

	ContactDao getSmsDao(Context ctx);

	void setSmsDaoName(String smsDaoName);

	UtilsDao2 getUtilsDao(Context ctx);

	void setUtilsDaoName(String utilsDaoName);

	LauncherDao2 getLauncherDao(Context ctx);

	void setLauncherDaoName(String launcherDaoName);
	
	void setOtherDaoName(String otherDaoName);
}

/*
 * Builds DAO objects by reflection from configured class names. Each class must have a public
 * constructor taking a Context, and it receives DaoContextHolder.appContext rather than the ctx
 * argument. Names arrive through setters and are read at each getter call, so every get creates a
 * new object; caching is left to DaoManager. The utils and launcher getters fall back to UtilsDao
 * and LauncherDao built from ctx.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

import app.transfer.ContactDao;
import app.transfer.RecordStore;
import dao.DaoContextHolder;

class ReflectiveDaoFactory implements DaoFactory {

	private String launcherDaoName;
	private String calllogDaoName;
	private String contactDaoName;
	private String groupDaoName;
	private String utilsDaoName;
	private String smsDaoName;
	private String otherDaoName;

	/**
	 * Returns null for a null or empty name, and for any exception from lookup or construction
	 * (class not found, no (Context) constructor, constructor throwing), after printing the stack
	 * trace. A class that does not implement the expected interface still gets through here; the
	 * cast in the calling getter then throws ClassCastException.
	 */
	private Object createInstance(String daoName) {
		if (TextUtils.isEmpty(daoName))
			return null;
		try {
			Class cls = Class.forName(daoName);
			Constructor constructor = cls.getConstructor(new Class[] { Context.class });
			return constructor.newInstance(new Object[] { DaoContextHolder.appContext });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ContactDao getCalllogDao(Context ctx) {
		return (ContactDao) createInstance(calllogDaoName);
	}

	/**
	 * Stores into contactDaoName, not calllogDaoName. DaoManager passes the contact config string
	 * here, and the two pairings must change together.
	 */
	public void setCalllogDaoName(String calllogDaoName) {
		this.contactDaoName = calllogDaoName;
	}

	public ContactDao getContactDao(Context ctx) {
		return (ContactDao) createInstance(contactDaoName);
	}

	/**
	 * Stores into groupDaoName; DaoManager passes the group config string here.
	 */
	public void setContactDaoName(String contactDaoName) {
		this.groupDaoName = contactDaoName;
	}

	public RecordStore getGroupDao(Context ctx) {
		return (RecordStore) createInstance(groupDaoName);
	}

	/**
	 * Stores into smsDaoName; DaoManager passes the SMS config string here.
	 */
	public void setGroupDaoName(String groupDaoName) {
		this.smsDaoName = groupDaoName;
	}

	public ContactDao getSmsDao(Context ctx) {
		return (ContactDao) createInstance(smsDaoName);
	}

	/**
	 * Stores into calllogDaoName; DaoManager passes the call log config string here.
	 */
	public void setSmsDaoName(String smsDaoName) {
		this.calllogDaoName = smsDaoName;
	}

	public UtilsDao2 getUtilsDao(Context ctx) {
		UtilsDao2 utilsDao = (UtilsDao2) createInstance(utilsDaoName);
		if (utilsDao == null) {
			utilsDao = new UtilsDao(ctx);
		}
		return utilsDao;
	}

	public void setUtilsDaoName(String utilsDaoName) {
		this.utilsDaoName = utilsDaoName;
	}

	@Override
	public LauncherDao2 getLauncherDao(Context ctx) {
		LauncherDao2 launcherDao = (LauncherDao2) createInstance(launcherDaoName);
		if (launcherDao == null) {
			launcherDao = new LauncherDao(ctx);
		}
		return launcherDao;
	}

	@Override
	public void setLauncherDaoName(String launcherDaoName) {
		this.launcherDaoName = launcherDaoName;
	}

	@Override
	public void setOtherDaoName(String otherDaoName) {
		this.otherDaoName = otherDaoName;
	}
	
	/**
	 * Lists the five role names for logging; the launcher and other names are left out.
	 */
	public String toString(){
		return "contactDao-> " + contactDaoName
				+"\t" + "groupDao-> " + groupDaoName
				+"\t" + "sMSDao-> " + smsDaoName
				+"\t" + "calllogDao-> " + calllogDaoName
				+"\t" + "utilsDao-> " + utilsDaoName;
	}
}

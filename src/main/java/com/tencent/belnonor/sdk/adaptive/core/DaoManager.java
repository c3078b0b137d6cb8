/*
 * Holds one process-wide set of data-access objects, each built on first request by a
 * ReflectiveDaoFactory. The factory's class names come from two config caches that are loaded when
 * the instance is constructed. Each getter returns its cached object, or asks the factory using
 * DaoContextHolder.appContext. Each setter replaces a cached object, so callers can inject their
 * own DAO before or after first use. DaoContextHolder.appContext is read during construction and
 * in every getter, so it should be set before getInstance is first called.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import adaptive.config.AdaptiveConfigCache;
import adaptive.config.LauncherConfigCache;
import app.transfer.ContactDao;
import app.transfer.RecordStore;
import dao.DaoContextHolder;

public class DaoManager {
	private static volatile DaoManager instance;
	private LauncherDao2 launcherDao;
	private ContactDao contactDao;
	private ContactDao smsDao;
	private ContactDao calllogDao;
	private RecordStore groupDao;
	private UtilsDao2 utilsDao;
	private DaoFactory daoFactory;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static synchronized DaoManager getInstance() {
		if (instance == null) {
			synchronized (DaoManager.class) {
				if (instance == null) {
					instance = new DaoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Any failure in initDaos is printed and swallowed, so the manager is still created. Names not
	 * yet passed to the factory stay null, and the factory returns null for a null name, except
	 * for utils and launcher, which fall back to built-in classes.
	 */
	private DaoManager() {
		try {
			initDaos();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The launcher config is loaded first, then the general config. Most config getters below go
	 * to a setter of a different role, and ReflectiveDaoFactory's setters in turn store into a
	 * different field. The two shifts cancel: getCalllogDaoString goes through setSmsDaoName into
	 * calllogDaoName, and getSmsDaoString goes through setGroupDaoName into smsDaoName. Changing
	 * either side alone would send names to the wrong roles.
	 */
	private void initDaos() {
		this.daoFactory = new ReflectiveDaoFactory();
		AdaptiveConfigCache config = new AdaptiveConfigCache(DaoContextHolder.appContext);
		LauncherConfigCache launcherConfig = new LauncherConfigCache(DaoContextHolder.appContext);
		launcherConfig.load();
		config.load();
		this.daoFactory.setLauncherDaoName(launcherConfig.getLauncher());
		this.daoFactory.setOtherDaoName(config.getFallbackDaoString());
		this.daoFactory.setSmsDaoName(config.getCalllogDaoString());
		this.daoFactory.setCalllogDaoName(config.getContactDaoString());
		this.daoFactory.setContactDaoName(config.getGroupDaoString());
		this.daoFactory.setGroupDaoName(config.getSmsDaoString());
		this.daoFactory.setUtilsDaoName(config.getUtilsDaoString());
	}

	/**
	 * Passing null clears the cache, so the next getContactDao builds a fresh object from the
	 * factory.
	 */
	public void setContactDao(ContactDao contactDao) {
		this.contactDao = contactDao;
	}

	public void setGroupDao(RecordStore groupDao) {
		this.groupDao = groupDao;
	}

	/**
	 * The result is cached only when the factory returns non-null; a null result (missing or
	 * failing class) means the next call tries again. The other lazy getters below follow the same
	 * pattern.
	 */
	public ContactDao getCalllogDao() {
		if (calllogDao == null) {
			calllogDao = daoFactory.getCalllogDao(DaoContextHolder.appContext);
		}
		return calllogDao;
	}

	public void setSmsDao(ContactDao smsDao) {
		this.smsDao = smsDao;
	}

	public ContactDao getContactDao() {
		if (contactDao == null) {
			contactDao = daoFactory.getContactDao(DaoContextHolder.appContext);
		}
		return contactDao;
	}

	public void setCalllogDao(ContactDao calllogDao) {
		this.calllogDao = calllogDao;
	}

	public RecordStore getGroupDao() {
		if (groupDao == null) {
			groupDao = daoFactory.getGroupDao(DaoContextHolder.appContext);
		}
		return groupDao;
	}

	public ContactDao getSmsDao() {
		if (smsDao == null) {
			smsDao = daoFactory.getSmsDao(DaoContextHolder.appContext);
		}
		return smsDao;
	}

	/**
	 * The factory falls back to UtilsDao when reflection yields nothing, so this getter normally
	 * does not return null.
	 */
	public UtilsDao2 getUtilsDao() {
		if (utilsDao == null) {
			utilsDao = daoFactory.getUtilsDao(DaoContextHolder.appContext);
		}
		return utilsDao;
	}

	/**
	 * The factory falls back to LauncherDao, so a launcher object is produced even when no
	 * launcher class is configured.
	 */
	public LauncherDao2 getLauncherDao() {
		if (launcherDao == null) {
			launcherDao = daoFactory.getLauncherDao(DaoContextHolder.appContext);
		}
		return launcherDao;
	}
}

package com.tencent.qqpim.sdk.apps;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.contract.DataBackend;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;

import app.transfer.RecordStore;

/**
 * Checks the system contact and contact group daos
 * 
 */
public class ContactAvailabilityChecker {

	/** false if the system contact dao is missing or reports ACTION_FAILED */
	public boolean hasContactData(Context context) {
		// A null context returns false before any dao lookup.
		if (context == null) {
			return false;
		}
		boolean rs = false;
		IDao contactDaoBySystem = DaoFactory.getDaoByType(1, context);
		if (contactDaoBySystem == null) {
			rs = false;
		} else {
			// The cast assumes dao type 1 is a SYSContactDao. Any result other than ACTION_FAILED
			// counts as available.
			if (((SYSContactDao) contactDaoBySystem).checkAvailable() != IDao.ENUM_IDaoReturnValue.ACTION_FAILED) {
				rs = true;
			}
		}
		return rs;
	}

	public boolean prepareContactGroups(Context context) {
		if (context == null) {
			return false;
		}
		RecordStore contactGroupDao = SYSContactGroupDao.getInstance(context);
		if (contactGroupDao == null) {
			return false;
		} else {
			// The count is discarded. True only means the group dao instance exists.
			contactGroupDao.count();// called for its side effect only
			return true;
		}
	}

}

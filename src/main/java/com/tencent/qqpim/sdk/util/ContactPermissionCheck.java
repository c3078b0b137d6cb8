/*
 * Probes whether contacts can be written by adding a named test contact through the DAO of type 1
 * and then deleting that raw contact by its id. checkContactPermission runs the probe once on the
 * shared thread pool and keeps the outcome in preference key C_U_A_N, which
 * isContactPermissionGranted reads. checkPermissionInBackground and updatePermissionDenied set the
 * static permissionDenied flag instead. MIUI builds skip the insert in both paths.
 */
package com.tencent.qqpim.sdk.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.qqpim.R;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.qqpim.sdk.model.contact.ContactData;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

@TargetApi(5)
public class ContactPermissionCheck {

	/**
	 * Written by the background thread of checkPermissionInBackground or by
	 * updatePermissionDenied, and false until either of them runs.
	 */
	private static boolean permissionDenied = false;

	public static boolean isPermissionDenied() {
		return permissionDenied;
	}

	//已授予联系人权限
	public static boolean isContactPermissionGranted() {
		// True only for stored state 1. Both 0 (not yet checked) and 2 give false.
		int contactPermissionCheckState = PreferenceStore.getInstance().getInt("C_U_A_N", 0);
		if (contactPermissionCheckState == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true on MIUI, and elsewhere when the test insert yields a non-empty id, after which
	 * the test contact is removed again. It returns false only when the insert gives no id.
	 */
	private static boolean isContactPermissionDenied() {
		if (!MiuiJumpUtil.isMiuiVersion()) {
			String accountName = "GG_A_R_A_NAME";
			String typeId = "GG_A_R_A_TYPE";
			String accountType = "1";

			boolean isDenied = true;
			String id = insertCheckContact(typeId, accountName, accountType, true);
			if (id == null || id.length() <= 0) {
				isDenied = false;
			} else {
				if (!MiuiJumpUtil.isMiuiVersion()) {
					int deleteItemResult = deleteRawContact(id);
					if (deleteItemResult == 0) {
						//delete失败
						Logger.e("ContactPermissionCheckUtil", "checkContactPermissionDeny deleteItem fail.");
					}
				}
			}
			return isDenied;
		} else {
			return true;
		}
	}

	public static void checkContactPermission() {
		final PreferenceStore settings = PreferenceStore.getInstance();
		int contactPermissionCheckState = settings.getInt("C_U_A_N", 0);
		// The probe runs only while the state is 0. After a 1 or 2 has been stored, later calls do
		// nothing.
		if (contactPermissionCheckState == 0) {
			ThreadPoolManager.getInstance().postNormal(new Runnable() {
				@Override
				public void run() {
					if (MiuiJumpUtil.isMiuiVersion()) {
						settings.putInt("C_U_A_N", 1);
						return;
					}
					// Restricted devices are stored as 2 without adding any test contact.
					if (!PlatformInfo.isRestrictedDevice()) {
						if (isContactPermissionDenied()) {
							settings.putInt("C_U_A_N", 1);
						} else {
							settings.putInt("C_U_A_N", 2);
						}
					} else {
						settings.putInt("C_U_A_N", 2);
					}
				}
			});
		}
	}

	public static void checkPermissionInBackground(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Devices that already have local contacts, and restricted devices, count as not
				// denied without probing. Only an empty contact list on an unrestricted device
				// triggers the insert test.
				if (StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) == 0 && !PlatformInfo.isRestrictedDevice()) {
					updatePermissionDenied();
				} else {
					permissionDenied = false;
				}
			}
		}, "check_contact_permission").start();
	}

	public static boolean updatePermissionDenied() {
		if (!MiuiJumpUtil.isMiuiVersion()) {
			String accountType = "1";
			String accountName = "GG_A_R_A_NAME";
			String typeId = "GG_A_R_A_TYPE";

			// A null or empty id from the DAO means the insert failed, so the flag becomes true.
			// On success the flag is cleared before the test contact is deleted.
			String id = insertCheckContact(typeId, accountName, accountType, false);
			if (id == null || id.length() <= 0) {
				//插入测试联系人失败，视为权限被拒绝
				permissionDenied = true;
			} else {
				permissionDenied = false;
				int deleteItemResult = deleteRawContact(id);
				if (deleteItemResult == 0) {
					//delete失败
					Logger.e("ContactPermissionCheckUtil", "checkContactPermissionDeny deleteItem fail.");
				}
			}
		} else {
			permissionDenied = false;
		}
		return permissionDenied;
	}

	/**
	 * Returns the number of raw contacts removed. A result of 0 means a blank id, no matching row,
	 * or an exception that was logged.
	 */
	private static int deleteRawContact(String contactId) {
		if (contactId == null || contactId.length() == 0) {
			return 0;
		}
		int id = 0;
		ContentResolver resolver = ContextHolder.context.getContentResolver();
		try {
			id = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + "=?", new String[] { contactId });

		} catch (Throwable e) {
			Logger.e("ContactPermissionCheckUtil", "deleteItem " + e.getMessage());
		}
		return id;
	}

	/**
	 * Builds a contact that holds only an FN property, with the localized test name in segment 2.
	 * It stores the contact with the DAO of type 1 and returns the id that add gives back.
	 */
	private static String insertCheckContact(String typeId, String accountName, String accountType, boolean isForReadTest) {
		ContactData contact = new ContactData();
		VcardProperty fn = new VcardProperty();
		fn.appendSegment(0, "FN");
		fn.appendSegment(2, ContextHolder.context.getString(R.string.check_contact_permission_insert_name));
		contact.setProperty(fn);

		String rid = DaoFactory.getDaoByType(1, ContextHolder.context).add(contact);
		Logger.i("ContactPermissionCheckUtil", "id:" + rid);
		return rid;
	}
}

package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 按 getSelection() 的条件从 RawContacts 表查询联系人，查询失败时回退到默认实现
 * 
 */
public class SIM_Base_ContactDaoV2 extends SYSContactDaoV2 {

	public SIM_Base_ContactDaoV2(Context context) {
		super(context);
	}

	/**
	 * Subclasses return the SQL filter for phone contacts. The loaders wrap it in parentheses
	 * before appending the phone-id condition.
	 */
	protected String getSelection() {
		return "";
	}

	/**
	 * Fills idList using the subclass filter. A null cursor or a thrown error falls back to the
	 * base loader. An empty result uses fillContactIdsFallback instead.
	 */
	@Override
	protected final void loadContactIds(ArrayList<String> idList) {
		Cursor cursor = null;
		try {
				String Phone_ID = getPhoneIdSelection();
				cursor = contentResolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, 
					"("+ getSelection() + ")"+ Phone_ID, 
					null, 
					null);
				if(cursor != null) {
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						idList.add(cursor.getString(0));
						cursor.moveToNext();
					}
					// 查询结果为空时改用备用方式获取
					if (idList.size() <=0) {
						fillContactIdsFallback(idList);
					}
				} else {
					super.loadContactIds(idList);
				}
			
		} catch(Throwable e) {
			e.printStackTrace();
			super.loadContactIds(idList);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the filtered cursor when it has rows. When it is empty, it is merged with the base
	 * cursor so callers still get data.
	 */
	@Override
	protected Cursor queryContactCursor() {
		Cursor cursor = null;
		try {
				String Phone_ID = getPhoneIdSelection();
				cursor = contentResolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, 
					 "("+ getSelection() + ")"+ Phone_ID, 
					null, 
					null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						return cursor;
					} else {
						return mergeCursors(super.queryContactCursor(), cursor);
					}
				}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		// Reached on a null cursor or an error.
		return super.queryContactCursor();
	}

	/**
	 * Unlike loadContactIds, this applies the subclass filter without the phone-id condition.
	 */
	@Override
	protected final void loadAllContactIds(ArrayList<String> idList) {
		Cursor cursor = null;
		try {
				cursor = contentResolver.query(
					RawContacts.CONTENT_URI, 
					new String[] { RawContacts._ID }, 
					 getSelection(), 
					null, 
					null);
				if(cursor != null) {
					cursor.moveToFirst();
					while(!cursor.isAfterLast()) {
						idList.add(cursor.getString(0));
						cursor.moveToNext();
					}
					// 查询结果为空时改用备用方式获取
					if (idList.size() <=0) {
						fillContactIdsFallback(idList);
					}
				} else {
					super.loadAllContactIds(idList);
				}
					
		} catch(Throwable e) {
			e.printStackTrace();
			super.loadAllContactIds(idList);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}

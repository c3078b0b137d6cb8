/*
 * Reads raw-contact ids from the contacts provider with a selection that subclasses supply through
 * getSelection(), replacing three lookups of the superclass DAO. Each lookup asks only for the _ID
 * column. When the provider returns no cursor or throws, each lookup falls back to the superclass
 * version. The delete-all lookup uses the bare selection, while the default id lookup and the
 * count cursor add getFilterString() to it.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * Title : 按 getSelection() 条件读取联系人
 */

public class BaseRawContactDao extends SYSContactDaoV2 { 

	public BaseRawContactDao(Context context) {
		super(context);
	}

	/**
	 * The base returns an empty selection; subclasses return a SQL condition on raw-contact
	 * columns such as deleted, dirty, sourceid and account_name.
	 */
	protected String getSelection() {
		return "";
	}
	/**
	 * 获取所有联系人的id
	 */
	@Override
	protected void getAllEntityId4DelAll(ArrayList<String> id) {

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					RawContacts.CONTENT_URI,
					new String[] {RawContacts._ID}, getSelection(), null, null );
			if(cursor != null){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String userId = null;
					userId = cursor.getString(0);
					id.add(userId);
					cursor.moveToNext();
				}
				// An empty result is passed to the superclass hook for the zero-local-contacts
				// case instead of being returned empty.
				if(id.size() <= 0){
					super.sysAdaptiveLocalContactZero(id);
				}
			}else{
				super.getAllEntityId4DelAll(id);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			// Ids added before the failure stay in the list, and the superclass then adds its own.
			super.getAllEntityId4DelAll(id);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 获取所有联系人的id
	 */
	@Override
	protected void getAllEntityIdDefault(ArrayList<String> id) {

		Cursor cursor = null;
		try {
			String filterStr = getFilterString();
			// The parentheses keep a subclass selection that contains OR grouped as one term ahead
			// of the appended filter string.
			cursor = contentResolver.query(
					RawContacts.CONTENT_URI,
					new String[] {RawContacts._ID}, "(" + getSelection() +")" + filterStr, null, null );
			if(cursor != null){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String userId = null;
					userId = cursor.getString(0);
					id.add(userId);
					cursor.moveToNext();
				}
				if(id.size() <= 0){
					super.sysAdaptiveLocalContactZero(id);
				}
			}else{
				super.getAllEntityIdDefault(id);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			super.getAllEntityIdDefault(id);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
	}
	/**
	 * 查询 自定义的联系人来判断 ,条件滤过删除的 、 Groups的数据 。
	 */
	@Override
	protected Cursor queryNumberDefault() {
		try {
			String filterStr = getFilterString();
			Cursor cursor = contentResolver.query(
					RawContacts.CONTENT_URI,
					new String[] {RawContacts._ID}, "(" + getSelection() + ")" + filterStr, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The cursor is returned open and already on its first row, so the caller owns
					// it and must close it.
					return cursor;
				} else {
					// With no rows, the superclass decides between its own default cursor and this
					// empty one.
					return super.sysAdaptiveQueryNumberDefault(
							super.queryNumberDefault(), cursor);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return super.queryNumberDefault();

	}
}

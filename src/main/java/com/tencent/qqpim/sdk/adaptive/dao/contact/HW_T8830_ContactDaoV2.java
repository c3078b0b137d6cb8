/*
 * Adapts contact reads and writes to a layout that separates rows whose account name is SIM0.
 * Builders passed to applyAccountValues are tagged with a fixed Phone account. The three queries
 * write their own SQL instead of overriding getSelection. The count and the ID list append
 * getExtraSelection(), and the ID list also drops rows without a display name. The delete-all list
 * uses only the deleted and account tests. Each query reads only _ID and falls back to the parent
 * class's method when it yields no cursor or no rows.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.RawContacts;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class HW_T8830_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_T8830_ContactDaoV2(Context context) {
		super(context);
	}

  /**
   * Sets account name Phone and account type com.android.huawei.phone on the builder it is given,
   * and returns that same chained builder.
   */
  @Override
  protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
    return builder.withValue(RawContacts.ACCOUNT_NAME, "Phone").withValue(
        RawContacts.ACCOUNT_TYPE, "com.android.huawei.phone");
  }

	  /**
	   * This selection has no display_name filter, so the count can include unnamed rows that
	   * getAllEntityId skips. Null account names fail <> 'SIM0' and are excluded. A null or
	   * empty result is closed and replaced by super's cursor. The returned cursor sits on its
	   * first row, and the caller closes it.
	   */
	  @Override
	  protected Cursor queryNumberCursor(){
	        Cursor cursor = null;
	        try{
	            cursor  = contentResolver.query(RawContacts.CONTENT_URI, new String[]{BaseColumns._ID}, "(deleted = 0 and account_name<>'SIM0')"  + getExtraSelection(), null, null);
	        }
	        catch (Throwable e){
	            Logger.e("SIM_Base_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
	        }
	       
	        //重置结果游标
	        if(cursor == null || !cursor.moveToFirst()){
	            if(cursor !=null){
                    cursor.close();
	            }
	            cursor = super.queryNumberCursor();
	        }
	        return cursor;
	    }
	 
	  @Override
	  protected void getAllEntityId(ArrayList<String> listEntityIds) {
	        Cursor cursor = null;
	        try {
	        	// Both a null display_name and a null account_name drop a row here; the account
	        	// test fails because NULL <> 'SIM0' is not true in SQL.
	        	String _selection = "(deleted = 0 and account_name<>'SIM0' and display_name is not null)"  + getExtraSelection();
	            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{BaseColumns._ID},
	                    _selection, null, null);
	            
	            
	            // IDs are appended to the caller's list without clearing it. Only a missing or
	            // empty result triggers the parent's own query. A thrown error is logged and
	            // leaves the list as far as it was filled.
	            if (cursor != null && cursor.moveToFirst()) {
	                while (!cursor.isAfterLast()) {
	                	listEntityIds.add(cursor.getString(0));
	                    cursor.moveToNext();
	                }
	            } else {
	                super.getAllEntityId(listEntityIds);
	            }
	        } catch (Throwable e) {
	            Logger.e("HUAWEI_S8600_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
	            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
	        } finally {
	            if (cursor != null) {
	                try{
	                    cursor.close();
	                }catch(Exception e){
	                    Logger.e("HUAWEI_S8600_ContactDaoV2", "exception when close cursor : " + e.getMessage());	                    
	                }
	            }
	        }
	    }
	  
	  @Override
	  protected void getAllEntityId4DelAll(ArrayList<String> listEntityIds) {
	        Cursor cursor = null;
	        try {
	            // This query has no getExtraSelection() and no display_name test. Delete-all
	            // therefore also reaches unnamed rows and rows the extra filter would hide, on top
	            // of those the ID list returns.
	            String _selection = "deleted = 0 and account_name<>'SIM0'";
	            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{BaseColumns._ID},
	            		_selection , null, null);
	            if (cursor != null && cursor.moveToFirst()) {
	                while (!cursor.isAfterLast()) {
	                	listEntityIds.add(cursor.getString(0));
	                    cursor.moveToNext();
	                }
	            } else {
	                super.getAllEntityId4DelAll(listEntityIds);
	            }
	        } catch (Throwable e) {
	        	Logger.e("SIM_Base_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }
}

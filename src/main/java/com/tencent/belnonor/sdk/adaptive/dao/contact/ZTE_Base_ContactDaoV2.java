/*
 * Picks raw contacts whose mode_id is 0, treating them as this device's synced set, and falls back
 * to SYSContactDaoV2 when the query gives nothing. queryNumberCursor filters mode_id = 0 in SQL
 * with getExtraSelection appended. getAllEntityId also appends getExtraSelection but only filters
 * deleted = 0 in SQL, then drops nonzero mode_id rows in Java. getAllEntityId4DelAll does the same
 * with no extra selection. So the fallback depends on the raw query result, not on how many rows
 * pass the mode_id test.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class ZTE_Base_ContactDaoV2 extends SYSContactDaoV2
{
    public ZTE_Base_ContactDaoV2(Context c)
    {
    	super(c);
    }
    
    /**
     * Appends the _id of each live row with mode_id 0 to idList, which is not cleared. Throwables
     * are logged and swallowed.
     */
    @Override
    protected void getAllEntityId(ArrayList idList)
    {
        Cursor rawContactCur = null;
        
        try
        {
        	String condition = 
                "(deleted=?)" + this.getExtraSelection();
            
            String[] selectionArgs = new String[ 1 ];
            selectionArgs[0] = String.valueOf(0);
            // mode_id is fetched as column 1 so it can be tested per row; _id is column 0.
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id", "mode_id"}, condition, selectionArgs, null);
            // The fallback fires only when no live rows exist at all. For example, rows (_id 5,
            // mode_id 0) and (_id 6, mode_id 1) add just "5". A table holding only (6, 1) adds
            // nothing and does not call super.
            if (null != rawContactCur && rawContactCur.moveToFirst())
            {
                while (!rawContactCur.isAfterLast())
                {
                	// 只取 mode_id 为 0 的联系人
                	if(rawContactCur.getInt(1) == 0)
                	{
                		idList.add(rawContactCur.getString(0));
                	}
                	
                    rawContactCur.moveToNext();
                }
            }
            else
            {
                super.getAllEntityId(idList);
            }
        }
        catch (Throwable e)
        {
            Logger.e("ZTE_Base_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        }
        finally
        {
            if (null != rawContactCur)
            {
                rawContactCur.close();
            }
        }
    }

    /**
     * Same Java-side mode_id filter as getAllEntityId, but without getExtraSelection, so
     * delete-all sees every live mode_id 0 contact.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            String condition = "deleted=?";
                        
            String[] selectionArgs = new String[ 1 ];
            selectionArgs[0] = String.valueOf(0);
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id", "mode_id"}, condition, selectionArgs, null);
            
            if (null != rawContactCur && rawContactCur.moveToFirst())
            {
                while (!rawContactCur.isAfterLast())
                {
                	// Rows with nonzero mode_id are skipped but still walked by moveToNext.
                	if(rawContactCur.getInt(1) == 0)
                	{
                		idList.add(rawContactCur.getString(0));
                	}
                	
                    rawContactCur.moveToNext();
                }
            }
            else
            {
                // As in getAllEntityId, this runs only when there are no live rows, not when every
                // row has a nonzero mode_id.
                super.getAllEntityId4DelAll(idList);
            } 
        }
        catch (Throwable e)
        {
            Logger.e("ZTE_Base_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        }
        finally
        {
            if (null != rawContactCur)
            {
            	rawContactCur.close();
            }
        }
    }
    
    /**
     * Returns a cursor the caller must close, already positioned on its first row when local rows
     * exist.
     */
    @Override
    protected Cursor queryNumberCursor()
    {
    	Cursor rawContactCur = null;
        try
        {
            //无论什么位置都带入拓展同步条件
            String condition = 
            "(deleted=? AND mode_id=?)" + this.getExtraSelection();

            // Both placeholders bind to "0": first deleted, then mode_id.
            String[] selectionArgs = new String[ 2 ];
            selectionArgs[0] = String.valueOf(0);
            selectionArgs[1] = String.valueOf(0);           
            // Here mode_id is filtered in SQL, so the projection needs only _id.
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, condition, selectionArgs, null);
        }
        catch (Throwable e)
        {
            Logger.e("ZTE_Base_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
            rawContactCur = null;
        }
        
        // 查询失败或为空时改用默认查询
        if(null == rawContactCur || !rawContactCur.moveToFirst())
        {
        	// An empty cursor is closed before the base query's cursor replaces it.
        	if(null != rawContactCur)
        	{
        		rawContactCur.close();
        	}
        	
        	rawContactCur = super.queryNumberCursor();
        }
        
        return rawContactCur;
    }    
}

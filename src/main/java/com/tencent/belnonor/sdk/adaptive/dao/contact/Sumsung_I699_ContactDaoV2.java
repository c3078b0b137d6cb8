/*
 * Keeps sync to phone-stored contacts by requiring is_sim = "0" on live raw contacts. Each method
 * falls back to the SYSContactDaoV2 version when that yields a null cursor or no rows.
 * getAllEntityId and queryNumberCursor append getExtraSelection, and getAllEntityId also calls
 * loadGroups after collecting ids. getAllEntityId4DelAll uses only the bare filter, so delete-all
 * covers every non-SIM contact.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class Sumsung_I699_ContactDaoV2 extends SYSContactDaoV2
{

    public Sumsung_I699_ContactDaoV2(Context c)
    {
    	super(c);
    }
    
    /**
     * Appends each matching _id as a string to idList, which is not cleared. An empty or null
     * result makes super.getAllEntityId fill it instead. Throwables are logged and swallowed, so
     * the list may be partial.
     */
    @Override
    protected void getAllEntityId(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            // The single "?" is is_sim, bound to "0" in the query call.
            String condition = "(deleted = 0 AND is_sim = ? )" + this.getExtraSelection();    
            
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, condition, new String[]{"0"}, null);
            if (null != rawContactCur && rawContactCur.moveToFirst())
            {
                while (!rawContactCur.isAfterLast())
                {
                    idList.add(rawContactCur.getString(0));
                    rawContactCur.moveToNext();
                }
            }
            else
            {
                super.getAllEntityId(idList);
            }  
            
            // Runs on both the local and fallback paths, but is skipped if either throws first.
            loadGroups();
        }
        catch (Throwable e)
        {
            Logger.e("Sumsung_I699_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        }
        finally
        {
        	// Only the cursor opened here is closed; the fallback path leaves rawContactCur as it
        	// was.
        	if(null != rawContactCur)
        	{
        		rawContactCur.close();
        	}
        }
    }
    
    /**
     * Same filter without getExtraSelection or loadGroups.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            // The trailing space is harmless, as nothing is appended here.
            String condition = "deleted = 0 AND is_sim = ? ";
            
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, condition, new String[]{"0"}, null);
            if (null != rawContactCur && rawContactCur.moveToFirst())
            {
                while (!rawContactCur.isAfterLast())
                {
                    idList.add(rawContactCur.getString(0));
                    rawContactCur.moveToNext();
                }
            }
            else
            {
                super.getAllEntityId4DelAll(idList);
            } 
        }
        catch (Throwable e)
        {
            Logger.e("Sumsung_I699_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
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
     * Returns a cursor the caller must close. On the local path the emptiness check has already
     * moved it to its first row.
     */
    @Override
    protected Cursor queryNumberCursor()
    {
        Cursor rawContactCur = null;
        
        // 先拿非sim的联系人，也就是本地的手机联系人
        try
        {
            //无论什么位置都带入拓展同步条件
            String condition = 
            "(deleted = 0 AND is_sim = ? )" + this.getExtraSelection();
            
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, condition, new String[]{"0"}, null);
        }
        catch (Throwable e)
        {
            Logger.e("Sumsung_I699_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
            // Nulling after a failed query routes to the base query below.
            rawContactCur = null;
        }
        
        // 如果没有非sim的联系人，改用默认查询
        if(null == rawContactCur || !rawContactCur.moveToFirst())
        {
            // The empty cursor is closed before the base query's cursor takes its place.
            if(null != rawContactCur)
            {
                    rawContactCur.close();
            }
            
            rawContactCur = super.queryNumberCursor();
        }
        
        return rawContactCur;
    }    
}

/*
 * Selects this device's local, non-SIM contacts by requiring indicate_phone_or_sim_contact = -1 on
 * live raw contacts. When that yields nothing, it defers to SYSContactDaoV2. queryNumberCursor
 * writes -1 into the SQL, while the two id-listing methods bind "-1" as a selection argument.
 * getAllEntityId and queryNumberCursor append getExtraSelection; getAllEntityId4DelAll does not,
 * so delete-all covers every local contact regardless of the sync filter.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class KONKA_Base_ContactDaoV2 extends SYSContactDaoV2
{
    public KONKA_Base_ContactDaoV2(Context c)
    {
    	super(c);
    }
    
    /**
     * Returns a cursor the caller must close. On the local path it is already at its first row.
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
            "(deleted = 0 AND indicate_phone_or_sim_contact = -1)" + this.getExtraSelection();
            
            // Selection args are null because both values are literal in the condition string.
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, condition, null, null);
        }
        catch (Throwable e)
        {
            Logger.e("KONKA_Base_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
            rawContactCur = null;
        }
        
        // 如果没有非sim的联系人，改用默认查询
        if(null == rawContactCur || !rawContactCur.moveToFirst())
        {
        	// A cursor that exists but is empty is closed before the base query replaces it.
        	if(null != rawContactCur)
        	{
        		rawContactCur.close();
        	}
        	
        	// The base cursor is returned unchanged, with no further check.
        	rawContactCur = super.queryNumberCursor();
        }
        
    	return rawContactCur;
    }
    
    /**
     * Appends each local _id as a string to idList, which is not cleared. An empty or null result
     * delegates to super.getAllEntityId. Throwables are logged and swallowed, leaving whatever was
     * already added.
     */
    @Override
    protected void getAllEntityId(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {        	
        	//无论什么位置都带入拓展同步条件
        	String condition = 
                "(deleted = 0 AND indicate_phone_or_sim_contact = ? )" + this.getExtraSelection();

            // "-1" is bound to the single placeholder.
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, 
                                    new String[]{"_id"}, 
                                    condition, 
                                    new String[]{"-1"}, 
                                    null);

            // moveToFirst returning false means no local contacts, which triggers the fallback.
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
                // Not reached when the query throws; that case only logs.
                super.getAllEntityId(idList);
            }
        }
        catch (Throwable e)
        {
            Logger.e("KONKA_Base_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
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
     * Like getAllEntityId but without getExtraSelection, so the list can include contacts that
     * sync would skip.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {   
        	// The trailing space is harmless, since nothing is appended to this condition.
        	String condition = "deleted = 0 AND indicate_phone_or_sim_contact = ? ";
            
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, condition, new String[]{"-1"}, null);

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
                // Only the cursor opened here is closed in finally.
                super.getAllEntityId4DelAll(idList);
            }
        }
        catch (Throwable e)
        {
            Logger.e("KONKA_Base_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
        }
        finally
        {
            if (null != rawContactCur)
            {
                rawContactCur.close();
            }
        }
    }    
}

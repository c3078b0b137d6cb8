/*
 * Limits contact sync on this handset to raw contacts whose account_name is "Phone", and falls
 * back to the SYSContactDaoV2 queries whenever that filter yields no rows or a null cursor.
 * getAllEntityId and queryNumberCursor add getExtraSelection to the filter, while
 * getAllEntityId4DelAll uses only the bare account filter. getAllEntityId also calls loadGroups
 * once ids are collected. applyAccountValues stamps builders with account name "Phone", the same
 * value all three queries match on.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

// 金立GN700T
public class GIONEE_GN700T_ContactDaoV2 extends SYSContactDaoV2
{
    public GIONEE_GN700T_ContactDaoV2(Context c)
    {
        super(c);
    }

    /**
     * Appends each matching raw contact _id, read as a string, to idList without clearing it
     * first. If the cursor is null or empty, super.getAllEntityId fills the list instead. Any
     * Throwable is logged and swallowed, so the caller may get a partly filled list.
     */
    @Override
    protected void getAllEntityId(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            // The parentheses keep the base clause as one group, whatever getExtraSelection
            // appends.
            String condition = "(deleted = 0 AND account_name = ?)" + this.getExtraSelection();

            // The single "?" in the condition binds to "Phone"; deleted = 0 is written inline.
            String[] selectionArgs = new String[1];
            selectionArgs[0] = "Phone";
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    condition, selectionArgs, null);

            // moveToFirst returns false on an empty result, so zero local contacts and a null
            // cursor both take the fallback branch.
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

            // Runs after either branch, but is skipped when the query or the fallback throws.
            loadGroups();
        }
        catch (Throwable e)
        {
            Logger.e("GIONEE_GN700T_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        }
        finally
        {
            // Only the cursor opened here is closed; the fallback path never assigns
            // rawContactCur.
            if (null != rawContactCur)
            {
                rawContactCur.close();
            }
        }
    }

    /**
     * Returns a cursor the caller must close. When the "Phone" query has rows, it comes back
     * already moved to its first row by the emptiness check.
     */
    @Override
    protected Cursor queryNumberCursor()
    {
        Cursor rawContactCur = null;

        // 先拿非sim的联系人，也就是本地的手机联系人
        try
        {
            String condition = "(deleted = 0 AND account_name = ?)" + this.getExtraSelection();

            String[] selectionArgs = new String[1];
            selectionArgs[0] = "Phone";
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    condition, selectionArgs, null);
        }
        catch (Throwable e)
        {
            Logger.e("GIONEE_GN700T_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
            // Forces the fallback below when the query threw.
            rawContactCur = null;
        }

        // 如果没有非sim的联系人，改用默认查询
        if (null == rawContactCur || !rawContactCur.moveToFirst())
        {
            // An empty cursor is closed before it is replaced, so it is not leaked.
            if (null != rawContactCur)
            {
                rawContactCur.close();
            }

            rawContactCur = super.queryNumberCursor();
        }
        return rawContactCur;
    }

    /**
     * No getExtraSelection here, so delete-all sees every live "Phone" contact even when the sync
     * filter would exclude some. No loadGroups call either.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            String condition = "deleted = 0 AND account_name = ?";

            String[] selectionArgs = new String[1];
            selectionArgs[0] = "Phone";
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    condition, selectionArgs, null);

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
            Logger.e("GIONEE_GN700T_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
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
     * Sets ACCOUNT_NAME "Phone" and ACCOUNT_TYPE "Local Phone Account" on the builder and returns
     * the same chained builder.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder)
    {
        return builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone").withValue(
                ContactsContract.RawContacts.ACCOUNT_TYPE, "Local Phone Account");
    }
}

/*
 * Restricts contact sync to raw contacts with deleted = 0 and account_name "Phone", binding both
 * values as selection arguments. When that query yields a null cursor or no rows, it falls back to
 * the matching SYSContactDaoV2 method. getAllEntityId and queryNumberCursor append
 * getExtraSelection to the filter. getAllEntityId4DelAll leaves it out, so delete-all covers every
 * live "Phone" contact. Unlike some sibling DAOs, none of these methods calls loadGroups, and
 * account values for writes are left to the base class.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class Jinli_GN700W_ContactDaoV2 extends SYSContactDaoV2
{
    public Jinli_GN700W_ContactDaoV2(Context c)
    {
        super(c);
    }

    /**
     * Appends each matching _id as a string to idList, which is not cleared. An empty or null
     * result hands the work to super.getAllEntityId. Throwables are logged and swallowed, so a
     * partial list is possible.
     */
    @Override
    protected void getAllEntityId(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            // The parentheses keep the two bound clauses grouped ahead of whatever
            // getExtraSelection adds.
            String condition = "(deleted=? AND account_name = ?)" + this.getExtraSelection();

            // Two placeholders, two arguments in order: "0" for deleted, then "Phone" for
            // account_name.
            String[] selectionArgs = new String[2];
            selectionArgs[0] = String.valueOf(0);
            selectionArgs[1] = String.valueOf("Phone");
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    condition, selectionArgs, null);

            // moveToFirst is false for an empty result, which covers "no local contacts".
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
                // The fallback is reached only on an empty or null result, not when the query
                // throws.
                super.getAllEntityId(idList);
            }
        }
        catch (Throwable e)
        {
            Logger.e("Jinli_GN700W_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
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
     * Returns a cursor the caller owns and must close. On the local path it is already positioned
     * on its first row by the check below.
     */
    @Override
    protected Cursor queryNumberCursor()
    {
        Cursor rawContactCur = null;
        // 先拿非sim的联系人，也就是本地的手机联系人
        try
        {
            String condition = "(deleted=? AND account_name = ?)" + this.getExtraSelection();

            String[] selectionArgs = new String[2];
            selectionArgs[0] = String.valueOf(0);
            selectionArgs[1] = String.valueOf("Phone");
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    condition, selectionArgs, null);
        }
        catch (Throwable e)
        {
            Logger.e("Jinli_GN700W_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
            // Nulling the cursor sends a failed query into the fallback branch.
            rawContactCur = null;
        }

        // 如果没有非sim的联系人，改用默认查询
        if (null == rawContactCur || !rawContactCur.moveToFirst())
        {
            // The empty cursor is closed before being replaced by the base query's cursor.
            if (null != rawContactCur)
            {
                rawContactCur.close();
            }
            rawContactCur = super.queryNumberCursor();
        }
        return rawContactCur;
    }

    /**
     * Same query as getAllEntityId minus getExtraSelection, so no parentheses are needed.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList idList)
    {
        Cursor rawContactCur = null;
        try
        {
            String condition = "deleted=? AND account_name = ?";

            String[] selectionArgs = new String[2];
            selectionArgs[0] = String.valueOf(0);
            selectionArgs[1] = String.valueOf("Phone");
            rawContactCur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"},
                    condition, selectionArgs, null);

            // Rows are appended in cursor order; the finally block closes the cursor on every
            // path.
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
                // 非sim的联系人为空时改用默认查询
                super.getAllEntityId4DelAll(idList);
            }
        }
        catch (Throwable e)
        {
            Logger.e("Jinli_GN700W_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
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

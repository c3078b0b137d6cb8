/*
 * Routes SYSContactDaoV2's default one-by-one add step to addOneByOne. The boolean it returns for
 * the given backup items, keys and index array becomes this hook's result.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import app.transfer.BackupItem;

import java.util.List;

public class MOTO_XT701_ContactDaoV2 extends SYSContactDaoV2
{

    public MOTO_XT701_ContactDaoV2(Context context)
    {
        super(context);
    }

    /**
     * Passes the same arguments straight to addOneByOne.
     */
    @Override
    protected final boolean AddOneByOneDefault(List<BackupItem> list, List<String> keys, int indexes[])
    {
        return addOneByOne(list, keys, indexes);
    }
}

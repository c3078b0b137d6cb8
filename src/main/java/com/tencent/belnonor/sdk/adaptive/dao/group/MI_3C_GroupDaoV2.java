/*
 * Sets only GROUP_VISIBLE to "1" in each group row; this hook writes no account name or type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class MI_3C_GroupDaoV2 extends SYSContactGroupDaoV2 {

	
    public MI_3C_GroupDaoV2(Context context) {
    	super(context);
    }
  
	@Override
	protected final void fillAccount(ContentValues value) {
		value.put(ContactsContract.Groups.GROUP_VISIBLE, "1");
	}
}

/*
 * Handles groups for one device. The query and addEntity both leave out two address-book system
 * titles. fillAccount writes either the inherited account or a fixed unconnected account with sync
 * flags. Because the title exclusion sits in two places, a change to the skipped titles must be
 * made in both.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import com.tencent.belnonor.dao.object.ContactGroup;
import com.tencent.belnonor.dao.object.VCardMeta;

import java.util.List;
import java.util.Map;

public class MOTO_A953_GroupDaoV2 extends SYSContactGroupDaoV2 {
	
	public MOTO_A953_GroupDaoV2(Context context) {
        super(context);        
    }
    
    /*
	 摩托罗拉系列手机地址薄不要恢复
	*/
	@Override
    protected final void addEntity(List groupXList, Map groupId2GroupXDictionary, ContactGroup groupX, VCardMeta projection, String title) 
    {
        // Null titles and the two address-book titles are skipped; other groups are named, listed
        // and mapped by projection.getType().
        if(title!=null && !title.equals("地址簿") && !title.equals("简明地址簿")){
            groupX.setName(title);
            groupXList.add(groupX);
            groupId2GroupXDictionary.put(projection.getType(), groupX);
        }
    }
	
    @Override
    protected final void fillAccount(ContentValues value) {
        // With usable account info, the row takes that account and is marked visible.
        // GROUP_VISIBLE is not set in the fallback branch.
        if (accountInfo != null 
                && accountInfo.key != null
                && accountInfo.key.length() > 0
                && accountInfo.value != null 
                && accountInfo.value.length() > 0) {
            value.put(ContactsContract.Groups.ACCOUNT_NAME, accountInfo.key);
            value.put(ContactsContract.Groups.ACCOUNT_TYPE, accountInfo.value);
            value.put(ContactsContract.Groups.GROUP_VISIBLE, 1);
        }else{
            // Fallback for missing or empty info: a fixed account name and type, with SHOULD_SYNC
            // and DIRTY set to 1 and SYNC3 set to "blur".
            value.put(ContactsContract.Groups.ACCOUNT_NAME, "Contacts");
            value.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
            value.put(ContactsContract.Groups.SHOULD_SYNC, 1);
            value.put(ContactsContract.Groups.DIRTY, 1);
            value.put(ContactsContract.Groups.SYNC3, "blur");
        }
    }    
    /**
	 * 获得所有分组ID和标题的Cursor
	 */
	@Override
	protected final Cursor queryGroupCursor() {
		// Three arguments bind in order: "0" to DELETED, then the two excluded titles. Rows with a
		// NULL title also fail the "<> ?" tests and are not returned.
		return contentResolver.query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { 
						ContactsContract.Groups._ID,
						ContactsContract.Groups.TITLE },
				ContactsContract.Groups.DELETED + "=? AND "+ ContactsContract.Groups.TITLE + " <> ? AND "+ ContactsContract.Groups.TITLE + " <> ?" , 
				new String[] { "0" ,"地址簿","简明地址簿"}, 
				null);
	}
}

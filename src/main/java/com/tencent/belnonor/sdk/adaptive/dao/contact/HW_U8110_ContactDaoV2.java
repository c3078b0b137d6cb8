/*
 * Reduces group refresh to resetting groupDao, and writes each phone number with a fixed mimetype
 * and work type after removing its dashes.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * 兼容HUAWEI U8110
 */
public class HW_U8110_ContactDaoV2 extends SYSContactDaoV2 {

    public HW_U8110_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void refreshGroupMap() {
        groupDao.reset();
    }

    @Override
    protected final ContentProviderOperation.Builder applyNumberValues(final VCardLine record,
            ContentProviderOperation.Builder builder) {
    	// Only the assignment below is null-guarded; the rest runs in every case, so a null record
    	// or a null part leaves number empty and an empty NUMBER is still written.
    	String num = null;
    	if(record != null)
    		num = record.getPart(2);
	    	String[] array = null;
	    	if(num != null)
	    		array = num.split("-");
	    	// 去掉号码中的 "-"
	    	String number = "";
	    	// split("-") is a regex split that drops trailing empty pieces, so "010-1234-5678"
	    	// joins to "01012345678" and "123-" to "123".
	    	if(array != null){
	    		for(String s : array)
	    			number = number + s;
	    	}
	    	
    	return builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.huawei.cursor.item/google_extension").withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
    }

}

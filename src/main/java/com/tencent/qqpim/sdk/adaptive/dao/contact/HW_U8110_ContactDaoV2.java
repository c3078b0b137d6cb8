/*
 * Uses the helper's default account, and writes segment 2 of a vCard property into a data row with
 * a fixed extension MIME type and data2 set to 3.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.Data;

import com.tencent.qqpim.sdk.model.VcardProperty;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HW_U8110_ContactDaoV2 extends SYSContactDaoV2 {

	public HW_U8110_ContactDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected void initAccount(){
        contactHelper.initDefaultAccount();
    }
	
	@Override
	protected ContentProviderOperation.Builder setExtensionValues(VcardProperty myvcard, ContentProviderOperation.Builder newBuilder) {
        String post = null;
        String info[] = null;

        // A null vCard or a null segment leaves info null, so the row is written with an empty
        // data1.
        if(myvcard != null)
            post = myvcard.getSegment(2);

        if(post != null)
            info = post.split("-"); 
        // Joining the split pieces drops every hyphen, so "010-8888-1234" becomes "01088881234".
        String joined = "";
        if(info != null) {
            for(int i = 0; i < info.length; i++)
                joined = joined + info[i];
        }
        return newBuilder.withValue(Data.MIMETYPE, "vnd.android.huawei.cursor.item/google_extension").withValue("data2", 3).withValue("data1", joined);
    }
}

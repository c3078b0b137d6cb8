/*
 * Adapts call-log writing for one device model by replacing how a contact link is added to an
 * insert operation. putContactId looks up the first contact whose phone number matches the value
 * and writes that contact's id into a fixed column, whatever key the caller passes.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import app.transfer.PhoneContactLookup;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

/**
 * Dao普适类, 已知兼容的特例Dao类, 魅族机型MX
 * 
 */ 
public class MEIZU_MX_CallLogDaoV2 extends SYSCallLogDaoV2
{
  public MEIZU_MX_CallLogDaoV2(Context context) {
    super(context);
  }
  
  @Override
  protected void putContactId(Context context, String key, String value, ContentProviderOperation.Builder builder){
    // The lookup object is cast to PhoneContactLookup, so any other type would fail here with a
    // ClassCastException.
    PhoneContactLookup contactIdDao = (PhoneContactLookup) SYSContactDao.getIDao(context); 
    if (contactIdDao != null)
    {	    		
    	String   contactId = contactIdDao.lookupFirstContactIDByPhone(value);
    	if( contactId != null && contactId.length() > 0 ){ 
			// The key argument is not used, so the id goes into the contactsid column.
			builder.withValue("contactsid", contactId);
    	}
    }	
  }
}

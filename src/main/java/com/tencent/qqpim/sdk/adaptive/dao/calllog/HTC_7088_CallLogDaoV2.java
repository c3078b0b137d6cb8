/*
 * Adapts call-log writing for one device model by replacing how a contact link is added to an
 * insert operation. putContactId treats the value as a phone number, looks up the first matching
 * contact through the contact lookup, and writes that contact's id under the caller's key.
 */
package com.tencent.qqpim.sdk.adaptive.dao.calllog;

import android.content.ContentProviderOperation;
import android.content.Context;

import app.transfer.PhoneContactLookup;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.dao.contact.SYSContactDao;

/**
 * Dao普适类, 已知兼容的特例Dao类, HTC机型7088
 * 
 */
public class HTC_7088_CallLogDaoV2 extends SYSCallLogDaoV2
{
  public HTC_7088_CallLogDaoV2(Context context) {
    super(context);
  }
  
  @Override
  protected void putContactId(Context context, String key, String value, ContentProviderOperation.Builder builder){
    PhoneContactLookup contactIdDao = (PhoneContactLookup) SYSContactDao.getIDao(context); 
    if (contactIdDao != null)
    {	    		
    	String   contactId = contactIdDao.lookupFirstContactIDByPhone(value);
    	// A null or empty id adds nothing, so the operation is built without a contact link
    	// instead of with a blank value.
    	if( contactId != null && contactId.length() > 0 ){ 
			builder.withValue(key, contactId);
    	}
    }	
  }
}

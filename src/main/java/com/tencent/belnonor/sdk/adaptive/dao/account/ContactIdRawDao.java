/*
 * Combines two contact DAO changes. Data rows are linked through the contact_id column, and
 * dealAccountNameType does nothing, so no account name or type is ever written onto the builder.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class ContactIdRawDao  extends SYSContactDaoV2 {
    
    public ContactIdRawDao(Context context) {
        
        super(context);
       
    }
    
    @Override
    public String[] changeTheDataRawContactId(){
        
        String[] where = {"contact_id"};
            
        return where;
    }
    
    @Override
    protected void dealAccountNameType(Builder builder, ContactProperty laProperty) {
        
        // Returning at once leaves the builder exactly as the caller passed it in.
        return;
    }
    
}

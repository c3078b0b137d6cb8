/*
 * Reads the secondary SIM from the gsm variant of the ICC adn path with no slot count beforehand,
 * and returns true from the getCoolpadPhoneNumsAddConversation flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class GsmAdnSimDao extends UtilsDao{
	public GsmAdnSimDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver resolver, String[] projection,int substitutionSequenceNumber,String projection2){
		// The provider's result, which ContentResolver may return as null, goes straight back to
		// the caller.
		return resolver.query(Uri.parse("content://icc/adn/gsm"), null, null, null, projection2);
	}
	
	@Override
	public boolean getCoolpadPhoneNumsAddConversation() {
		return true;
	}
}

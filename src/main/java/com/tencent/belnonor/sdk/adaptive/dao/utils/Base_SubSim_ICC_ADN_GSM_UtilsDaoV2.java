package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class Base_SubSim_ICC_ADN_GSM_UtilsDaoV2 extends UtilsDao {

	public Base_SubSim_ICC_ADN_GSM_UtilsDaoV2(Context context){
		super(context);
	}
	
	// Counts siminfo rows with slot 0 or 1; -1 if the query fails
	public static int getSIMId(Context context){
		// The result stays -1 when the query throws or the resolver returns a null cursor.
		int iResult = -1;
		 Uri uri = Uri.parse("content://telephony/siminfo");
	     List<Integer> simCardIds = new ArrayList<Integer>();
         Cursor cursor = null;
         ContentResolver cr = context.getContentResolver();
		try{
			cursor = cr.query(uri, new String[]{"slot"}, null, null,  null);
			if (cursor != null) {
		         try {
		           // Every qualifying row is counted, duplicates included, so slots 0, 1 and 1
		           // give 3.
		           while (cursor.moveToNext()) {
		        	   int slot = cursor.getInt(cursor.getColumnIndex("slot"));
		        	   
		               // Other slot values, e.g. -1, are skipped.
		               if (slot == 0 || slot == 1) {
		            	   simCardIds.add(cursor.getInt(cursor.getColumnIndex("slot")));
		               }
		           }
		           iResult = simCardIds.size();
		         } finally {
		        	 cursor.close();
		         }
		       }
		}catch(Exception e){
            e.printStackTrace();
		 }finally {
             if (cursor != null) {
                 cursor.close();
             }
       }
		return iResult;
	}
	
	@Override
	public Cursor getSubSimCursor(ContentResolver cr, String[] projection,
			int position, String sortOrder) {
		int iResult = getSIMId(context);
		Cursor cursor = null;
		// only query the second card when both slots are present
		if(iResult == 2){
			 // No subscription id is appended; the gsm path is fixed.
			 cursor = cr.query(Uri.parse("content://icc/adn/gsm"), null,
			 		  		  null,
			 		  		  null, sortOrder);
			}
		return cursor;
	}

}

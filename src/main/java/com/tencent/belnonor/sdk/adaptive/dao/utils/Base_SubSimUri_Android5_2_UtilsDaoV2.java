package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

public class Base_SubSimUri_Android5_2_UtilsDaoV2 extends UtilsDao {

	public Base_SubSimUri_Android5_2_UtilsDaoV2(Context context){
		super(context);
	}
	
	// Looks up the siminfo "_id" for the given sim_id; -1 if not found or on error
	public static int getSubId(int simId ,Context context){
		 // The result stays -1 when the query throws, returns a null cursor or matches no row.
		 int id = -1;
         Uri uri = Uri.parse("content://telephony/siminfo");
         Cursor cursor = null;
         ContentResolver cr = context.getContentResolver();
         final String SELECTION = "sim_id = ?";
         try {
             // The sim_id is bound as text, e.g. simId 1 becomes "1", and only the first matching
             // row's _id is read.
             cursor = cr.query(uri, new String[]{"_id","sim_id"}, SELECTION, new String[]{String.valueOf(simId)},  null);
             if (cursor != null) {
                 if (cursor.moveToFirst()) {
                     id = cursor.getInt(cursor.getColumnIndex("_id"));
                     // Returning inside try still runs the finally block, so the cursor is closed
                     // on this path as well.
                     return id;
                 }
             }
         } catch (Exception e) {
             e.printStackTrace();
         }finally {
             if (cursor != null) {
                 cursor.close();
             }
         }
         return id;
     }
	
	// Counts siminfo rows with sim_id 0 or 1; -1 if the query fails
	public static int getSIMId(Context context){
		// The result stays -1 when the query throws or the resolver returns a null cursor.
		int iResult = -1;
		 Uri uri = Uri.parse("content://telephony/siminfo");
	     List<Integer> simCardIds = new ArrayList<Integer>();
         Cursor cursor = null;
         ContentResolver cr = context.getContentResolver();
		try{
			cursor = cr.query(uri, new String[]{"sim_id"}, null, null,  null);
			if (cursor != null) {
		         try {
		           // Duplicate values are counted separately: rows with sim_id 0, 1 and 1 give a
		           // count of 3, which does not equal 2.
		           while (cursor.moveToNext()) {
		        	   int slot = cursor.getInt(cursor.getColumnIndex("sim_id"));
		        	   
		               // Rows with any other sim_id, e.g. -1 or 2, are not counted.
		               if (slot == 0 || slot == 1) {
		            	   simCardIds.add(cursor.getInt(cursor.getColumnIndex("sim_id")));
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
		// For any count other than 2, including the -1 failure value, no query is made and null is
		// returned.
		if(iResult == 2){
			int id = getSubId(1, context);
			 cursor = cr.query(Uri.parse("content://icc/adn/subId/" + id), null,
			 		  		  null,
			 		  		  null, sortOrder);
			}
		return cursor;
	}

	@Override
	public Cursor getSimCursor(ContentResolver cr, String sortOrder) {
		// The siminfo count is recomputed on every call and is not cached.
		if (getSIMId(context) == 2) {
			int id = getSubId(0, context);
			return cr.query(Uri.parse("content://icc/adn/subId/" + id), null,
					null, null, sortOrder);
		}
		// This fallback is reached for any count other than 2, including -1.
		return cr.query(Uri.parse("content://icc/adn"), null, null, null,
				sortOrder);
	}

}

/*
 * Derives a conversation's preview text from the newest SMS in the thread named by the given
 * cursor row.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / HTC_One_X
 * 内容：重写UtilsDao，匹配HTC_One_X
 */
public class HTC_One_X_UtilsDao extends UtilsDao{
	@Override
	public String getConversationFromCursor(Cursor c, int idx,ContentResolver cr,int thrid) {
		long threadId = c.getLong(idx);
		// 最新一条的body
		String body = null;
		Cursor thrc = cr.query(Uri.parse("content://sms"), new String[]{"body"}, "thread_id=?", new String[]{String.valueOf(threadId)}, "date desc");
		if(thrc != null && thrc.moveToFirst()){
			body = thrc.getString(0);
		}
		if(thrc != null){
			thrc.close();
		}
		return body;
	}

	protected HTC_One_X_UtilsDao() {
		super(null);
	}
}

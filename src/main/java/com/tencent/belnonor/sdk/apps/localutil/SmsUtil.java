/*
 * Reads all SMS ids through DAO type 4 and slices an id list into fixed-size pages numbered from
 * 1.
 */
package com.tencent.belnonor.sdk.apps.localutil;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmsUtil {
	
	/**
	 * @return  获取短信IDS
	 */
	public static List<String> getAllSmsIds() {
		// If the DAO call throws, this empty list is returned instead of null.
		List<String> smsIds = new ArrayList<String>();
		Logger.i("SMSUtil", "getSMSIDs begin");
		long begin = System.currentTimeMillis();
		try {
			// 4: 短信
			smsIds = DaoFactory.getDaoByType(4, ContextHolder.context).getAllEntityId(null, true);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		Logger.i("SMSUtil", "getSMSIDs end, time=" + ( System.currentTimeMillis() - begin ) );
		return smsIds;
	}
	
	public static String[] getIdsByPage(int pageSize, int page, List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return null;
		}
		String[] idsByPage;
		int idTotal = ids.size();
		// pageTotal is the ceiling of idTotal / pageSize, and only the last page can be shorter.
		// Example: 25 ids with pageSize 10 give 3 pages, and page 3 gets indices 20 to 24. page
		// must lie between 1 and pageTotal, or ids.get goes out of range.
		int pageTotal = (idTotal % pageSize == 0) ? (idTotal / pageSize) : (idTotal / pageSize + 1);
		if (page != pageTotal) {
			idsByPage = new String[pageSize];
		} else {
			int lastPageIdsCount = idTotal % pageSize;
			idsByPage = new String[lastPageIdsCount == 0 ? pageSize : lastPageIdsCount];
		}
		int lengthBegin = (page - 1) * pageSize;
		int lengthEnd = lengthBegin + idsByPage.length;
		Logger.i("SMSUtil", "getIDListByPage,ids.length="+idsByPage.length+"lengthbegin="+lengthBegin+",end="+lengthEnd);
		for (int i = lengthBegin, j = 0; i < lengthEnd; i++, j++) {
			idsByPage[j] = ids.get(i);
		}
		return idsByPage;
	}
}

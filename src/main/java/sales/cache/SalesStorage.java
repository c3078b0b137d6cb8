/*
 * Persists a sales string and a timestamp. Each value is encoded with PreferenceUtil and written
 * to its own file under the hidden .op folder in DCIM on external storage. The sales value is also
 * kept in a static field, so repeated loads skip the file once a non-empty value is known. All
 * failures are logged and swallowed: loaders return null or 0, and savers simply stop.
 */
package sales.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;

import shark.SharkConfig;
import util.PreferenceUtil;

public class SalesStorage {
	private static String cachedSales;

	public static void saveSales(String sales) {
		// The cache is updated before encoding, so it holds the new value even if encoding returns
		// null or the write fails.
		cachedSales = sales;
		try {
			Context context = SharkConfig.getContext();
			sales = PreferenceUtil.encode(context, sales);
			if(sales == null)
				return;
			
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.op/sales.dat";
			FileUtils.writeFileBytes(new File(filePath), sales.getBytes(), false);
		} catch (Throwable e) {
			FileLog.logErrorByObject(SalesStorage.class, e.toString());
		}
	}
	
	public static void saveTimestamp(long timestamp){
		try {
			Context context = SharkConfig.getContext();
			String s = PreferenceUtil.encode(context,String.valueOf(timestamp));
			if(s == null)
				return;
			
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.op/s_v_s_t.dat";
			FileUtils.writeFileBytes(new File(filePath), s.getBytes(), false);
		} catch (Exception e) {
			FileLog.logErrorByObject(SalesStorage.class, e.toString());
		}
	}

	public static String loadSales() {
		// Returns the cache only when it is non-empty; a null or "" cache leads to a fresh file
		// read.
		if(!TextUtils.isEmpty(cachedSales)) {
			return cachedSales;
		}
		String sales = null;
		try {
			Context context = SharkConfig.getContext();
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.op/sales.dat";
			byte[] buffer = FileUtils.readFileBytes(new File(filePath));
			if(buffer != null) {
				sales = new String(buffer);
				sales = PreferenceUtil.decode(context, sales);
			}
		}catch(Throwable e) {
			FileLog.logErrorByObject(SalesStorage.class, e.toString());
		}
		// The result, including null from a missing file or a failed decode, replaces the cache.
		cachedSales = sales;
		return sales;
	}
	
	public static long loadTimestamp(){
		long timestamp = 0;
		try {
			Context context = SharkConfig.getContext();
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.op/s_v_s_t.dat";
			byte[] buffer = FileUtils.readFileBytes(new File(filePath));
			if(buffer != null) {
				String  s = new String(buffer);
				s = PreferenceUtil.decode(context, s);
				// Example: a decoded "42" yields 42. A missing file, an empty decode or
				// non-numeric text leaves the result at 0, because Long.valueOf's exception is
				// caught.
				if(!TextUtils.isEmpty(s))
					timestamp=Long.valueOf(s);
			}
		}catch(Throwable e) {
			FileLog.logErrorByObject(SalesStorage.class,e.toString());
		}
		return timestamp;
	}
}

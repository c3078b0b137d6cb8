/*
 * Decides whether the local adaptive cache should be deleted: this happens only when the stored
 * first-request version is nonzero and below 1382, and the device reports manufacturer meizu and
 * model M5. Both names are compared ignoring case, and an empty name on either side gives false.
 */
package com.tencent.qqpim.bll.adaptive;

import android.text.TextUtils;

import prefs.SharedPrefsSettings;

/** 
* @ClassName: MeizuM5DeleteLogic 
* @Description: 决定是否删除本地自适应缓存 
* 
*/
public class MeizuM5DeleteLogic
{
	private static final String M5="M5";
	private static final String MEIZU="meizu";
	
	/** 
	* @Title: handleIfNeedDeleteLocalAdaptiveCache 
	* @Description: 是否需要删除本地自适应缓存 
	* @param tempManufacturer 手机生产商 
	* @param tempModel 手机型号
	* @return 是否需要删除
	*/
	
	public boolean handleIfNeedDeleteLocalAdaptiveCache(String tempManufacturer,String tempModel)
	{
		boolean result=false;
		boolean isM5 =false;
		int adaptiveFirstRequestVer = SharedPrefsSettings.getInstance().getInt("L_ST_VEIODFNCSDDE", 0);
		// 0 is the default passed to getInt, so a key that was never saved keeps the cache.
		if(adaptiveFirstRequestVer==0)return result;
		if(adaptiveFirstRequestVer<1382){
			if(!TextUtils.isEmpty(tempManufacturer)&&tempManufacturer.equalsIgnoreCase(MEIZU)&&!TextUtils.isEmpty(tempModel)&&tempModel.equalsIgnoreCase(M5)){
				isM5 = true;
			}
			if(isM5)
			{
				result =true;
			
			}
		}
		return result;
	}
	
	


}

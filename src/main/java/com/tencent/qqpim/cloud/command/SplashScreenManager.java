/*
 * Stores splash-screen ad settings in preferences, downloads the ad image to a fixed file on
 * external storage, and decides at launch whether it may be shown. updateSplash saves the display
 * window, business code and URL, then posts a background download; a successful download records
 * the file's MD5 and size. shouldShowSplash compares the current time in seconds with the window.
 * Inside the window it accepts the image only if its MD5 and size match the recorded ones; after
 * the window it deletes the file and settings. Every report through GalroDorReportUtil is made
 * only under config version "cloud_quavavex_3_0".
 */
package com.tencent.qqpim.cloud.command;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.qqpim.config.registry.ConfigRegistry;
import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorReportUtil;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import app.util.Md5Utils;

/**
 * 开屏广告信息管理
 */
public class SplashScreenManager {

	private volatile static SplashScreenManager instance = null;
	/**
	 * Computed once when the class loads; the image is the file SPLASH in this directory, and
	 * getSplashBitmap builds the same path separately.
	 */
	private static final String splashDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor/";
	
	private final PreferenceStore prefs = PreferenceStore.getInstance();
	
	
    private SplashScreenManager(){};
    

    /**
     * 获取唯一实例
     * @return
     */
    public static SplashScreenManager getInstance(){
        if(instance == null){
        	synchronized(SplashScreenManager.class){
        		if(instance == null){
                    instance = new SplashScreenManager();
        		}
        	}
        }
        return instance;
    }
    
    
    /**
     * 更新开屏广告信息
     * @param startTime    开屏广告开始显示时间
     * @param endTime	         结束显示时间
     * @param fileUrl	                开屏广告图片下载地址
     */
    public void updateSplash(int startTime, int endTime, int businessCode, String fileUrl, int onlineFlag){
    	
    	// An empty URL leaves every stored setting untouched, including an earlier window.
    	if(!TextUtils.isEmpty(fileUrl)){
    		
    		prefs.putBoolean("S_H_S", true);
    		prefs.putInt("S_S", startTime);
    		prefs.putInt("S_E", endTime);
    		prefs.putInt("S_B_C", businessCode);
    		prefs.putString("S_U", fileUrl);
    		
    		// An onlineFlag other than 0 or 1 keeps the stored S_O_L value as it was.
    		if (0 == onlineFlag) {
				prefs.putBoolean("S_O_L", false);
			} else if (1 == onlineFlag) {
				prefs.putBoolean("S_O_L", true);
			}
    		
    		// The download runs later on a pool thread, so right after this returns, checks still
    		// see the file and checksums from an earlier download.
    		downloadSplash(ContextHolder.context, fileUrl);
    	}
    }
    
    
    private void downloadSplash(final Context context, final String fileUrl){

    	ThreadPoolManager.getInstance().postNormal(new Runnable() {
			@Override
			public void run() {

				// Writes to splashDir/SPLASH, the same file that isSplashValid hashes and
				// clearSplash deletes.
				HttpDownloader downloader = new HttpDownloader(context);
				downloader.setInMemory(false);
				downloader.setFileName("SPLASH");
				downloader.setFilesDir(splashDir);
				
				String imageUrl = adaptImageUrl(fileUrl);
				
				if(!TextUtils.isEmpty(imageUrl)){

					Logger.i("SplashScreenUpdate", "imageUrl = " + imageUrl);
					
					// Checksums are recorded only after a successful download, using the size left
					// in fileSize; intValue truncates it to an int.
					AtomicLong fileSize = new AtomicLong();
					if (downloader.download(imageUrl, false, fileSize)) {
						saveChecksum2(fileSize.intValue());
					}
				}
			}
		});
    }

    
    /**
     * @param fileUrl  需要适配的原文件
     * @return 适配之后的地址
     */
    @TargetApi(value = 16)
    private String adaptImageUrl(String fileUrl){
    	
    	// Returns null for an empty URL or for one that does not split into exactly two parts on
    	// "density": for example a URL that holds it twice, or one that ends with it, since split
    	// drops the trailing empty piece.
    	String adaptedImageUrl = null;
    	
    	if(TextUtils.isEmpty(fileUrl)){
    		
    	}else{
    		
    		// 按 "density" 切割地址，中间填入适配的屏幕密度
    		String[] splits = fileUrl.split("density");
    		if(splits == null){
    			
    		}else{
    			if(splits.length != 2){
    				
    			}else{
    				
    				// Rounds the density down to a bucket: below 240 gives 160, 240–319 gives 240,
    				// 320–479 gives 320, 480 and up gives 480. Example: densityDpi 400 turns
    				// a/img_density.png into a/img_320.png.
    				int density = ContextHolder.context.getResources().getDisplayMetrics().densityDpi;
    				
    				String densityStr = null;
    				
    				if(density < DisplayMetrics.DENSITY_HIGH){
    					densityStr = String.valueOf(DisplayMetrics.DENSITY_DEFAULT);
    				}else if(density >= DisplayMetrics.DENSITY_HIGH && density < DisplayMetrics.DENSITY_XHIGH){
    					densityStr = String.valueOf(DisplayMetrics.DENSITY_HIGH);
    				}else if(density >= DisplayMetrics.DENSITY_XHIGH && density < DisplayMetrics.DENSITY_XXHIGH){
    					densityStr = String.valueOf(DisplayMetrics.DENSITY_XHIGH);
    				}else if(density >= DisplayMetrics.DENSITY_XXHIGH){
    					densityStr = String.valueOf(DisplayMetrics.DENSITY_XXHIGH);
    				}
    				
    				adaptedImageUrl = splits[0] + densityStr + splits[1];
    			}
    		}
    	}
    	
    	return adaptedImageUrl;
    }
    
    
    
    /**
     * 判断是否显示开屏广告
     * @return 是否显示开屏广告
     */
    public boolean shouldShowSplash(){
    	
    	boolean shouldShow = false;
    	
    	if(prefs.getBoolean("S_H_S", false)){
    		
    		int startTime = prefs.getInt("S_S", 0);
            int endTime = prefs.getInt("S_E", 0);
            
            // Seconds since the epoch as an int; here the window includes both its start and its
            // end.
            int currentTime = (int)(System.currentTimeMillis() / 1000);
            
            if(currentTime < startTime){
                Logger.i("SplashScreenUpdate", "current < startTime");
            }else if(currentTime >= startTime && currentTime <= endTime){
            	shouldShow = isSplashValid();
            }else{
            	// After the end time the image and stored info are cleared and, under
            	// "cloud_quavavex_3_0", reported as expired with code 4.
            	clearSplash();
            	if(ConfigRegistry.getGlobalConfig().getGalroDorConfig().version.equalsIgnoreCase("cloud_quavavex_3_0")){
					GalroDorReportUtil.reportFromCache(339, 4);
				}
            }
    		
    	}
    	
    	return shouldShow;
    }
    
    
    
    
    /**
     * 清空开屏广告信息
     */
    private void clearSplash(){
        
        // Deleting the file and resetting the MD5 to "" and the size to -1 makes isSplashValid
        // fail until a new download records fresh values.
        File file = new File(splashDir + "SPLASH");
        if (file.exists()) {
            file.delete();
        }
        
        prefs.putString("S_B_M", "");
        prefs.putInt("S_B_S", -1);
        
	    prefs.putBoolean("S_H_S", false);
	    prefs.putInt("S_S", 0);
	    prefs.putInt("S_E", 0);
	    // After a clear, getBusinessCode returns 0; it returns -1 only if no code was ever stored.
	    prefs.putInt("S_B_C", 0);
	    prefs.putString("S_U", "");
    }
    
    
    
    /**
     * 检验开屏广告图片是否有效
     * @return
     */
    private boolean isSplashValid(){
    	
    	boolean result = false;
    	
    	// The image is valid only when its MD5 is non-empty, a stored MD5 exists and matches it,
    	// and the file length equals the stored size.
    	String fileMd5 = Md5Utils.md5HexOfFile(splashDir + "SPLASH");
    	
    	if(TextUtils.isEmpty(fileMd5)){
    		
    		if(ConfigRegistry.getGlobalConfig().getGalroDorConfig().version.equalsIgnoreCase("cloud_quavavex_3_0")){
    			GalroDorReportUtil.reportFromCache(339, 2);
    		}
    	
    	}else{
    		
    		String cachedMd5 = prefs.getString("S_B_M", "");
    		
    		// No stored MD5 means no download has finished since the last clear; the result is
    		// false and nothing is reported.
    		if(TextUtils.isEmpty(cachedMd5)){
    			
    		}else{
    			
    			if(!fileMd5.equals(cachedMd5)){
    				if(ConfigRegistry.getGlobalConfig().getGalroDorConfig().version.equalsIgnoreCase("cloud_quavavex_3_0")){
    					GalroDorReportUtil.reportFromCache(339, 2);
    				}
    			}else{
    				
    				// The cast to int matches the int size that saveChecksum2 stored.
    				int splashSize = (int) (new File(splashDir + "SPLASH").length());
    				int cachedSize = prefs.getInt("S_B_S", -1);
    				
    				if(splashSize == cachedSize){
    					if(ConfigRegistry.getGlobalConfig().getGalroDorConfig().version.equalsIgnoreCase("cloud_quavavex_3_0")){
        					Logger.i("SplashScreenUpdate", "GlobalParams.CLOUD_CMD_3_0");
    						GalroDorReportUtil.reportFromCache(339, 1);
    					}
    					result = true;
    				}else{
    					
    					// A size mismatch starts a new download from the stored URL so a later
    					// call can succeed, but this call still returns false.
    					String fileUrl = prefs.getString("S_U", null);
    					if (!TextUtils.isEmpty(fileUrl)) {
    						downloadSplash(ContextHolder.context, fileUrl);
						}
    					if(ConfigRegistry.getGlobalConfig().getGalroDorConfig().version.equalsIgnoreCase("cloud_quavavex_3_0")){
    						GalroDorReportUtil.reportFromCache(339, 2);
    					}
    				}
    			}
    		}
    	}
    	
    	return result;
    }
    
    
    private void saveChecksum2 (int fileSize) {

		// A non-positive size stores nothing, so the previous MD5 and size stay in place.
		if (fileSize <= 0) {
			
			Logger.e("SplashScreenUpdate", "saveChecksum():size <= 0");
		
		}else {

			String mds = null;
			mds = Md5Utils.md5HexOfFile(splashDir + "SPLASH");
			prefs.putString("S_B_M", mds);
			prefs.putInt("S_B_S", fileSize);
		}
	}
    
    
    /**
     * @return 开屏广告图片
     */
    public Bitmap getSplashBitmap(){
    	
    	Bitmap bitmap = null;
    	
    	if(prefs.getBoolean("S_H_S", false)){
    		
    		int startTime = prefs.getInt("S_S", 0);
            int endTime = prefs.getInt("S_E", 0);
            
            int currentTime = (int)(System.currentTimeMillis() / 1000);
            
            // Unlike shouldShowSplash, this window excludes both ends, so exactly at startTime or
            // endTime it returns null; it also skips the MD5 check, and a missing file decodes to
            // null.
            if(startTime < currentTime && endTime > currentTime){
        		bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/belnonor/SPLASH", null);
            }
        }
        
    	return bitmap;
    }
    
    
    
	/**
	 * 获取buinessCode商业化代码
	 */
    public int getBusinessCode(){
    	return prefs.getInt("S_B_C", -1);
    }
    
}

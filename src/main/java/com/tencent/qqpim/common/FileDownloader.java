/*
 * Queues background file downloads and skips any file that already exists. The static download
 * methods check the target file on the calling thread, create the save directory, and start this
 * IntentService with the URL, file name and directory as three string extras. onHandleIntent then
 * checks the file again on the service's worker thread and hands the fetch to HttpDownloader. Only
 * forceDownload, which deletes the file first, makes an existing file be fetched again.
 */
package com.tencent.qqpim.common;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;

import java.io.File;

/**
 * 提供在后台下载文件的能力
 */
public class FileDownloader extends IntentService { 
	
    public static final String EXTRA_URL =
        FileDownloader.class.getName() + ".extras.url";
    public static final String EXTRA_NAME =
        FileDownloader.class.getName() + ".extras.name";
    public static final String EXTRA_PATH =
        FileDownloader.class.getName() + ".extras.path";
    
    /**
     * 下载任务分发，已有文件时不下载
     * @param serverUrl 下载地址
     * @param fileName 下载保存的名字
     * @param saveUrl 下载保存路径
     */
	public static final void download(String serverUrl,String fileName,String saveUrl){
		// Passes forceDownload as false, so an existing saveUrl/fileName file is kept and no
		// intent is sent.
		download(serverUrl, fileName, saveUrl, false);
	}
	
	/**
	 * 
	 * @param serverUrl 下载地址
     * @param fileName 下载保存的名字
     * @param saveUrl 下载保存路径
	 * @param forceDownload 是否强制下载，会删掉已有下载文件
	 */
	public static final void download(String serverUrl,String fileName,String saveUrl,boolean forceDownload ){
		
		
		boolean needDownload = true;
		File saveFile = new File(saveUrl,fileName);
		if(saveFile != null && saveFile.exists()){
			if(forceDownload){
				saveFile.delete();
			}else{
				needDownload = false;
			}
		}
		
		if(needDownload){
			// The directory is made before the service starts so the downloader has somewhere to
			// write; the result of mkdirs is not checked.
			File saveDir = new File(saveUrl);
			if(saveDir != null && !saveDir.exists()){
				saveDir.mkdirs();
			}

			Intent intent = new Intent(AppContext.context,FileDownloader.class);
    		intent.putExtra(EXTRA_URL, serverUrl);
    		intent.putExtra(EXTRA_NAME, fileName);
    		intent.putExtra(EXTRA_PATH, saveUrl);
    		// Any Throwable from startService is only printed, so the caller gets no sign that
    		// nothing was queued.
    		try {
				AppContext.context.startService(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			} 
		}
	}
	
    public FileDownloader() {
    	super(FileDownloader.class.getName());
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if(intent != null){
			String url = intent.getStringExtra(EXTRA_URL);
			String name = intent.getStringExtra(EXTRA_NAME);
			String path = intent.getStringExtra(EXTRA_PATH);
			// A request missing any of the three extras is dropped without a message.
			if(    StringUtil.isEmpty(url) == false
				&& StringUtil.isEmpty(name) == false
				&& StringUtil.isEmpty(path) == false){ //验证参数完整性
			
				boolean needDownload = true;
				File saveFile = new File(path,name);
				// Requests run one after another, so a file written by an earlier request for the
				// same path turns this one into a no-op.
				if(saveFile != null && saveFile.exists()){
					needDownload = false;
				}
	
				if(needDownload){
	                final HttpDownloader t =
	                    new HttpDownloader(AppContext.context);
	                t.setFileName(name);// 保存的文件名
	                t.setSaveDir(path);
	                t.download(url, true, null);
				}
			}
		}
	}

}

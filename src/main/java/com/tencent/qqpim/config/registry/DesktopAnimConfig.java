/*
 * Downloads the frame images of a desktop animation and reads them back as bitmaps. execute loads
 * the animation config, persists its time range and counts in PreferenceStore, clears the frame
 * directory and posts one thread-pool task per frame. A per-batch AtomicBoolean records any
 * failure, so the pending flag becomes true only when the highest-index frame succeeds and no
 * failure has been seen. Preference writes, downloads and the bitmap scan all lock on the class
 * object, so downloads run one at a time and a scan can't interleave with a directory wipe.
 */
package com.tencent.qqpim.config.registry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.qqpim.config.parse.ConfigLoader;
import com.tencent.qqpim.core.config.parse.anim.AnimConfig;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.util.StorageUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.sdk.net.http.HttpBase;
import com.tencent.belnonor.sdk.net.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 桌面动画配置类实体
 */
public class DesktopAnimConfig implements ConfigStrategy  {

	private static final String TAG = DesktopAnimConfig.class.getSimpleName();
	/**
	 * Resolved once when the class is initialised, so ContextHolder.context must already be set by
	 * then; with no context the root stays null and loadBitmaps returns null.
	 */
	private static final String cacheRoot = resolveCacheDir();
	private static final String animDir = cacheRoot + File.separator + "belnonor" + File.separator + "desktop_anim";
	/**
	 * Replaced with a new instance at the start of every batch; each download task keeps the
	 * instance that was current when it was posted.
	 */
	private AtomicBoolean batchFailed = new AtomicBoolean();
	
	public DesktopAnimConfig() {
		
	}
	
	@Override
	public void execute() {
		loadParam();
	}
	
	private void loadParam() {
		AnimConfig param = ConfigLoader.loadAnimConfig(ContextHolder.context);
		if(param == null){
			Logger.i(TAG, "desktopAnimConfigParam = null");	
		} else {
			saveAnimConfig(param.startTime, param.endTime, param.animType, param.animFrame,param.success,param.failure);
		}
	}
	
	private void saveAnimConfig(long startTime, long endTime, int frames, List<String> frameList, String success, String failure) {
		// The time range and frame count are saved even when frameList is null; in that case
		// nothing is downloaded and the pending flag is left unchanged.
		saveTimeRange(startTime, endTime);
		saveFrameCount(frames);
		if (frameList != null) {
			// Appends to the caller's list, so success and failure become the last two frames:
			// four animation frames give six entries, saved as the frame number and downloaded as
			// files 1 to 6.
			frameList.add(success);
			frameList.add(failure);
			saveFrameNum(frameList.size());
			downloadFrames(frameList);
		}
	}
	
	/**
	 * 下载桌面动画的帧图片
	 */
	private void downloadFrames(List<String> frameList) {
		if(frameList != null && frameList.size() > 0){
			int totalCount = frameList.size();
			Logger.i(TAG, "frameList.size() = " + totalCount);
			// Reset before any task is posted, so the flag reads false until the last frame of
			// this batch succeeds.
			savePendingFlag(false);
			synchronized (DesktopAnimConfig.class) {
				// Old frames are removed first so that files from an earlier, longer batch are not
				// left behind for loadBitmaps to decode.
				FileUtils.deleteRecursively(animDir);	
			}
			batchFailed = new AtomicBoolean();
			for(int i = 0; i < totalCount; i++) {
				String frameName = frameList.get(i);
				// A null entry is skipped but still counts in totalCount and keeps its index, so
				// the frames after it keep their file numbers.
				if(frameName == null) {
                    continue;
				}
				String frameUrl = frameName;
				int sequece = i;
				downloadFrame(frameUrl, sequece, totalCount);
			}
		}
	}
	
	/**
	 * 下载单张帧图片
	 */
	private void downloadFrame(final String frameUrl, final int sequece, final int totalCount) {
		// Captured before posting so the task reports to its own batch's flag even after
		// downloadFrames replaces the field for a newer batch.
		final AtomicBoolean failed = batchFailed;
		ThreadPoolManager.getInstance().postNormal(new Runnable() {
			
			@Override
			public void run() {
				HttpDownloader downloader = new HttpDownloader(ContextHolder.context);
				downloader.setFilesDir(animDir);
				// File numbers are 1-based, so index 0 is stored as "1" plus the URL's extension.
				String fileName = buildFrameFileName(frameUrl, sequece + 1);
				if(fileName == null) {
                    // A URL with no usable extension produces no download and no failure mark for
                    // that frame.
                    return;
				}
				
				downloader.setFileName(fileName);
				downloader.setErrorCode(0);
				HttpBase.DownloadProgressListener listener = new HttpBase.DownloadProgressListener() {

					@Override
					public void onProgressChanged(Bundle b) {
						Logger.i(TAG, "onProgressChanged()");
					}

					@Override
					public void onNetworkEvent(Bundle b) {
						Logger.i(TAG, "onNetworkEvent()");
					}
				};
				
				downloader.setListener(listener);
				AtomicLong cancelSignal = new AtomicLong();
				boolean result = false;
				
				// The class lock serialises all frame downloads and keeps them from overlapping a
				// directory wipe or a loadBitmaps scan.
				synchronized (DesktopAnimConfig.class) {
					result = downloader.download(frameUrl, false, cancelSignal);
				}
				if (!result) {
					Logger.i(TAG, "downloadImage() failure !");
					// Marks the whole batch as failed, so a later success of the last frame won't
					// set the flag to true.
					failed.set(true);
					savePendingFlag(false);
				} else {
					// Only the task for the highest index may set the flag. With five frames that
					// is sequece 4, and it checks the shared failure mark under the class lock
					// first.
					if(totalCount == sequece + 1) {
						synchronized (DesktopAnimConfig.class) {
							if (!failed.get()) {
								Logger.i(TAG, "download over success !");
								savePendingFlag(true);
							}
						}
					}
				}
			}
		});
	}
	

	/**
	 * 构建桌面动画帧图片本地存储名称
	 */
	private String buildFrameFileName(String frameUrl, int sequece) {
		// Takes the text from the last dot onward as the extension. A URL ending in "frame.png"
		// with sequece 3 gives "3.png"; no dot, or a dot as the last character, gives null.
		String fileName = null;
		if (frameUrl != null) {
			int indexOfLastPoint = frameUrl.lastIndexOf(".");
			if (indexOfLastPoint == -1 || indexOfLastPoint == frameUrl.length() - 1) {
				return fileName;
			}
			String suffix = frameUrl.substring(indexOfLastPoint);
			fileName = sequece + suffix;
		}
		return fileName;
	}
	
	private void saveTimeRange(long startTime, long endTime) {
		synchronized (DesktopAnimConfig.class) {
			PreferenceStore.getInstance().putLong("D_A_C_F_S_T", startTime);
			PreferenceStore.getInstance().putLong("D_A_C_F_E_T", endTime);	
		}
	}
	
	private void saveFrameCount(int frames) {
		synchronized (DesktopAnimConfig.class) {
			PreferenceStore.getInstance().putInt("D_A_C_FI_T", frames);
		}
	}
	
	public long getStartTime() {
		synchronized (DesktopAnimConfig.class) {
			return PreferenceStore.getInstance().getLong("D_A_C_F_S_T", 0L);
		}
	}
	
	public static long getEndTime() {
		synchronized (DesktopAnimConfig.class) {
			return PreferenceStore.getInstance().getLong("D_A_C_F_E_T", 0L);
		}
	}
	
	public static int getFrameCount() {
		synchronized (DesktopAnimConfig.class) {
			return PreferenceStore.getInstance().getInt("D_A_C_FI_T", 0);	
		}
	}
	
	private void saveFrameNum(int frameNum) {
		synchronized (DesktopAnimConfig.class) {
			PreferenceStore.getInstance().putInt("D_A_C_F_I_N", frameNum);
		}
	}
	
	private void savePendingFlag(boolean isPending) {
		synchronized (DesktopAnimConfig.class) {
			PreferenceStore.getInstance().putBoolean("d_a_f_n_c_p", isPending);
		}
	}
	
	/**
	 * 判断是否需要下载桌面动画的帧图片
	 */
	public boolean isPending() {
		synchronized (DesktopAnimConfig.class) {
			// Defaults to true when nothing has been written yet, so this returns true before the
			// first batch.
			return PreferenceStore.getInstance().getBoolean("d_a_f_n_c_p", true);
		}
	}

	public List<Bitmap> loadBitmaps() {
		// A null cache root returns null without touching the disk.
		if(cacheRoot != null){
			synchronized (DesktopAnimConfig.class) {
				List<Bitmap> frameBitmapList = new ArrayList<Bitmap>();
				FileInputStream fileInputStream = null;
				File file = null;
				
				try {
					file = new File(animDir);
					if(file != null && file.exists() && file.isDirectory()){
						File[] fileList = file.listFiles();
						if(fileList != null && fileList.length > 0){
							// Sorts by the integer before the last dot, so "10.png" comes after
							// "2.png"; names that don't parse compare as equal.
							Arrays.sort(fileList, new Comparator<File>() {

								@Override
								public int compare(File lhs, File rhs) {
									return compareFiles(lhs, rhs);
								}
								
								public int compareFiles(File fl, File fr) {
									int order = 0;
									try{
										String fl_name = fl.getName();
										String fr_name = fr.getName();
										if(fl_name != null && fr_name != null){
											String fl_name_1 = fl_name.substring(0, fl_name.lastIndexOf("."));
											String fr_name_1 = fr_name.substring(0, fr_name.lastIndexOf("."));
											if(fl_name_1 != null && fr_name_1 != null){
												int fl_number = Integer.parseInt(fl_name_1);
												int fr_number = Integer.parseInt(fr_name_1);
												if(fl_number != fr_number){
													order = fl_number < fr_number ? -1 : 1;
	    										}
	    									}
										}
									}catch(Exception e){
										e.printStackTrace();
									}
									return order;
								}
							});
							for(int i = 0; i < fileList.length; i++){
								file = fileList[i];
								if(file != null && file.exists() && file.isFile()){
									try {
										fileInputStream = new FileInputStream(file);
										// One stream is opened and closed per file; a file that
										// can't be opened, or a close that throws, abandons the
										// whole list and returns null.
										frameBitmapList.add(BitmapFactory.decodeStream(fileInputStream));
									} catch (FileNotFoundException e) {
										Logger.e(TAG, "getDoctorDesktopAnim() FileNotFoundException");
										e.printStackTrace();
										return null;
									} finally {
										if(fileInputStream != null){
											try {
												fileInputStream.close();
											} catch (IOException e) {
												Logger.e(TAG, "getDoctorDesktopAnim() IOException");
												e.printStackTrace();
												return null;
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				int actualFrameNum = frameBitmapList.size();
				// With fewer than two decoded frames the method returns null, for example for an
				// empty directory or a single file.
				if (actualFrameNum < 2) {
					frameBitmapList = null;
				} else {
					Logger.i(TAG, "bitmapList.size() = " + actualFrameNum);
				}
				return frameBitmapList;
			}
		}
		return null;
	} 
	
	public static String resolveCacheDir() {
		String storagePath = null;
		// With no context the result is null.
		if (ContextHolder.context != null) {
			File externalCacheDir = ContextHolder.context.getCacheDir();
			if (null == externalCacheDir) {
				// Falls back to "belnonor_cache" under external storage only when getCacheDir returns
				// null. A plain file with that name is replaced by a directory.
				storagePath = StorageUtil.getExternalStoragePath();  // SD Storage
				if (null == storagePath) {
					return null;
				}
				else {
					storagePath = storagePath + File.separator + "belnonor_cache";
					File file = new File(storagePath);
					if (null != file) {
						if (!file.exists()) {
							file.mkdirs();
						}
						else if (!file.isDirectory()) {
							file.delete();
							file.mkdirs();
						}
					}
				}
			}
			else {
				// The getCacheDir result is used directly; no directory is created for it here.
				storagePath = externalCacheDir.getAbsolutePath();
			}
		}
		return storagePath;
	}
}

/*
 * Counts each kind of transferable data. Contacts, SMS, call logs, bookmarks and calendar take an
 * entry count from a DAO, and size is estimated as 1K per entry. Software sums the size of each
 * installed item. Photos, videos and music are scanned by ScanFile, whose observer appends found
 * paths to a per-type list chosen by request code 10, 11 or 12. Each get*Num method then hands
 * that list to countListener and clears it. setCountListener must be called before the media
 * methods.
 */
package com.tencent.transfer.apps.datacount;

import android.content.Context;
import android.os.Message;

import app.transfer.ContactDao;
import dao.DaoFactory;
import com.tencent.transfer.services.dataprovider.access.DataProviderFactory;
import com.tencent.transfer.services.dataprovider.access.DataTypeDef;
import com.tencent.transfer.services.dataprovider.media.dataProcess.MusicListProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.PictureListProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.SoftwareListProvider;
import com.tencent.transfer.services.dataprovider.media.dataProcess.VideoListProvider;
import entity.SoftwareItem;
import com.tencent.transfer.tool.ScanFile;
import com.tencent.transfer.tool.ScanFile.ScanObserver;
import com.tencent.wscl.common.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统计各类数据的数量与大小：短信、联系人、通话记录、日历、书签按条目数*1K估算大小；
 * 应用软件累加各软件的大小；图片、音频、视频通过扫描文件获取文件列表。
 */
public class DataCountProcess implements IDataCountProcess
{
	private final static String TAG = DataCountProcess.class.getSimpleName();
	/**
	 * Estimated bytes per record for the DAO-backed types.
	 */
	private static final int K_SIZE = 1024; //1K
	
	/**
	 * 上下文
	 */
	private Context mContext = null;
    
	public DataCountProcess(Context context){
		mContext = context;
	}
	
	/**
	 * 获取联系人信息条数
	 * 
	 * @return 返回联系人信息统计数量
	 */
	@Override
	public DataNumObject getContactNum() {
		LogUtil.d(TAG, "getContactNum()");
		int contactNum = 0;
		// A null DAO leaves the count at 0, so the result is 0 entries and 0 bytes.
		ContactDao contactDao = DaoFactory.createDao(1);
		if (contactDao != null)
		{
			LogUtil.i(TAG, "contact dao != null");
			contactNum = contactDao.queryNumber();
		}
		else
		{
			LogUtil.e(TAG, "contact dao == null");
		}
		DataNumObject obj = new DataNumObject();
		obj.num = contactNum;
		// The product is computed as an int and then widened to long, e.g. 250 contacts give
		// 256000.
		obj.totalSize = contactNum*K_SIZE;
		LogUtil.d(TAG, "getContactNum() end num = "+contactNum);
		return obj;
	}

	/**
	 * 获取短信信息条数
	 * 
	 * @return 返回短信信息统计数量
	 */
	@Override
	public DataNumObject getSmsNum() {
		LogUtil.d(TAG, "getSmsNum()");
		int smsNum = 0;
		ContactDao smsDao = DaoFactory.createDao(4);
		if (smsDao != null)
		{
			LogUtil.i(TAG, "sms dao != null");
			smsNum = smsDao.queryNumber();
		}
		DataNumObject obj = new DataNumObject();
		obj.num = smsNum;
		obj.totalSize = smsNum*K_SIZE;
		LogUtil.d(TAG, "getSmsNum() end num = "+smsNum);
		return obj;
	}

	
	/**
	 * 获取通话记录信息条数
	 * 
	 * @return 返回通话记录信息数量
	 */
	@Override
	public DataNumObject getCallLogNum() {
		LogUtil.d(TAG, "getCallLogNum()");
		int callNum = 0;
		ContactDao callLogDao = DaoFactory.createDao(16);
		if (callLogDao != null)
		{
			LogUtil.i(TAG, "calllog dao != null");
			callNum = callLogDao.queryNumber();
		}
		DataNumObject obj = new DataNumObject();
		obj.num = callNum;
		obj.totalSize = callNum*K_SIZE;
		LogUtil.d(TAG, "getCallLogNum() end num = "+callNum);
		return obj;
	}

	/**
	 * 获取书签信息条数
	 * 
	 * @return 返回书签信息数量
	 */
	@Override
	public DataNumObject getBookmarkNum() {
		LogUtil.d(TAG, "getBookmarkNum()");
		int bookmarkNum = 0;
		ContactDao bookmarkDao = DaoFactory.createDao(5);
		if (bookmarkDao != null)
		{
			LogUtil.i(TAG, "bookmark dao != null");
			bookmarkNum = bookmarkDao.queryNumber();
		}
		DataNumObject obj = new DataNumObject();
		obj.num = bookmarkNum;
		obj.totalSize = bookmarkNum*K_SIZE;
		LogUtil.d(TAG, "getBookmarkNum() end num = "+bookmarkNum);
		return obj;
	}
	

	/**
	 * 获取日历信息条数
	 * 
	 * @return 返回日历信息的统计数
	 */
	@Override
	public DataNumObject getCalendarNum() {
		LogUtil.d(TAG, "getCalendarNum()");
		int calendarNum = 0;
		ContactDao calandarDao = DaoFactory.createDao(2);
		if (calandarDao != null)
		{
			LogUtil.i(TAG, "calendar dao != null");
			calendarNum = calandarDao.queryNumber();
		}
		DataNumObject obj = new DataNumObject();
		obj.num = calendarNum;
		obj.totalSize = calendarNum*K_SIZE;
		LogUtil.d(TAG, "getCalendarNum() end num = "+calendarNum);
		return obj;
	}

	
	/**
	 * 获取应用软件带条数
	 * 
	 * @return 返回软件的基本信息统计数量
	 */
	@Override
	public DataNumObject getSoftwareNum() {
		LogUtil.d(TAG, "getSoftwareNum()");
		DataNumObject obj = new DataNumObject();
		SoftwareListProvider softwareListProvider = (SoftwareListProvider)DataProviderFactory.getDataProvider(
				DataTypeDef.DATA_SOFTWARE_LIST, mContext);
		if (softwareListProvider != null){
            // Each item adds 1 to num and its size to totalSize, e.g. items of 3000 and 5000 give
            // num 2 and totalSize 8000. A null provider returns 0 and 0.
            List<SoftwareItem> softwareList = softwareListProvider.getAllSoftwareEntityIdBase();
            for(SoftwareItem item : softwareList){
            	obj.num++;
            	obj.totalSize += item.size;
            }
		}
		LogUtil.d(TAG, "getSoftwareNum() end");
		return obj;
	}
	/**
	 * Filled by scanFileObsv for request code 10, passed to the listener, then reset to null so
	 * the next scan starts empty.
	 */
	ArrayList pictureFileList  = null;//图片集合
	@Override
	public void getPhotoNum(){
		LogUtil.d(TAG, "getPhotoNum()");
		// 10 is the request code that onFilesFound matches to route paths into pictureFileList.
		ScanFile scanFile = new ScanFile(scanFileObsv,
				10);
		scanFile.nativeScanPaths(
				0,
				null,
				PictureListProvider.getPictureType(),
				PictureListProvider.getDefaultPicturePath());
		// Only paths reported before nativeScanPaths returns are passed on. If none were reported
		// at all, the listener receives null.
		countListener.photoFile(pictureFileList);
		pictureFileList = null;
		LogUtil.d(TAG, "getPhotoNum() end");
	}
	
	ArrayList videoFileList  = null;//视频集合
	@Override
	public void getVideoNum(){
		LogUtil.d(TAG, "getVideoNum()");
		// Request code 11 routes results into videoFileList.
		ScanFile scanFile = new ScanFile(scanFileObsv,
				11);
		scanFile.nativeScanPaths(
				0,
				null,
				VideoListProvider.getVideoType(),
				VideoListProvider.getDefaultVideoPath());
		countListener.videoFile(videoFileList);
		videoFileList = null;
		LogUtil.d(TAG, "getVideoNum() end");
	}
	
	
	ArrayList musicFileList  = null;//音频文件集合
	@Override
	public void getMusicNum(){
		LogUtil.d(TAG, "getMusicNum()");
		// Request code 12 routes results into musicFileList.
		ScanFile scanFile = new ScanFile(scanFileObsv,
				12);
		scanFile.nativeScanPaths(
				0,
				null,
				MusicListProvider.getMusicType(),
				MusicListProvider.getDefaultMusicPath());
		countListener.musicFile(musicFileList);
		musicFileList = null;
		LogUtil.d(TAG, "getMusicNum() end");
	}
	
	
	
	//扫描文件监听
	private final ScanObserver scanFileObsv = new ScanObserver() {
		// Returning false means a scan is never stopped early.
		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public void onFilesFound(Message ret) {
			// With no listener set, found files are dropped and the lists stay null.
			if (countListener != null) {
				switch (ret.what) {
				case 10: {
					// The list is created on the first report even when obj is null, so such a
					// scan yields an empty list rather than null.
					if (pictureFileList == null){
						pictureFileList = new ArrayList();
					}
					if (ret.obj != null){
						String [] str = (String[])ret.obj;
						// Appends every path in the reported array; paths already in the list are
						// added again.
						Collections.addAll(pictureFileList, str);
					}
					break;
				}
				case 11: {
					if (videoFileList == null){
						videoFileList = new ArrayList();
					}
					if (ret.obj != null){
						String [] str = (String[])ret.obj;
						Collections.addAll(videoFileList, str);
					}
					break;
				}
				case 12: {
					if (musicFileList == null){
						musicFileList = new ArrayList();
					}
					if (ret.obj != null){
						String [] str = (String[])ret.obj;
						Collections.addAll(musicFileList, str);
					}
					break;
				}
				}
			}
		}
	};
	
	IDataCountListener countListener = null;
	/**
	 * Must be set before getPhotoNum, getVideoNum or getMusicNum, which call it after scanning.
	 */
	public void setCountListener(IDataCountListener listener){
		countListener = listener;
	}
}

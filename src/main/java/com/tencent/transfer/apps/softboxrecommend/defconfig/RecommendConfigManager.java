/*
 * Keeps three shared recommendation lists (single, batch and one-key) in public static fields.
 * init starts a background thread that scans installed apps, copies each into a new info object,
 * and passes that list with three empty result lists to the recommend protocol call. If the call
 * returns -1, configDefaule builds built-in lists, but only when all three fields are still null;
 * otherwise the thread assigns the three result lists to the fields. Two private instance methods
 * store a DefRecommendInfo under one shared-preferences key by Java serialization, encryption and
 * Base64, and read it back by reversing those steps.
 */
package com.tencent.transfer.apps.softboxrecommend.defconfig;

import android.util.Base64;

import bratetec.AppContextHolder;
import com.tencent.transfer.apps.softboxrecommend.object.AppInfo;
import com.tencent.transfer.apps.softboxrecommend.object.TopicInfo;
import com.tencent.transfer.apps.softboxrecommend.protocol.ObterelGetRecommendProtocolHandle;
import com.tencent.transfer.services.dataprovider.media.dao.ApplicationManager;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.common.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class RecommendConfigManager {

	private static String TAG = RecommendConfigManager.class.getSimpleName();

	/**
	 * Object that saveRecommendAppInfoToLocalConfig serializes; starts as null.
	 */
	private static DefRecommendInfo defInfo = null;
	
	/**
	 * Volatile, so a list assigned on the fetch thread is seen by other threads without locking;
	 * all three start as null.
	 */
	public static volatile ArrayList singleList;
	public static volatile ArrayList batchList;
	public static volatile ArrayList onekeyList;
	

	/**
	 * @Description 从网络获取最新推荐数据
	 */
	public static void init() {
		// Returns at once; the lists are set later on another thread, so a read right after init
		// can still see null.
		prefetchRecommendDataFromNet();
	}


	/**
	 * @Description 网络请求失败的情况，读取默认数据
	 */
	static void configDefaule(){
		// Defaults are written only when all three lists are null, so lists set by an earlier
		// successful fetch are never replaced; if even one is non-null, nothing changes.
		if((singleList==null) && (onekeyList==null) && (batchList==null)){
			singleList = new ArrayList();
			onekeyList = new ArrayList();
			// On this path batchList stays empty.
			batchList = new ArrayList();

			// This topic has no mDescription; its three entries make it the only element of
			// singleList.
			TopicInfo topic1 = new TopicInfo();
			topic1.mAppInfos = new ArrayList();

			AppInfo entity = new AppInfo();
			entity.mName = "同步助手";
			// Logo and picture values on this path are "drawable/<name>" strings, not http links.
			entity.mLogoUrl = "drawable/transfer_recommend_icon1";
			entity.mApkUrl = "http://tools.download.example/j/hjttb";
			entity.mVersionName = "6.4.2.1670";
			entity.mApkSize = 5529;
			entity.mPackage = "com.tencent.qqpim";
			entity.mPictureUrl = "drawable/transfer_recommend_pic1";
			// Four '|'-separated parts: a tagline, the app name, the tagline again, and the same
			// string as mPictureUrl.
			entity.mDescription = "保护重要资料到网络|同步助手|保护重要资料到网络|drawable/transfer_recommend_pic1";
			topic1.mAppInfos.add(entity);
			
			// A new AppInfo is needed for each entry because the list keeps the reference;
			// changing the previous object would change the entry already added.
			entity = new AppInfo();
			entity.mName = "手机管家";
			entity.mLogoUrl = "drawable/transfer_recommend_icon2";
			entity.mApkUrl = "http://tools.download.example/j/hjtmini";
			entity.mVersionName = "1.2.0.330_6";
			entity.mApkSize = 5152;
			entity.mPackage = "com.tencent.qqpimsecure";
			entity.mPictureUrl = "drawable/transfer_recommend_pic2";
			entity.mDescription = "开启新机安全保护|手机管家|开启新机安全保护|drawable/transfer_recommend_pic2";
			topic1.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "wifi管家";
			entity.mLogoUrl = "drawable/transfer_recommend_icon3";
			entity.mApkUrl = "http://tools.download.example/j/llhbhd";
			entity.mVersionName = "1.2.0.1110";
			entity.mApkSize = 6124;
			entity.mPackage = "com.tencent.wifimanager";
			entity.mPictureUrl = "drawable/transfer_recommend_pic3";
			entity.mDescription = "一键连WiFi，不用问密码|wifi管家|一键连WiFi，不用问密码|drawable/transfer_recommend_pic3";
			topic1.mAppInfos.add(entity);
			
			singleList.add(topic1);


			// This topic has a description and nine entries, and becomes the only element of
			// onekeyList.
			TopicInfo topic2 = new TopicInfo();
			topic2.mDescription ="新机必备精选软件";
			topic2.mAppInfos = new ArrayList();

			entity = new AppInfo();
			entity.mName = "QQ";
			entity.mLogoUrl = "drawable/transfer_icon_single1_qq";
			entity.mApkUrl = "http://203.0.113.1/apps.example/16891/8E5A9885970F76080F8445C652DE347C.apk?mkey=5715888904581a42&f=2284&fsname=com.tencent.mobileqq_6.3.1_350.apk&p=.apk";
			entity.mVersionName = "6.3.1_350";
			entity.mApkSize = 31744;
			entity.mPackage = "com.tencent.mobileqq";
			// Entries in this topic use empty strings, not null, for picture and description.
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "QQ浏览器";
			entity.mLogoUrl = "drawable/transfer_icon_single2_mtt";
			entity.mApkUrl = "http://203.0.113.2/apps.example/16891/02184E7EBC32E0F964C4F956787A29DC.apk?mkey=5715884a04581a42&f=8d5d&fsname=com.tencent.mtt_6.6.0.2300_662300.apk&p=.apk";
			entity.mVersionName = "6.6.0.2300";
			entity.mApkSize = 20172;
			entity.mPackage = "com.tencent.mtt";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "QQ音乐";
			entity.mLogoUrl = "drawable/transfer_icon_single3_qqmusic";
			entity.mApkUrl = "http://203.0.113.3/apps.example/16891/B7CEBD4F23734CBAF48124F934CEB271.apk?mkey=571589d804581a42&f=8e5d&fsname=com.tencent.qqmusic_6.0.1.11_409.apk&p=.apk";
			entity.mVersionName = "6.0.1.11";
			entity.mApkSize = 21401;
			entity.mPackage = "com.tencent.qqmusic";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "搜狗输入法";
			entity.mLogoUrl = "drawable/transfer_icon_single4_sogou";
			entity.mApkUrl = "http://203.0.113.4/apps.example/16891/EF2E795A3642DB316C37A3423686C51D.apk?mkey=5715891404581a42&f=8e5d&fsname=com.sohu.inputmethod.sogou_8.1_540.apk&p=.apk";
			entity.mVersionName = "8.1_540";
			entity.mApkSize = 25600;
			entity.mPackage = "com.sohu.inputmethod.sogou";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "腾讯新闻";
			entity.mLogoUrl = "drawable/transfer_icon_single5_news";
			entity.mApkUrl = "http://203.0.113.5/apps.example/16891/936EED27B2283A5EBC482E43FD016647.apk?mkey=571596cf04581a42&f=8d5d&fsname=com.tencent.news_4.9.5_495.apk&p=.apk";
			entity.mVersionName = "4.9.5_495";
			entity.mApkSize = 20172;
			entity.mPackage = "com.tencent.news";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "腾讯视频";
			entity.mLogoUrl = "drawable/transfer_icon_single6_qqlive";
			entity.mApkUrl = "http://203.0.113.1/apps.example/16891/F49B4558C461696BC55423899F01CE2C.apk?mkey=57159e1404581a42&f=2284&fsname=com.tencent.qqlive_4.7.1.10021_10021.apk&p=.apk";
			entity.mVersionName = "4.7.1.10021";
			entity.mApkSize = 20684;
			entity.mPackage = "com.tencent.qqlive";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "京东";
			entity.mLogoUrl = "drawable/transfer_icon_single7_jd";
			entity.mApkUrl = "http://203.0.113.6/apps.example/16891/43B1664FDF8D01422A4699F6F6A21ED5.apk?mkey=5715ed7c04581a42&f=2284&fsname=com.jingdong.transfer_app.mall_5.0.1_28529.apk&p=.apk";
			entity.mVersionName = "5.0.1_28529";
			entity.mApkSize = 26726;
			entity.mPackage = "com.jingdong.transfer_app.mall";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "新浪微博";
			entity.mLogoUrl = "drawable/transfer_icon_single8_weibo";
			entity.mApkUrl = "http://203.0.113.5/apps.example/16891/B2261116E59C8F8CBCA0E625A8A235FD.apk?mkey=5715ed2804581a42&f=8b5d&fsname=com.sina.weibo_6.4.0_3130.apk&p=.apk";
			entity.mVersionName = "6.4.0_3130";
			entity.mApkSize = 52428;
			entity.mPackage = "com.sina.weibo";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			entity = new AppInfo();
			entity.mName = "美图秀秀";
			entity.mLogoUrl = "drawable/transfer_icon_single9_mtxx";
			entity.mApkUrl = "http://203.0.113.7/apps.example/16891/E80BA16222BA72634512A83293B42946.apk?mkey=5715ea8904581a42&f=2284&fsname=com.mt.mtxx.mtxx_4.9.1.1_4911.apk&p=.apk";
			entity.mVersionName = "4.9.1.1_4911";
			entity.mApkSize = 39014;
			entity.mPackage = "com.mt.mtxx.mtxx";
			entity.mPictureUrl = "";
			entity.mDescription = "";
			topic2.mAppInfos.add(entity);
			
			onekeyList.add(topic2);
		}

	}


	private static void prefetchRecommendDataFromNet() {
		// The app scan and network request run on a new thread that is neither kept nor joined, so
		// init cannot wait for it or cancel it.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// These local lists reach the static fields only after getRecommend returns, so no
				// reader sees them while that call is still using them.
				ArrayList singlAppList = new ArrayList();
				ArrayList baseAppList = new ArrayList();
				ArrayList topicAppList = new ArrayList();
				
				ApplicationManager appManager = new ApplicationManager(AppContextHolder.context);
				List localAppList = appManager.getAllInstalledApp(true, true, true, false, new ArrayList());
				List<com.tencent.transfer.services.dataprovider.object.AppInfo> transferAppInfoList = new ArrayList<com.tencent.transfer.services.dataprovider.object.AppInfo>();
				// The raw list is cast per element; an element of another type throws
				// ClassCastException and ends the thread before any request.
				for (com.tencent.transfer.services.dataprovider.object.AppInfo item : (List<com.tencent.transfer.services.dataprovider.object.AppInfo>)localAppList) {
					com.tencent.transfer.services.dataprovider.object.AppInfo transferInfo = new com.tencent.transfer.services.dataprovider.object.AppInfo();
					// Each app is copied into a new object, so the list sent to the protocol
					// shares no objects with the scan result.
					convertAppInfo(item, transferInfo);
					transferAppInfoList.add(transferInfo);
				}
				// Only -1 counts as failure; any other return value, including other negatives,
				// assigns the three lists even if they are empty.
				int reqNet = ObterelGetRecommendProtocolHandle.getRecommend(transferAppInfoList, topicAppList, null,
                        singlAppList, baseAppList,
                        null,
                        null,
                        null,
                        "");
				if (reqNet == -1) {  // 请求推荐失败
					configDefaule(); // 使用默认推荐
				} else {
					// Field mapping: singlAppList to singleList, topicAppList to onekeyList,
					// baseAppList to batchList.
					singleList = singlAppList;
					onekeyList = topicAppList;
					batchList = baseAppList;
				}
			}
		});
		t.start();
	}
	
	/**
	 * Copies eight fields one by one; both arguments must be non-null, and fields not named here
	 * keep their values in to.
	 */
	static void convertAppInfo(com.tencent.transfer.services.dataprovider.object.AppInfo from, com.tencent.transfer.services.dataprovider.object.AppInfo to) {
		to.setPkgName(from.getPkgName());
		to.setAppName(from.getAppName());
		to.setApkPath(from.getApkPath());
		to.setChecked(from.isChecked());
		to.setSysApp(from.isSysApp());
		to.setSize(from.getSize());
		to.setVersion(from.getVersion());
		to.setVersionCode(from.getVersionCode());
	}
	

	/**
	 * @Description 保存推荐应用信息到本地
	 */
	private void saveRecommendAppInfoToLocalConfig() {
		// Order is serialize, flush, encrypt, Base64, store; getRecommendAppInfoFromLocalConfig
		// undoes these steps in reverse, so the two must change together. If defInfo is null, a
		// null reference is written and a later read returns null.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 序列化推荐信息
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    bos);

            // Every element of the three lists must be Serializable; otherwise
            // NotSerializableException, an IOException, is caught below and nothing is stored.
            objectOutputStream.writeObject(defInfo);
            // ObjectOutputStream buffers its output; without flush, toByteArray could miss the
            // last bytes.
            objectOutputStream.flush();
			
            byte[] encrypt_data = EncryptTool.encryptBytesWithDefaultKey(bos.toByteArray());
            // Base64.DEFAULT inserts line breaks, and the reader decodes with the same flag.
            SharePrefUtil.setString("LOCAL_RECOMMEND_CONFIG",
                    Base64.encodeToString(encrypt_data, Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "IOException");
		}
	}

	/**
	 * @Description 从本地读取推荐应用信息
	 */
	private DefRecommendInfo getRecommendAppInfoFromLocalConfig() {
        // A missing key gives the "" default, so the method returns null without decoding or
        // decrypting.
        String encrypt_str_local = SharePrefUtil.
        		getString("LOCAL_RECOMMEND_CONFIG", "");
        DefRecommendInfo recommendAppInfo = null;
        if (!encrypt_str_local.equals("")) {
            // 反序列化本地数据
            byte[] orig_data_local = EncryptTool.decryptBytesWithDefaultKey(Base64
                    .decode(encrypt_str_local, Base64.DEFAULT));
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    orig_data_local);
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(
                        byteArrayInputStream);
                // The cast throws ClassCastException if another type was stored; that is not
                // caught. A stored null comes back as null.
                recommendAppInfo = (DefRecommendInfo) objectInputStream.readObject();
            } catch (ClassNotFoundException e) {
                LogUtil.e(TAG, "ClassNotFoundException");
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                LogUtil.e(TAG, "StreamCorruptedException");
                e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
                LogUtil.e(TAG, "IOException");
            }
            // After any caught exception this is still null, so callers cannot tell broken data
            // from no data.
            return recommendAppInfo;
        }
        return null;
	}


}

/*
 * Gathers static checks for the offline alliance feature: switch and sales-id state from the sales
 * reporter, a channel level, a sampling draw, inspection of the download queue, and device checks
 * for root, signature, accelerometer and device-id stability. The device checks feed the
 * error-code mask. The device-id check keeps an encoded copy of the id in a file on external
 * storage and compares later ids against it. The public disabled flag is read by the download
 * notifier to suppress its broadcast.
 */
package app.pelnevio;

import app.AppContext;
import app.configfile.parse.ConfigParserManager;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.ratio.RatioConfig;
import app.util.Md5Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.common.galrodor.business.pelnevio.PelneVioSwitchHelper;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import mirevel.MireVelStore;

import prefs.SharedPrefsSettings;

import sales.alliance.SalesReporter;

import shark.SharkConfig;

import util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

public class PelneVioUtil {
	private static final String TAG = "e";

	// 离线联盟产品id
	private static final String[] offlineProductIds = new String[] { "5000073",
			"5000072",
	};
	
	/**
	 * Global flag read by the download notifier; nothing in this class sets it.
	 */
	public static boolean disabled = false;

	private static final String Mate8ChannelOne = "106399";
	private static final String Mate6PlusChannel = "106356";
	/**
	 * 根据渠道号获取等级
	 * @return
	 */
	public static int getChannelLevel() {
		// The first channel constant maps to 0, the second to 10, and any other channel maps to
		// 15.
		String channel = DeviceInfoFacade.getChannelOrFallback();
		if(Mate8ChannelOne.equals(channel)) {
			return 0;
		}
		if(Mate6PlusChannel.equals(channel)) {
			return 10;
		}
		return 15;

	}

	//离线模式的链接白名单
	public static boolean isToolUrl(String option) {
		// Matches by substring, so any text that contains either fixed prefix passes.
		if (TextUtils.isEmpty(option)) {
			return false;
		}
		return option.contains("https://links.example/j/sn")||option.contains("https://links.example/j/ljd");
	}

	public static boolean isSampledPackage(String pkg) {

		if (TextUtils.isEmpty(pkg)) {
			return false;
		}
		// With no config or no package list, no package is ever sampled.
		RatioConfig ratio = (RatioConfig) ConfigParserManager.getConfigById(40782);
		if( null != ratio && null != ratio.packageList ){
			if(!ratio.packageList.contains(pkg)){
				FileLog.logInfoByObject(PelneVioUtil.class, "not contain " + pkg);
				return false;
			}
			// Makes a new uniform draw in [0,1) on each call, so repeated calls for the same
			// package can disagree; ratio 0.3 accepts a draw of 0.25 and rejects 0.3.
			Random ran = new Random();
			float r = ran.nextFloat();
			float ratioF = ratio.ratio;
			FileLog.logInfoByObject(PelneVioUtil.class, "pkg="+pkg + "  ratio="+ratioF + " ran="+r);
			return ratio.ratio > r;
		}
		return false;
	}

	/**
	 * 综合判断用户是否离线就绪
	 * 
	 * @return
	 */
	public static boolean isOfflineReady() {
		// Both the switch and a fresh sales id are required.
		return isOfflineEnabled() && isOfflineStrict();
	}

	/**
	 * 判断离线开关是否开启：本地和云端
	 * @return
	 */
	public static boolean isOfflineEnabled() {
		// With the debug switch on, the K_D_O preference forces the result to true whatever the
		// reporter says.
		if (ConfigFacade.isDebugSwitch() && SharedPrefsSettings.getInstance().getBoolean("K_D_O", false)) {
			return true;
		}
		return SalesReporter.isSwitchOn();
	}
	
	//判断渠道号是否开启，目前直接返回开关
	@Deprecated
	public static boolean isChannelOffline(String cid) {
		return SalesReporter.isSwitchOn();
	}

	public static boolean isOfflineStrict() {
		return SalesReporter.isSalesIdFresh(); // 检查销售id
	}

	@Deprecated
	/**
	 * 判断下载队列中是否有离线产品的任务
	 */
	public static boolean isOfflineDownloadRunning(StringBuffer packageNames) {
		if (TextUtils.isEmpty(packageNames)) {
			return false;
		}

		List<DownloadItem> list = DownloadCenter.getInstance().getVisibleTasks();
		if (list == null || list.size() == 0) {
			return false;
		}

		// The first visible task whose package name occurs inside the buffer decides the answer,
		// and later tasks are not looked at.
		for (DownloadItem item : list) {
			if (packageNames.toString().contains(item.packageName)) {
				if (isOfflineProduct(item.recommendId)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	@Deprecated
	/**
	 * 判断是否是offline的产品
	 */
	public static boolean isOfflineProduct(String recommendId) {
		// A null recommendId gives false, because equals is called on the constant.
		for (String id : offlineProductIds) {
			if (id.equals(recommendId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否有该功能的依据
	 */
	public static boolean isOfflineSupported() {
		return isOfflineEnabled();
	}

	/**
	 * 获取离线安装后的版本号（本地有效安装包数量）
	 * 
	 * @return
	 */
	public static int getOfflineVersion() {
		return MireVelStore.getLocalValidInstallPkgCount();
	}

	/**
	 * 判断设备号是否稳定<br>
	 * <ul>
	 * <li>获取保存的设备号，没有则保存现在的设备号</li>
	 * <li>判断保存的和生成的是否一致，一致是稳定的</li>
	 * </ul>
	 * 
	 * @return
	 */
	public static boolean isDeviceIdStable()
	{
		// null comes only from the catch in loadDeviceId; when nothing was read, the id is empty
		// and falls through to the save branch.
		String saveDeviceIdWithEncrypt = loadDeviceId();
		if( saveDeviceIdWithEncrypt == null )
		{
			return false;
		}
		// The COMN: marker is stripped from both ids so they compare equal even if only one of
		// them carries it.
		String saveDeviceIdNoCOMN = saveDeviceIdWithEncrypt.replace("COMN:", "");
		boolean isStable = true;
		String nowDeviceId = PlatformInfo.getDeviceId().replace("COMN:","");
		
		// On the first run the current id is saved and used as the stored one, so the check
		// reduces to the current id being non-empty and not the rejected constant.
		if( TextUtils.isEmpty(saveDeviceIdNoCOMN) )
		{
			saveDeviceId(nowDeviceId);
			saveDeviceIdNoCOMN = nowDeviceId;
		}

		isStable = !TextUtils.isEmpty(nowDeviceId) && nowDeviceId.equals(saveDeviceIdNoCOMN) && !nowDeviceId.equals("000000000000000");

		return isStable;
	}

	/**
	 * 判断签名是否有效
	 * @return
	 */
	public static boolean isSignatureValid(){
		boolean result = false;
		Context context = AppContext.context;
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
			if(packageInfo != null){
				// Hashes the first signing certificate to hex MD5, which must equal one of two
				// fixed digests; any exception leaves the result false.
				String sign = Md5Utils.md5HexOfBytes(packageInfo.signatures[0].toByteArray());
				if(sign.equals("011A40266C8C75D181DDD8E4DDC50075") || sign.equals("7CC749CFC0FB5677E6ABA342EDBDBA5A"))
					result = true;
			}
		}catch (Exception e){
			FileLog.logError(TAG,e.toString());
		}
		return result;

	}
	/**
	 * 手机中是否硬件支持重力感应
	 * @return
	 */
	public static boolean hasSensor(){

		Context context = AppContext.context;
		try {
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			SensorEventListener accelerationSensorListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {

				}
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {

				}
			};

			// A throwaway listener is registered only as a probe and removed at once; a null
			// sensor gives false, and a null manager throws and is caught as false.
			boolean registerResult = sensorManager.registerListener(accelerationSensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);//返回 false 说明没有重力感应器
			sensorManager.unregisterListener(accelerationSensorListener);
			return registerResult;
		}catch (Exception e){
			return false;
		}
	}
	/**
	 * 判断手机是否具有root权限
	 * @return
	 */
	public static boolean isRooted(){
		boolean result = true;
		// Counts as rooted when a su binary exists in either /system/bin or /system/xbin and its
		// listing passes hasSuBit.
		if (( !new File("/system/bin/su").exists() || !hasSuBit("/system/bin/su") ) && ( !new File("/system/xbin/su").exists() || !hasSuBit("/system/xbin/su"))) {
			result = false;
		}
		return result;
	}
	// 检查 ls -l 输出中第4个字符是否为 s 或 x
	private static boolean hasSuBit(String file) {
		Process process = null;
		boolean res = false;
		try {
			// Index 3 of the first ls -l line is the owner-execute slot of the mode string; for
			// example, -rwsr-xr-x gives s.
			process = Runtime.getRuntime().exec("ls -l " + file);
			BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = br.readLine();
			if (line != null && line.length() >= 4) {
				char flag = line.charAt(3);
				if (flag == 's' || flag == 'x')
					res = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The process is destroyed whether or not reading succeeded.
			if (process != null) process.destroy();
		}
		return res;
	}

	/**
	 * 判断是否为渠道用户
	 * @return
	 */
	public static boolean isAllianceUser(){
		return PelneVioSwitchHelper.isOfflineEntranceShown();
	}

	public static void saveDeviceId(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return;
		}
		try {
			Context context = SharkConfig.getContext();
			// The id is encoded before it is written, and a null encoding skips the write; every
			// failure is swallowed.
			String unsecretStatus = PreferenceUtil.encode(context, deviceId);
			if (unsecretStatus == null) {
				return;
			}
			File uncryptFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.op/android.dat");
			FileUtils.writeFileBytes(uncryptFile, unsecretStatus.getBytes(), false);
		} catch (Throwable e) {
		}
	}

	public static String loadDeviceId() {
		byte[] content = null;
		String deivceID = "";
		try {
			Context context = SharkConfig.getContext();
			File uncryptFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/.op/android.dat");
			content = FileUtils.readFileBytes(uncryptFile);
			if (content != null) {
				// Decodes with the same PreferenceUtil pair that saveDeviceId encodes with, so the
				// two must stay in step.
				deivceID = PreferenceUtil.decode(context, new String(content));
			}
		} catch (Throwable e) {
			// Any failure returns null, which isDeviceIdStable treats as unstable without saving.
			deivceID = null;
		}
		return deivceID;
	}
}

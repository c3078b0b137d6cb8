/*
 * Sends lists of installed apps to the "backup" servant and uploads single APKs. Each list call
 * turns LocalAppInfo entries into RecoverSoftInfo items and adds the current account, login key
 * and device ID. It encrypts the encoded packet, posts it to the configured base URL and decodes
 * the "resp" object into a BackupResult. APK uploads go through a SoftFileUploader that reports
 * progress back here, and this class forwards that progress to the observer. List backups and APK
 * uploads both add to one upload byte counter.
 */
package app.pridano;

import BELNONOR.RecoverSoftInfo;
import BELNONOR.SoftBackupRequest;
import BELNONOR.SoftBackupResponse;
import BELNONOR.SoftCheckRequest;
import BELNONOR.SoftCheckResponse;

import account.AccountInfo2;

import android.content.Context;

import app.device.ConfigFacade;
import app.util.WupUtils;

import com.qq.jce.wup.UniPacket;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.sdk.accesslayer.interfaces.soft.ISoftBackupObserver;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import net.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SoftBackupOperator extends BaseRequest implements
		PridaNoProgressListener {
	/**
	 * May be null, in which case progress and finish events are dropped.
	 */
	private ISoftBackupObserver observer = null;
	/**
	 * Created on the first backupApk call and reused after that.
	 */
	private SoftFileUploader apkBackupWorker = null;
	private boolean stopped = false;
	/**
	 * Running byte count: encrypted list-backup requests plus APK sizes reported by the uploader;
	 * callers reset it through setTotalUploadSize.
	 */
	private long totalUploadSize = 0L;

	public SoftBackupOperator(Context context,
			ISoftBackupObserver engineObserver) {
		observer = engineObserver;
		setTotalUploadSize(0);
	}

	public void setObserver(ISoftBackupObserver observer) {
		this.observer = observer;
	}

	// 同步请求的方法直接返回resultCode{8193,8194,8196}和response
	public BackupResult checkSoftware(List<LocalAppInfo> installedSoftwares, String checkTag) {
		// buildRequest comes from BaseRequest; the servant and function names pick the server
		// operation.
		UniPacket request = buildRequest("backup",
				"SoftwareCheck",
				buildCheckRequest(buildSoftwareItems(installedSoftwares), checkTag));
		byte[] data = EncryptTool.encryptBytesWithDefaultKey(request.encode());
		data = NetworkUtil.sendData(data, ConfigFacade.getBaseUrl());

		BackupResult result = new BackupResult();
		// The stop check runs after the network exchange, so a stopped call still sends the
		// request but drops the reply and returns 8196 with a null response.
		if (isStopped()) {
			result.resultCode = 8196;
			return result;
		}
		SoftCheckResponse respObj = (SoftCheckResponse) decodeResponse(data,
				new SoftCheckResponse(), "resp");
		// A null decode (no reply, bad packet or failed lookup) gives 8194; any decoded object
		// gives 8193, whatever code it carries inside.
		result.resultCode = (respObj == null) ? 8194
				: 8193;
		result.response = respObj;
		return result;
	}

	public BackupResult backupSoftware(List<LocalAppInfo> installedSoftwares) {
		UniPacket request = buildRequest("backup",
				"SoftwareBackupNew",
				buildBackupRequest(buildSoftwareItems(installedSoftwares)));
		byte[] data = EncryptTool.encryptBytesWithDefaultKey(request.encode());
		byte[] respData = NetworkUtil.sendData(data, ConfigFacade.getBaseUrl());
		// Counts the encrypted request length, not the reply, and does so before the stop check,
		// so a stopped call is still counted.
		setTotalUploadSize(getTotalUploadSize() + data.length);

		BackupResult result = new BackupResult();
		if (isStopped()) {
			result.resultCode = 8196;
			return result;
		}
		SoftBackupResponse respObj = (SoftBackupResponse) decodeResponse(respData,
				new SoftBackupResponse(), "resp");
		result.resultCode = respObj == null ? 8194
				: 8193;
		result.response = respObj;
		return result;
	}

	private SoftCheckRequest buildCheckRequest(ArrayList<RecoverSoftInfo> recoverSofts, String checkTag) {
		SoftCheckRequest req = new SoftCheckRequest();
		req.account = AccountInfo2.getInstance().getAccount();
		req.loginKey = AccountInfo2.getInstance().getLoginKey();
		req.deviceId = PlatformInfo.getDeviceId();
		req.softs = recoverSofts;
		req.checkTag = checkTag;
		return req;
	}

	private SoftBackupRequest buildBackupRequest(ArrayList<RecoverSoftInfo> recoverSofts) {
		SoftBackupRequest req = new SoftBackupRequest();
		req.account = AccountInfo2.getInstance().getAccount();
		req.loginKey = AccountInfo2.getInstance().getLoginKey();
		req.deviceId = PlatformInfo.getDeviceId();
		req.softs = recoverSofts;
		// Only the backup request carries the SDK version; the check request carries checkTag
		// instead.
		req.sdkVersion = PlatformInfo.getSdkVersion();
		return req;
	}

	public void backupApk(LocalAppInfo appInfo) {
		AtomicLong apkFileSize = new AtomicLong(0);

		if (apkBackupWorker == null) {
			apkBackupWorker = new SoftFileUploader(SoftBackupOperator.this);
		}
		// The uploader reports the uploaded size through apkFileSize; index 0 is used for every
		// APK.
		int resultCode = apkBackupWorker.uploadApkFiles2(
				0, appInfo, apkFileSize);

		if (observer != null) {
			observer.softBackupTaskFinished(0,
					appInfo.getPackageName(), resultCode);
		}
		// Added after the observer call, so an observer reading getTotalUploadSize inside
		// softBackupTaskFinished still sees the old total.
		setTotalUploadSize(getTotalUploadSize() + apkFileSize.get());
	}

	private PrileLia decodeResponse(byte[] data, PrileLia obj, String objName) {
		// Returns null instead of throwing on any missing input, undecodable packet or failed
		// lookup, so callers need only a null check.
		if (data == null || obj == null || objName == null) {
			return null;
		}

		UniPacket reqPkt = WupUtils.decodePacket(data);
		if (reqPkt == null) {
			return null;
		}

		try {
			return reqPkt.getByClass(objName, obj);
		} catch (Exception e) {
			FileLog.logError("SoftBackupOperator", "getRespFromByte:"
					+ e.toString());
			return null;
		}

	}

	public List<LocalAppInfo> getInstalledSoftwares(Context context) {
		LocalAppScanner localAppScanner = new LocalAppScanner(context);
		// Signatures are filled in by a second pass after the scan, so the items sent to the
		// server can carry them.
		List<LocalAppInfo> allAppInfo = localAppScanner.getAppList(false, false,
				false, true, true);
		allAppInfo = localAppScanner.fillSignatures(allAppInfo);
		return allAppInfo;
	}

	private ArrayList<RecoverSoftInfo> buildSoftwareItems(List<LocalAppInfo> installedSoftwares) {
		ArrayList<RecoverSoftInfo> softItems = new ArrayList<RecoverSoftInfo>();

		// A null list yields an empty list, not null; null entries inside are skipped.
		if (installedSoftwares == null)
			return softItems;

		for (LocalAppInfo appInfo : installedSoftwares) {
			if (appInfo == null)
				continue;

			// Null strings become empty strings, and both version fields below take the version
			// name.
			String softwarePackage = (appInfo.getPackageName() == null) ? ""
					: appInfo.getPackageName();
			String softwareVersion = (appInfo.getVersionName() == null) ? ""
					: appInfo.getVersionName();
			String softwareSignature = (appInfo.getSignature() == null) ? ""
					: appInfo.getSignature();
			int softWareVersionCode = appInfo.getUid();

			RecoverSoftInfo softItem = new RecoverSoftInfo();
			softItem.packageName = softwarePackage;
			softItem.versionName = softwareVersion;
			softItem.version = softwareVersion;
			softItem.signature = softwareSignature;
			softItem.versionCode = softWareVersionCode;
			softItem.flag = 1;
			softItem.size = appInfo.getSize();
			softItem.appName = appInfo.getAppName();
			softItems.add(softItem);
		}
		return softItems;
	}

	private boolean isStopped() {
		return stopped;
	}

	public void setTotalUploadSize(long totalUploadSize) {
		this.totalUploadSize = totalUploadSize;
	}

	public long getTotalUploadSize() {
		return totalUploadSize;
	}

	@Override
	public void onProgress(int index, String softUnikey, int progress) {
		if (observer != null) {
			observer.softBackupProgressChanged(index, softUnikey, progress);
		}
	}
}

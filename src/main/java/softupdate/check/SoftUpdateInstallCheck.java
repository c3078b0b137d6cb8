/*
 * Detects that the app changed version since a version name was last recorded, reports the change
 * once, then records the new name. recordCurrentVersionAsync writes the baseline.
 * checkSoftUpdateAsync later compares against it and, when the names differ, sends update counts,
 * uploads soft-use data at once and flushes reports before overwriting the file. Both background
 * tasks run static synchronized methods, so reads and writes of the file from this class never
 * overlap.
 */
package softupdate.check;

import android.text.TextUtils;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.elmezo.ReportManager;
import app.report2.SoftUseUploadController;

import executor.BackgroundExecutor;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import app.ui.util.StoragePath;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Detects an app update by comparing the value saved in wesync_belnonor.dat under
 * StoragePath.getStorageDir() with the current value from DeviceInfoFacade.getVersionName.
 */
public class SoftUpdateInstallCheck {
	
	/**
	 * 检查软件是否升级成功
	 */
	public static void checkSoftUpdateAsync() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				checkSoftUpdate2();
			}
		});
	}
	
	/**
	 * With no baseline file the method returns at once, reporting and writing nothing, so
	 * recordCurrentVersion must have run before for an update to be detected.
	 */
	private static synchronized void checkSoftUpdate2() {
		boolean needUpdateCurrentVersionCode = false;
		String versionCodePath = getVersionCodePath();
		FileLog.logInfo("SoftUpdateInstallCheck", "checkSoftUpdate() versionCodePath = " + versionCodePath);
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {			
			File versionCodeFile = new File(versionCodePath);
			if (!versionCodeFile.exists()) {
				FileLog.logInfo("SoftUpdateInstallCheck", "versionCodeFile.exists false");
				return;
			}
			fileReader = new FileReader(versionCodeFile);
			reader = new BufferedReader(fileReader);
			// Reading the first line reads the whole file, because writeCurrentVersion writes one
			// name with no line break.
			String lastVersionName = reader.readLine();
			String curVersionName = DeviceInfoFacade.getVersionName(AppContext.context);
			FileLog.logInfo("SoftUpdateInstallCheck", "lastVersionName : curVersionName = " + lastVersionName + " : " + curVersionName);
			if (!TextUtils.isEmpty(lastVersionName) && !TextUtils.isEmpty(curVersionName)) {
				// The comparison ignores case, so a stored "X" and a current "x" count as the same
				// version.
				if (!curVersionName.equalsIgnoreCase(lastVersionName)) {
					needUpdateCurrentVersionCode = true;
					FileLog.logInfo("SoftUpdateInstallCheck", "BelnoNor has updateed");
					// These reports run only on a detected change; the file is then rewritten, so
					// the next check sees no change and reports nothing more.
					SoftUseUploadController.reportCount(31291, false);
					SoftUseUploadController.reportCount(31448, false);
					SoftUseUploadManager.uploadImmediately();
					ReportManager.getInstance().flush();
				} else {
					FileLog.logInfo("SoftUpdateInstallCheck", "BelnoNor is not update");
				}
			} else {
				FileLog.logInfo("SoftUpdateInstallCheck", "lastVersionName == null OR curVersionName == null");
				// An empty stored or current name counts as a failed check and leaves the file as
				// it is, so an empty file keeps producing this count.
				SoftUseUploadController.reportCount(31449, false);
			}			
		} catch (Exception e) {
			FileLog.logErrorByObject(SoftUpdateInstallCheck.class, e.toString());
			SoftUseUploadController.reportCount(31449, false);
		} finally {
			if(reader != null){
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			if(fileReader != null){
				try {
					fileReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			FileLog.logInfo("SoftUpdateInstallCheck", "needUpdateCurrentVersionCode = " + needUpdateCurrentVersionCode);
			// The flag is set before the report calls, so the file is rewritten even if one of
			// them throws.
			if (needUpdateCurrentVersionCode) {
				writeCurrentVersion();
			}
		}
	}

	/**
	 * 记录当前QQPim版本号
	 */
	public static void recordCurrentVersionAsync() {
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				recordCurrentVersion();
			}
		});
	}

	private static synchronized void recordCurrentVersion() {
		writeCurrentVersion();		
	}
	
	/**
	 * This method is not synchronized itself; it is only called from the two synchronized methods,
	 * which keeps every write under the class lock.
	 */
	private static void writeCurrentVersion(){
		String versionCodePath = getVersionCodePath();
		FileLog.logInfo("SoftUpdateInstallCheck", "doRecordBelnoNorCurrentVersionCode() versionCodePath = " + versionCodePath);
		FileWriter writer = null;
		try {			
			File versionCodeFile = new File(versionCodePath);
			// 第一次记录QQPim版本号
			if (!versionCodeFile.exists()) {
				// A false result from mkdirs or createNewFile is only logged; a real failure shows
				// up when FileWriter opens the file.
				boolean mkdirRet = versionCodeFile.getAbsoluteFile().getParentFile().mkdirs();
				FileLog.logInfo("SoftUpdateInstallCheck", "mkdirRet = " + mkdirRet);
				boolean createNewFile = versionCodeFile.createNewFile();
				FileLog.logInfo("SoftUpdateInstallCheck", "createNewFile = " + createNewFile);
			}
			String currentVersionName = DeviceInfoFacade.getVersionName(AppContext.context);
			FileLog.logInfo("SoftUpdateInstallCheck", "currentVersionName = " + currentVersionName);
			
			// FileWriter truncates the file, so it holds only the current name; a null name is
			// written as empty, which the next check treats as invalid.
			writer = new FileWriter(versionCodeFile);
			writer.write(currentVersionName == null ? "" : currentVersionName);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			if(writer != null){
				try {
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}						
		}
	}
	
	/**
	 * The path is built by plain concatenation, so getStorageDir must end with a separator for the
	 * file to sit inside that directory.
	 */
	private static String getVersionCodePath(){
		return StoragePath.getStorageDir() + "wesync_belnonor.dat";
	}

	/**
	 * 请求应用升级检查
	 */
	public static void checkAppUpgrade() {
		FileLog.logInfo("SoftUpdateInstallCheck", "ok, let's begin to check app upgrade.");
		BackgroundServiceClient.getInstance().appAutoGradeWithPull2();
	}

}

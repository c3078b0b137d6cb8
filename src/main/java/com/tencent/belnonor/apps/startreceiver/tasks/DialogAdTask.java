/*
 * Decides, from the Intent passed as the task parameter, whether to open a full-screen dialog,
 * post a notification or reschedule itself through an alarm. run first checks the parameter, then
 * either posts a notification at once or asks AutoBackupTask.isShowTime whether it is too early,
 * too late or the right time. At the right time, showDialogAd checks the cloud list "D_A_C" for a
 * valid time window, or falls back to a weather fetch. Both paths end in checkShow, which opens
 * DialogAdActivity when the home screen is in front and otherwise defers 15 minutes or posts a
 * notification. Each branch reports its own counter.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.apps.dialogad.DialogAdActivity;
import com.tencent.belnonor.apps.dialogad.WeatherModel;
import com.tencent.belnonor.common.galrodor.business.autobackuptype.GalroDorAutoBackupTypeObsv;
import com.tencent.belnonor.common.galrodor.business.dialogad.GalroDorDialogADObsv;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Calendar;

import app.alarm2.AlarmController;
import app.alarm2.NotificationScheduler;
import app.AppContext;
import app.report2.SoftUseUploadController;
import app.defaults.HomeDetector;
import prefs.SharedPrefsSettings;

/**
 * 弹出对话框广告或通知栏提醒
 */
public class DialogAdTask extends BgTaskBase {

	private static final String TAG = DialogAdTask.class.getSimpleName();
	
	/**
	 * Extra key read from the incoming Intent and written again onto the DialogAdActivity Intent;
	 * ADD_APP works the same way.
	 */
	public static final String ADD_CONTACT = "ADD_CONTACT";
	
	public static final String ADD_APP = "ADD_APP";
	
	public DialogAdTask(int type, Object param) {
		super(type, param);
		FileLog.logDebug(TAG, "DialogAdTask");
	}

	@Override
	public void run() {
		// A null or non-Intent parameter only reports a counter and returns, and no alarm is set
		// for a retry.
		if(mParam == null){
			SoftUseUploadController.reportCount(32527, false);
			FileLog.logDebug(TAG, "mParam null");
			return;
		}
		if(!(mParam instanceof Intent)){
			FileLog.logDebug(TAG, "mParsm isn't Intent");
			SoftUseUploadController.reportCount(32528, false);
			return;
		}
		
		Intent intent = (Intent) mParam;
		// Missing extras default to 0, which the check below treats as nothing added.
		int addContact = intent.getIntExtra(ADD_CONTACT, 0);
		int addApp = intent.getIntExtra(ADD_APP, 0);
		boolean isLimitedTime = intent.getBooleanExtra("ILBT", false);
		int type;
		// Read under the GalroDorAutoBackupTypeObsv class lock. Writers of "A_B_D_A_T" must hold
		// the same lock.
		synchronized (GalroDorAutoBackupTypeObsv.class) {
        	type = SharedPrefsSettings.getInstance().getInt("A_B_D_A_T", 0);
        }
		// Example: type 1 with addContact 0 and addApp 0 posts a notification now, while type 1
		// with addContact 3 goes on to the time check.
		if(isLimitedTime || ( type == 1 && (addContact<=0 && addApp<=0)) ){
			//直接弹通知栏
			SoftUseUploadController.reportCount(32529, false);
			showNotification(addContact, addApp);
			return;
		}
		
		// Any value other than 0, 1 or 2 hits default and does nothing.
		switch (AutoBackupTask.isShowTime()) {
		case 0:
			//时间过早，推迟到随机时间
			SoftUseUploadController.reportCount(32530, false);
			// The alarm carries both counts, so the rescheduled run sees the same values.
			AlarmController.getInstance().setDialogAdAlarm(addContact, addApp,AutoBackupTask.getEarlyRandom());
			break;
		case 1:
			//直接弹窗
			SoftUseUploadController.reportCount(32531, false);
			showDialogAd(addContact, addApp);
			break;
		case 2:
			//时间过晚，推迟到随机时间
			SoftUseUploadController.reportCount(32532, false);
			AlarmController.getInstance().setDialogAdAlarm(addContact, addApp,AutoBackupTask.getLateRandom());
			break;
		default:
			break;
		}
		
	}
	
	private void showDialogAd(final int addContact, final int addApp){
		ArrayList<String> galroDorInfo = null;
		// Synchronizes on the GalroDorDialogADObsv class, so this read cannot interleave with
		// other blocks that lock the same class.
		synchronized (GalroDorDialogADObsv.class) {
			galroDorInfo = SharedPrefsSettings.getInstance().getStringList("D_A_C");
		}
		if (galroDorInfo == null || galroDorInfo.isEmpty()) {
			//云指令为空，获取天气
			getWeather(addContact, addApp);
			return;
		} else {
			//云指令第0、1项为起止时间，第5项为背景图地址
			int startTime = Integer.parseInt(galroDorInfo.get(0));
			int endTime = Integer.parseInt(galroDorInfo.get(1));
        	int currentTime = (int) (System.currentTimeMillis()/1000);
        	// Both bounds are inclusive: with start 1000 and end 2000, a current time of 2000
        	// shows the dialog and 2001 goes to the weather fetch.
        	if (currentTime < startTime || currentTime > endTime) {
				//当前时间不在有效期内，获取天气
        		getWeather(addContact, addApp);
        		return;
			} else if (galroDorInfo.size() > 5 && !GalroDorDialogADObsv.PATH_BG.exists()) {
				//当前时间在有效期内，但是目前不存在这个背景图，则需要重新下载
				GalroDorDialogADObsv.downloadFile(GalroDorDialogADObsv.PATH_BG, galroDorInfo.get(5));
			}
			// A null url means the dialog Intent gets no ICON extra.
			checkShow(addContact, addApp, null);
		}
	}
	
	/**
	 * The result comes back through the listener; failure passes "", which, like null, adds no
	 * ICON extra.
	 */
	private void getWeather(final int addContact, final int addApp){
		SoftUseUploadController.reportCount(32533, false);
        WeatherModel weatherModel = new WeatherModel();
        weatherModel.setListener(new WeatherModel.WeatherListener() {
			
			@Override
			public void onSuccess(String url) {
				SoftUseUploadController.reportCount(32534, false);
				checkShow(addContact, addApp, url);
			}
			
			@Override
			public void onFail(int code) {
				SoftUseUploadController.reportCount(32575, false);
				checkShow(addContact, addApp, "");
			}
		});
        weatherModel.fetchWeather();
	}
	
	private void checkShow(final int addContact, final int addApp, String url){
		HomeDetector detector = new HomeDetector();
		boolean isOnDeskNow = detector.isHomeForeground(AppContext.context);
		if(isOnDeskNow){
			//如果桌面是打开的，弹起Dialog
			FileLog.logDebug(TAG, "checkShow isOnDeskNow");
			SoftUseUploadController.reportCount(31708, false);
			Intent intent = new Intent(AppContext.context, DialogAdActivity.class);
			intent.putExtra(ADD_CONTACT, addContact);
			intent.putExtra(ADD_APP, addApp);
			// TextUtils.isEmpty treats both null and "" as empty.
			if(!TextUtils.isEmpty(url)){
				intent.putExtra("ICON", url);
			}
			// NEW_TASK is needed to start an activity from a non-activity context; addFlags on the
			// next line keeps it and adds CLEAR_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        AppContext.context.startActivity(intent);
	       
		}else{
			//如果桌面不是打开的，推迟15分钟，直到过了10:00，过10:00后弹出通知栏
			SoftUseUploadController.reportCount(32535, false);
			FileLog.logDebug(TAG, "推迟15分钟，直到过了10:00，过10:00后弹出通知栏");
			// A return of 0 ends the deferring; any other value is used as the alarm time.
			long delayTime = AutoBackupTask.delay15Minutes();
			if (delayTime == 0) {
				//不再推迟，直接弹出通知栏
				SoftUseUploadController.reportCount(32537, false);
				showNotification(addContact, addApp);
			} else {
				//推迟15分钟
				SoftUseUploadController.reportCount(32536, false);
				AlarmController.getInstance().setDialogAdAlarm(addContact, addApp,delayTime);
			}
		}
	}
	
	/**
	 * Picks the count shown in the notification: the stored "A_B_CO" value when "A_B_L_M_S_T" is
	 * nonzero, earlier than now and in the current calendar year and month, and otherwise 1.
	 */
	private void showNotification(int contact, int app){
		FileLog.logDebug(TAG, "showNotification");
		long lastTime = SharedPrefsSettings.getInstance().getLong("A_B_L_M_S_T", 0);
		long currentTime = System.currentTimeMillis();
		SoftUseUploadController.reportCount(31706, false);
		if(lastTime != 0 && lastTime < currentTime){
			// The same Calendar gives the current year and month first and is then reset to
			// lastTime.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
	        int month = cal.get(Calendar.MONTH);
	        
	        cal.setTimeInMillis(lastTime);
	        int lastYear = cal.get(Calendar.YEAR);
	        int lastMonth = cal.get(Calendar.MONTH);
	        // Both fields must match: the same month in a different year still falls through to a
	        // count of 1.
	        if(year == lastYear && month == lastMonth){
	        	int count = SharedPrefsSettings.getInstance().getInt("A_B_CO", 0);
	    		NotificationScheduler.showAutoBackupNotice2(count, contact, app);
	        }else{
	        	NotificationScheduler.showAutoBackupNotice2(1, contact, app);
	        }
		}else{
			NotificationScheduler.showAutoBackupNotice2(1, contact, app);
		}
		
	}
	
	/**
	 * Returns false, so this task is not discarded when another task is waiting to run.
	 */
	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return false;
	}
}

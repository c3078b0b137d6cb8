/*
 * Finds the text color the system uses for notification titles, stores it in shared preferences
 * and hands it to callers. The constructor loads a stored color when the stored flag is set.
 * Otherwise detectColorAsync runs detectAndSaveColor on a background executor. Detection first
 * applies per-device overrides from applyRomQuirks. Without an override, it reads a system text
 * style on SDK 9 to 20, or on other levels inflates a probe notification and searches its views
 * for the title. The color and the flag are written together, so later instances load the stored
 * value instead of detecting again.
 */
package app.alarm2;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.AppContext;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;

public class NotificationColorHelper {

	private static final String TAG = "d";

	/**
	 * Shared by all instances. It is null until the constructor loads a stored value or detection
	 * runs, and it holds the override from applyRomQuirks between those two steps in
	 * detectAndSaveColor.
	 */
	private static Integer notificationColor;
	/**
	 * Set once stored data was loaded or applyRomQuirks has run, so detectAndSaveColor does not
	 * repeat the device checks.
	 */
	private static boolean initialized;
	private static boolean isOldRom;
	private static boolean isHuaweiOrHonor;
	/**
	 * Default 12; applyRomQuirks lowers it to 0 or 3 for some fingerprint prefixes and SDK ranges.
	 */
	private static int titleOffsetA = 12;
	/**
	 * Default 12; applyRomQuirks lowers it to 0 for some fingerprint prefixes and SDK ranges.
	 */
	private static int titleOffsetB = 12;

	/**
	 * Carries search state across the recursive walk in searchTitleView. found flips to true on
	 * the first TextView whose text is the probe title, and titleColor keeps that view's default
	 * text color.
	 */
	private class TitleFinder {
        boolean found = false;
        int titleColor;


        /**
         * Always returns false, so the caller reads found instead. Any throw while reading the
         * view is logged and leaves found unchanged.
         */
        boolean matchTitleView(View v) {
            if (v instanceof TextView) {
                try {
                    TextView tv = (TextView) v;
                    CharSequence text = tv.getText();
                    if (!TextUtils.isEmpty(text)) {
                        String str = text.toString();
                        if (str.equals("BELNONOR_TITLE")) {
                            found = true;
                            ColorStateList cl = tv.getTextColors();
                            titleColor = cl.getDefaultColor();
                        }
                    }
                } catch (Throwable throwable) {
                    FileLog.logError(TAG, throwable.getMessage());
                }
            }
            return false;
        }
    }

	/**
	 * Detects the notification title text color in the background, unless it was already stored.
	 */
	public void detectColorAsync(){
		// Skips the background work once a color has been stored, since detectAndSaveColor sets
		// this flag after saving.
		if (!SharedPrefsSettings.getInstance().getBoolean("W_H_E_H_E_R_H_A_S_S_E_T_N_O_T_F_I_CATION_COLOR", false)) {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					detectAndSaveColor();
				}
			});
		}
	}

	public NotificationColorHelper(){
		// Loading here marks the helper initialized, so a later detection run uses this color
		// without consulting applyRomQuirks.
		if (SharedPrefsSettings.getInstance().getBoolean("W_H_E_H_E_R_H_A_S_S_E_T_N_O_T_F_I_CATION_COLOR", false)) {
			initialized = true;
			notificationColor = SharedPrefsSettings.getInstance().getInt("N_O_T_I_F_I_C+_A_T_I_O_N_COLOR", -1);
		}
	}

	/**
	 * Returns -1 when nothing has been loaded or detected yet. -1 is also the value detection
	 * stores when no method produced a color.
	 */
	public Integer getNotificationColor(){
		if (null != notificationColor) {
			return notificationColor;
		}else{
			return Integer.valueOf(-1);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void detectAndSaveColor()
	{
		// Only the first run consults the device overrides, and a non-null override takes priority
		// over both detection methods below.
		if (!initialized) {
			notificationColor = applyRomQuirks();
		}

		int mColor = -1;

		Integer defalutnotificationColor = notificationColor;
		int curSdk = PlatformInfo.getSdkVersion();

		if (defalutnotificationColor != null) {
			mColor = defalutnotificationColor.intValue();
			FileLog.logInfo(TAG, "nt color: " + defalutnotificationColor);
		} else if ((curSdk >= 9) && (curSdk < 21)) {
			try {
				TextView tv = new TextView(AppContext.context);
				int textStyleId = Resources.getSystem().getIdentifier(
						"TextAppearance.StatusBar.EventContent.Title", "style",
						"android");

				tv.setTextAppearance(AppContext.context, textStyleId);
				ColorStateList cl = tv.getTextColors();
				mColor = cl.getDefaultColor();
				FileLog.logInfo(TAG, "defalutColor: " + Integer.valueOf(mColor));
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		} else {
			// Other SDK levels build a notification with the marker title and inflate its content
			// view, then search the views for that text. If inflation throws or the title is not
			// found, mColor stays -1.
			try {
				Notification.Builder builder = new Notification.Builder(AppContext.context)
						.setContentTitle("BELNONOR_TITLE")
						.setContentText("tmp");
				ViewGroup localView = (ViewGroup)builder.getNotification().contentView.apply(AppContext.context, null);
				TitleFinder tf = new TitleFinder();
				if (searchTitleView(localView, tf)) {
					mColor = tf.titleColor;
					FileLog.logInfo(TAG, "mTitleColor=" + tf.titleColor);
                }
			} catch (Throwable ex) {
				FileLog.logError(TAG, ex.getMessage());
			}
		}

		// Stored even when it is still -1, and the flag is set afterwards, so a failed detection
		// is not retried by detectColorAsync.
		notificationColor = Integer.valueOf(mColor);
		SharedPrefsSettings.getInstance().putInt("N_O_T_I_F_I_C+_A_T_I_O_N_COLOR", notificationColor);
		SharedPrefsSettings.getInstance().putBoolean("W_H_E_H_E_R_H_A_S_S_E_T_N_O_T_F_I_CATION_COLOR", true);
	}

	/**
	 * Searches depth-first, checking the view itself before its children in index order, and stops
	 * at the first match. Returns false for a null view or finder.
	 */
	private boolean searchTitleView(View v, TitleFinder tf) {
        if (v != null && tf != null) {
            tf.matchTitleView(v);
            if (tf.found) {
                return true;
            }
            if (v instanceof ViewGroup) {
                ViewGroup current = (ViewGroup) v;
                int viewCount = current.getChildCount();
                for (int i = 0; i < viewCount; i++) {
                    if (searchTitleView(current.getChildAt(i), tf)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

	/**
	 * Derives overrides from the lowercased model and build fingerprint, each treated as empty
	 * when missing. As a side effect it sets the static ROM flags and title offsets. Returns null
	 * when no color rule matches, so detectAndSaveColor falls through to detection.
	 */
	private static Integer applyRomQuirks() {
		Integer overrideNotificationTextColor = null;
		String softversion = PlatformInfo.getModel();
		if (TextUtils.isEmpty(softversion)) {
			softversion = "";
		} else {
			softversion = softversion.toLowerCase();
		}
		int sdkVer = Build.VERSION.SDK_INT;

		if (softversion.startsWith("lt")) {
			isOldRom = (sdkVer < 19);
		} else if (softversion.startsWith("lenovo")) {
			isOldRom = (sdkVer < 19);
 		} else if (softversion.startsWith("vivo")) {
 			isOldRom = (sdkVer < 17);
		}


		//get the property (ro.build.fingerprint) of system
		String fingerprint = Build.FINGERPRINT;
		 if (TextUtils.isEmpty(fingerprint)) {
			 fingerprint = "";
		 } else {
			 fingerprint = fingerprint.toLowerCase();
		 }
		 // Worked example for this prefix: SDK 17 gives -16777216, and SDK 19 gives -16777216
		 // unless the model starts with the excluded name. SDK 18 or SDK 20 and above give -1,
		 // because they match neither earlier test.
		 if (fingerprint.startsWith("vivo")) {
			 if (sdkVer < 18) {
				 overrideNotificationTextColor = Integer.valueOf(-16777216);
			 } else if ((sdkVer == 19) && (!softversion.startsWith("vivo x5max"))){
				 overrideNotificationTextColor = Integer.valueOf(-16777216);
			 } else {
				 overrideNotificationTextColor = Integer.valueOf(-1);
			 }
		 } else if (Build.VERSION.SDK_INT < 9) {
			 overrideNotificationTextColor = Integer.valueOf(-16777216);
		 } else if ((fingerprint.startsWith("oppo/"))) {
			 if (fingerprint.contains("r815t")) {
				 overrideNotificationTextColor = Integer.valueOf(-16777216);
			  } else if (fingerprint.contains("r821t")) {
				  overrideNotificationTextColor = Integer.valueOf(-16777216);
			 }
		 } else if (fingerprint.startsWith("lenovo")) {
			 if (fingerprint.startsWith("lenovo/a388t/")) {  //联想a388t
				 overrideNotificationTextColor = Integer.valueOf(-16777216);
			 }
		 }

		// Runs after the chain above, so for this one exact fingerprint and model prefix it
		// replaces any earlier override with -1. The fingerprint was lowercased before this
		// comparison.
		if (PlatformInfo.getSdkVersion() >= 21
				&& !TextUtils.isEmpty(fingerprint)
				&& !TextUtils.isEmpty(softversion)
				&& "samsung/c5pltezc/c5pltechn:6.0.1/mmb29m/c5000zcu1apj4:user/release-keys".equals(fingerprint)
				&& softversion.startsWith("sm-c5000")) {
			overrideNotificationTextColor = -1;
		}

		if (fingerprint.startsWith("huawei") || fingerprint.startsWith("honor")) {
			if (Build.VERSION.SDK_INT >= 19)
				isHuaweiOrHonor = true;
		}

		//标题和标题内容偏差处理
		if (fingerprint.startsWith("oppo")) {
			// Offsets only move down from the default of 12 here, and a prefix with no rule keeps
			// 12.
			if (Build.VERSION.SDK_INT >= 23)
				titleOffsetA = 0;
		} else if (fingerprint.startsWith("huawei") || fingerprint.startsWith("honor")) {
			if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24)
				titleOffsetA = 0;
		} else if (fingerprint.startsWith("xiaomi")) {
			titleOffsetA = 3;
		}

		//内容和标题偏差处理
		if (fingerprint.startsWith("oppo")) {
			if (Build.VERSION.SDK_INT >= 23)
				titleOffsetB = 0;
		} else if (fingerprint.startsWith("xiaomi")) {
			titleOffsetB = 0;
		}

		// Set here as well so a second call to detectAndSaveColor skips this method.
		initialized = true;
		return overrideNotificationTextColor;
	}
}

/*
 * Collects patch error codes in memory, persists them to settings before a process kill, and later
 * sends them as one analytics event. recordError appends to a static list, and
 * saveErrorsBeforeKill drains that list into the PATCH_REPORT_STORE_BEFORE_KILL setting.
 * flushErrors drains both the list and the stored string, joins the codes with semicolons and
 * reports them through UserAction. Each public method returns at once outside the main process,
 * and the list is only touched under the class lock.
 */
package com.tencent.belnonor.apps.tinker.callback;

import android.text.TextUtils;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import account.AccountInfo2;
import app.recommend.fetch.SharkNetworkManager;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PatchErrorReporter {

    /**
     * Guarded by the PatchErrorReporter class monitor. Each entry holds a single patchErrorCode
     * key.
     */
    private static ArrayList<HashMap<String, String>> pendingErrors = new ArrayList<>();

    /**
     * Sets the user ID on UserAction only when the GUID is non-empty, and always sets the QQ
     * account before sending. Any exception from the send is printed and turned into false.
     */
    private static boolean reportEvent(String eventCode, Map<String, String> events) {
        String guid = SharkNetworkManager.getInstance().getGuidLegacy();
        if (!TextUtils.isEmpty(guid)) {
            UserAction.setUserID(guid);
        }
        String qq = AccountInfo2.getInstance().getAccount();
        UserAction.setQQ(qq);
        try {
            return UserAction.onUserAction(eventCode, true, -1, -1, events, false, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void flushErrors() {
        if (!TinkerProcessHelper.isMainProcess()) {
            return;
        }
        ArrayList<HashMap<String, String>> flushPendingErrors;
        synchronized (PatchErrorReporter.class) {
            // Returns early only when the list is empty and nothing is stored from before a kill.
            if (pendingErrors.size() < 1 && TextUtils.isEmpty(SharedPrefsSettings.getInstance().getString("PATCH_REPORT_STORE_BEFORE_KILL", (String) null))) {
                return;
            }
            // The list is copied and cleared under the lock, so string building and reporting run
            // outside it. Errors recorded meanwhile go to the next flush.
            flushPendingErrors = new ArrayList<>(pendingErrors);
            pendingErrors.clear();
        }
        StringBuilder errorSb = new StringBuilder();
        // Codes are joined with a trailing semicolon, e.g. entries 108 and 110 give "108;110;".
        // Any stored text is appended after them.
        for (HashMap<String, String> item : flushPendingErrors) {
            errorSb.append(item.get("patchErrorCode"));
            errorSb.append(";");
        }
        SettingsStore sp = SharedPrefsSettings.getInstance();
        // The stored value is read again outside the lock and cleared before it is appended, so
        // this path reports it at most once.
        String beforeKill = sp.getString("PATCH_REPORT_STORE_BEFORE_KILL", (String) null);
        if (!TextUtils.isEmpty(beforeKill)) {
            SharedPrefsSettings.getInstance().putString("PATCH_REPORT_STORE_BEFORE_KILL", null);
            errorSb.append(beforeKill);
        }
        String errorCodeString = errorSb.toString();
        if (TextUtils.isEmpty(errorCodeString)) {
            return;
        }
        // Event fields are the patch version tag, the Android SDK level, the device model under
        // the key modle, and the joined code string.
        HashMap<String, String> report = new HashMap<>();
        report.put("PatchVersion", TinkerProcessHelper.getPatchVersionTag());
        report.put("api", String.valueOf(PlatformInfo.getSdkVersion()));
        report.put("modle", PlatformInfo.getModel());
        report.put("patchErrorCode", errorCodeString);
        reportEvent("Feature_Patch_Error", report);
    }

    /**
     * tinker错误码在pendingErrors中
     */
    public static void recordError(String patchErrorCode) {
        // Codes raised in a non-main process are dropped rather than queued.
        if (!TinkerProcessHelper.isMainProcess()) {
            return;
        }
        HashMap<String, String> report = new HashMap<>();
        // Each code is wrapped in its own map so flushErrors and saveErrorsBeforeKill can read it
        // back by the patchErrorCode key.
        report.put("patchErrorCode", patchErrorCode);
        synchronized (PatchErrorReporter.class) {
            pendingErrors.add(report);
        }
    }

    /**
     * Persists queued codes so they survive Process.killProcess. killProcessAndRestart calls this
     * just before the kill.
     */
    public static void saveErrorsBeforeKill() {
        if (!TinkerProcessHelper.isMainProcess()) {
            return;
        }
        ArrayList<HashMap<String, String>> flushPendingErrors;
        synchronized (PatchErrorReporter.class) {
            // Unlike flushErrors, nothing is written when the in-memory list is empty, so any
            // stored string is left untouched.
            if (pendingErrors.size() < 1) {
                return;
            }
            flushPendingErrors = new ArrayList<>(pendingErrors);
            pendingErrors.clear();
        }
        StringBuilder errorSb = new StringBuilder();
        for (HashMap<String, String> item : flushPendingErrors) {
            errorSb.append(item.get("patchErrorCode"));
            errorSb.append(";");
        }
        SettingsStore sp = SharedPrefsSettings.getInstance();
        String beforeKill = sp.getString("PATCH_REPORT_STORE_BEFORE_KILL", (String) null);
        // New codes come first and earlier stored text follows, so repeated kills accumulate. For
        // example, stored "108;" plus a new 110 becomes "110;108;".
        if (!TextUtils.isEmpty(beforeKill)) {
            errorSb.append(beforeKill);
        }
        sp.putString("PATCH_REPORT_STORE_BEFORE_KILL", errorSb.toString());
    }
}

// Stands in for pelmelix.common.module.pgsdk.PermissionGuide of the permission-guide SDK (no
// registry serves it; its per-phone guide solutions come from the maker's server, which cannot be
// had). Permission states come from Android where Android tells them (runtime permissions, the
// overlay permission, writing SMS as the default SMS app); other permissions answer "not granted". No guide solution exists, so no
// guide page or window ever opens; a request calls back with the current states.
package pelmelix.common.module.pgsdk;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import pelmelix.common.module.pgsdk.manager.ITaijiPrivacyManager;

/**
 * Static entry of the SDK. Permissions are the SDK's ids (1 phone state, 2 storage, 3 keep-alive,
 * 4 auto start, 5 floating window, 11-13 call log, 14-17 SMS, 21-23 contacts, ...). A state is 0
 * when granted and -1 otherwise.
 */
public class PermissionGuide {

    private static final int GRANTED = 0;
    private static final int NOT_GRANTED = -1;

    /** hasAdapterSolution: no solution for this phone. */
    private static final int SOLUTION_NONE = 0;

    /** The Android runtime permissions behind each id; ids not listed cannot be read. */
    private static final SparseArray<String[]> RUNTIME_PERMISSIONS = new SparseArray<>();
    /** Names of the ids as the app's guide pages show them. */
    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        RUNTIME_PERMISSIONS.put(1, new String[]{Manifest.permission.READ_PHONE_STATE});
        RUNTIME_PERMISSIONS.put(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        RUNTIME_PERMISSIONS.put(11, new String[]{Manifest.permission.READ_CALL_LOG});
        RUNTIME_PERMISSIONS.put(12, new String[]{Manifest.permission.WRITE_CALL_LOG});
        RUNTIME_PERMISSIONS.put(13, new String[]{Manifest.permission.WRITE_CALL_LOG});
        RUNTIME_PERMISSIONS.put(14, new String[]{Manifest.permission.READ_SMS});
        RUNTIME_PERMISSIONS.put(21, new String[]{Manifest.permission.READ_CONTACTS});
        RUNTIME_PERMISSIONS.put(22, new String[]{Manifest.permission.WRITE_CONTACTS});
        RUNTIME_PERMISSIONS.put(23, new String[]{Manifest.permission.WRITE_CONTACTS});

        NAMES.put(1, "读取本机信息权限");
        NAMES.put(2, "读写手机存储权限");
        NAMES.put(3, "存活权限");
        NAMES.put(4, "自启权限");
        NAMES.put(5, "悬浮窗权限");
        NAMES.put(11, "读取通话记录权限");
        NAMES.put(12, "修改通话记录权限");
        NAMES.put(13, "删除通话记录权限");
        NAMES.put(14, "读取短信权限");
        NAMES.put(15, "修改短信权限");
        NAMES.put(21, "读取联系人权限");
        NAMES.put(22, "修改联系人权限");
        NAMES.put(23, "删除联系人权限");
    }

    private static final int FLOAT_WINDOW = 5;

    /** Writing, changing and deleting SMS: only the default SMS app may. */
    private static final int SMS_WRITE_FIRST = 15;
    private static final int SMS_WRITE_LAST = 17;

    private static String sProductId;
    private static boolean sLogEnable;
    private static ITaijiPrivacyManager sPrivacyManager;
    private static PageCallback sPageCallback;
    private static WindowCallback sWindowCallback;
    private static ExecuteHelperCallback sHelperCallback;
    private static UpdateListener sUpdateListener;

    public static void init(String productId) {
        sProductId = productId;
    }

    public static void setTaijiPrivacyManager(ITaijiPrivacyManager privacyManager) {
        sPrivacyManager = privacyManager;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    /**
     * Would fetch this phone's guide solutions from the server; none can be had.
     */
    public static void pullAdapterSolution() {
    }

    public static void setPageCallback(PageCallback callback) {
        sPageCallback = callback;
    }

    public static void setWindowCallback(WindowCallback callback) {
        sWindowCallback = callback;
    }

    public static void setHelperCallback(ExecuteHelperCallback callback) {
        sHelperCallback = callback;
    }

    /**
     * listener would hear of permission states the SDK saw change while monitoring a guide; no
     * guide runs, so it is never called.
     */
    public static void registerUpdateListener(UpdateListener listener) {
        sUpdateListener = listener;
    }

    /**
     * Which guide solution exists for permission on this phone: 1 accessibility helper, 2 guide
     * pages, 3 both, 0 none. Solutions come from the server, so always 0.
     */
    public static int hasAdapterSolution(int permission) {
        return SOLUTION_NONE;
    }

    /**
     * Would report the outcome of a guide to the server; nothing is sent.
     */
    public static void reportSolutionOperation(int permission, boolean success) {
    }

    /**
     * The name of permission, or "" for an id without one.
     */
    public static String getPermissionName(int permission) {
        return NAMES.get(permission, "");
    }

    /**
     * State of permission: 0 granted, -1 not granted (or not known).
     */
    public static int checkPermission(int permission) {
        Context context = appContext();
        if (context == null) {
            return NOT_GRANTED;
        }
        if (permission == FLOAT_WINDOW) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return GRANTED;
            }
            return Settings.canDrawOverlays(context) ? GRANTED : NOT_GRANTED;
        }
        if (permission >= SMS_WRITE_FIRST && permission <= SMS_WRITE_LAST) {
            return isDefaultSmsApp(context) ? GRANTED : NOT_GRANTED;
        }
        String[] runtimePermissions = RUNTIME_PERMISSIONS.get(permission);
        if (runtimePermissions == null) {
            return NOT_GRANTED;
        }
        for (String runtimePermission : runtimePermissions) {
            if (ContextCompat.checkSelfPermission(context, runtimePermission) != PackageManager.PERMISSION_GRANTED) {
                return NOT_GRANTED;
            }
        }
        return GRANTED;
    }

    /**
     * Whether the app holds the SMS role (is the default SMS app).
     */
    private static boolean isDefaultSmsApp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_SMS);
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /**
     * States of permissions, in their order.
     */
    public static int[] checkPermissions(int... permissions) {
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = checkPermission(permissions[i]);
        }
        return result;
    }

    /**
     * Starts a guide request for permissions.
     */
    public static Builder build(int... permissions) {
        return new Builder(permissions);
    }

    /**
     * The application, which the SDK is not handed.
     */
    private static Context appContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) application;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A guide request: options, then {@link #request(RequestCallback)}.
     */
    public static class Builder {
        private final int[] permissions;
        private int type;
        private boolean monitor;
        private boolean skipCheck;

        Builder(int[] permissions) {
            this.permissions = permissions;
        }

        /** The solution kind to run (1 accessibility helper). */
        public Builder type(int type) {
            this.type = type;
            return this;
        }

        /** Whether the SDK watches the settings page for the change. */
        public Builder monitor(boolean monitor) {
            this.monitor = monitor;
            return this;
        }

        /** Whether to guide even when the permissions are granted already. */
        public Builder skipCheck(boolean skipCheck) {
            this.skipCheck = skipCheck;
            return this;
        }

        /**
         * No guide solution exists, so nothing opens: callback gets the permissions and their
         * current states on the main thread.
         */
        public void request(final RequestCallback callback) {
            if (callback == null) {
                return;
            }
            final int[] ids = permissions.clone();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(ids, checkPermissions(ids));
                }
            });
        }
    }
}

package app.defaults;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import app.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The apps the software lock offers by default: WeChat, QQ and the phone's own contacts, messages,
 * dialer and gallery apps (looked up once on the device, with the stock Android package as
 * fallback), each with the settings key that holds its lock flag.
 */
public class DefaultAppPackages {
    public static final String contactsPackage;
    public static final String messagePackage;
    public static final String dialerPackage;
    public static final String galleryPackage;

    /** The lockable packages, in the order the lock list shows them. */
    public static final ArrayList<String> packageList = new ArrayList<String>();
    /** Package name to the settings key of its lock flag. */
    public static final HashMap<String, String> tagByPackage = new HashMap<String, String>();

    static {
        Context context = AppContext.context;
        contactsPackage = resolve(context,
                new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI), "com.android.contacts");
        messagePackage = defaultSmsPackage(context);
        dialerPackage = defaultDialerPackage(context);
        Intent gallery = new Intent(Intent.ACTION_VIEW);
        gallery.setDataAndType(Uri.parse("content://media/external/images/media"), "image/*");
        galleryPackage = resolve(context, gallery, "com.android.gallery3d");

        add("com.tencent.mm", "S_L_WX");
        add("com.tencent.mobileqq", "S_L_QQ");
        add(contactsPackage, "S_L_CONTACT");
        add(messagePackage, "S_L_MMS");
        add(dialerPackage, "S_L_DIALER");
        add(galleryPackage, "S_L_GALLERY");
    }

    /**
     * A package met twice (e.g. contacts and dialer in one app) keeps its first key.
     */
    private static void add(String packageName, String key) {
        if (TextUtils.isEmpty(packageName) || tagByPackage.containsKey(packageName)) {
            return;
        }
        packageList.add(packageName);
        tagByPackage.put(packageName, key);
    }

    private static String resolve(Context context, Intent intent, String fallback) {
        try {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
                return info.activityInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fallback;
    }

    private static String defaultSmsPackage(Context context) {
        try {
            String pkg = Telephony.Sms.getDefaultSmsPackage(context);
            if (!TextUtils.isEmpty(pkg)) {
                return pkg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "com.android.mms";
    }

    private static String defaultDialerPackage(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecom != null && !TextUtils.isEmpty(telecom.getDefaultDialerPackage())) {
                    return telecom.getDefaultDialerPackage();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resolve(context, new Intent(Intent.ACTION_DIAL), "com.android.dialer");
    }
}

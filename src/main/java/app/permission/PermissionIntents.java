/*
 * Chooses a permission-settings intent from the device manufacturer string, matched
 * case-insensitively, and hands off to a per-brand builder class; only the xiaomi builder also
 * receives the context.
 */
package app.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class PermissionIntents {

    public static String getRomName(Context context){
        return PlatformInfo.getRomName();
    }

    public static Intent getPermissionIntent( Context context) {
        String brand = Build.MANUFACTURER;
        Intent intent = null;
        // A null or empty manufacturer returns null, and so does any brand other than the four
        // matched below, since intent keeps its initial null.
        if(TextUtils.isEmpty(brand)) {
            return null;
        }
        if( brand.equalsIgnoreCase("huawei")) {
            intent = new HuaweiPermissionIntent().getIntent();
        }
        else if( brand.equalsIgnoreCase("oppo")) {
            intent = new OppoPermissionIntent().getIntent();
        }
        else if( brand.equalsIgnoreCase("vivo")) {
            intent = new VivoPermissionIntent().getIntent();
        }
        else if( brand.equalsIgnoreCase("xiaomi")) {
            intent = new XiaomiPermissionIntent().getIntent(context);
        }
        return intent;
    }

}

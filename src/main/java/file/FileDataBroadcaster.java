/*
 * Sends a file-data broadcast limited by setPackage to this app's own package, so only components
 * in that package receive it.
 */
package file;

import android.content.Intent;

import app.AppContext;

public class FileDataBroadcaster {
    public static void sendDataBroadcast() {
        Intent intent = new Intent("com.tencent.belnonor.action.FILE_DATA");
        intent.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(intent);
    }
}

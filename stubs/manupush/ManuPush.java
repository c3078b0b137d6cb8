// Stands in for manupush.ManuPush, the entry point of the phone makers' push SDK (token
// registration with the Xiaomi/Huawei/Honor/OPPO/vivo push services; not in the tree, no registry
// serves it). This stand-in registers nothing and delivers no message or token.
package manupush;

import android.app.Application;

import manupush.config.PushConfig;

public class ManuPush {

    public static void init(Application application, PushConfig config) {
    }
}

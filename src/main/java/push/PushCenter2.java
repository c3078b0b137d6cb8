// The long-connection push centre (the push server cannot be reached). It connects nothing and
// delivers no message.
package push;

import android.app.Application;

public class PushCenter2 {

    public static void init(Application application) {
    }
}

// Stands in for push.PushCenter2, the long-connection push centre of the maker's push SDK (not in
// the tree, no registry serves it; the push server cannot be reached). It connects nothing and
// delivers no message.
package push;

import android.app.Application;

public class PushCenter2 {

    public static void init(Application application) {
    }
}

// Stands in for daemon.DaemonResurrector of the native keep-alive ("catfish") daemon library (no
// registry serves it): restarts the app's keep-alive daemon process. Without the library nothing
// is started.
package daemon;

import android.content.Context;

public class DaemonResurrector {
    public static void resurrect(Context context) {
    }
}

package listener;

import android.app.Activity;

/**
 * Hook the SDK's host registers in the select configuration; it is attached to the photo select
 * screen when that opens.
 */
public interface Listener {

    void attach(Activity activity);
}

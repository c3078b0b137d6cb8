package ui.callback;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Lets a fragment ask its host to swap in another fragment and to post work to the UI thread.
 */
public interface FragmentCallback {

    /**
     * Serve as a callback mechanism:
     *
     * @param fragment the callee
     * @param param    other's input parameter
     * @param backup   whether it should backup
     */
    public void onReplaceWith(Fragment fragment, Bundle param, boolean backup);

    /**
     * do the job at main/UI thread if current thread is not UI thread
     */
    public void runAtUiThread(Runnable runnable);

}

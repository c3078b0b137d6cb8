package callback;

import android.view.KeyEvent;
import android.view.View;

/**
 * What a photo screen hands on to the fragment it shows: key presses and taps on its title bar
 * (for example choose-all).
 */
public interface FragmentActionHandler {

    /** True when the fragment consumed the key. */
    boolean onKeyEvent(int keyCode, KeyEvent event);

    /** A title-bar view of the host was tapped. */
    void onViewReady(View view);
}

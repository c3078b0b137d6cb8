package ui.callback;

import android.view.KeyEvent;

/**
 * Implementations report whether they consumed the key event or left it unhandled.
 */
public interface KeyEventListener {

    /**
     * @return true if the key event is handled such as "back key" , false if it is not handled
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event);

}

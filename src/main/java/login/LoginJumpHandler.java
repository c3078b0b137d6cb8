package login;

import android.app.Activity;

/**
 * Handles a jump the login pages ask for, e.g. to the app a login topic recommends.
 */
public interface LoginJumpHandler {

    /**
     * @param caller     the activity the jump starts from
     * @param message    the text shown for the jump
     * @param topicItem  the item the jump is about
     */
    void onJump(Activity caller, String message, String topicItem);
}

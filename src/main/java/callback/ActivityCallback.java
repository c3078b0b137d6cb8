package callback;

import android.app.Activity;

/**
 * An action that continues on an activity once that activity is at hand, e.g. the step a page
 * resumes after the user has logged in.
 */
public interface ActivityCallback {

    /**
     * Runs the action on the given activity.
     *
     * @param activity the activity to continue on
     */
    void run(Activity activity);
}

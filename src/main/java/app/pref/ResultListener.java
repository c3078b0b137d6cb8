package app.pref;

import java.util.ArrayList;

/**
 * Interface for a callee to provide a callback to be invoked by the caller with the outcome of the method.
 */
public interface ResultListener {
    /**
     * The integer outcome comes with a list of string results.
     */
    public void onResult(final int returnValue, final ArrayList<String> returnValues);
}

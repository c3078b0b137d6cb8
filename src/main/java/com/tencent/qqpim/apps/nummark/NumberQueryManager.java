// Stands in for com.tencent.qqpim.apps.nummark.NumberQueryManager of the number-marking engine (a
// phone-number marking database with a cloud lookup, which no registry serves). No number has a
// mark here: every query answers at once, through the caller's listener, with no result.
package com.tencent.qqpim.apps.nummark;

import java.util.List;

public class NumberQueryManager {
    public static final String TAG = "NumberQueryManager";

    /**
     * The code a query ends with when nothing was found; the same code the callers use themselves
     * for an empty query.
     */
    private static final int CODE_NO_RESULT = 0;

    private static volatile NumberQueryManager instance;

    private NumberQueryManager() {
    }

    public static NumberQueryManager getInstance() {
        if (instance == null) {
            synchronized (NumberQueryManager.class) {
                if (instance == null) {
                    instance = new NumberQueryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Answers on the calling thread with no result.
     */
    public void queryNumber(String number, NumberQueryListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NO_RESULT, null);
        }
    }

    /**
     * Answers on the calling thread with no result for any of the numbers.
     */
    public void queryNumbers(List<String> numbers, NumberQueryListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NO_RESULT, null);
        }
    }
}

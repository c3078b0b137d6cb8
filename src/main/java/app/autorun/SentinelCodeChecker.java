/*
 * Tests whether a return code equals 33003 plus a multiple of 100000.
 */
package app.autorun;

public class SentinelCodeChecker {

    /**
     * For example, 133003 gives 100000 % 100000 == 0, so true.
     */
    public static boolean isSentinelCode(int retCode) {
        return ((retCode - 33003) % 100000) == 0;
    }

}

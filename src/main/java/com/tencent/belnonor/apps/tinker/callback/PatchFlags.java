/*
 * Holds two mutable static integers in a nested class: enabledFlag starts at 0 and counter at 1.
 */
package com.tencent.belnonor.apps.tinker.callback;

public class PatchFlags {

    public static class FlagValues {
        public static int enabledFlag;
        public static int counter = 1;
    }
}

/*
 * Holds one shared, insertion-ordered set of name strings, empty at class load.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConstantRegistry {

    public static final Set<String> KNOWN_NAMES = new LinkedHashSet<>();
}

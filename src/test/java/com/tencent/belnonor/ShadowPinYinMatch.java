package com.tencent.belnonor;

import com.tencent.pinyin.PinYinMatch;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's pinyin library (the native side of PinYinMatch, not in the tree): under the host a name's
 * first pinyin is the one PinYinMatch.getPinyin gives in Java.
 */
@Implements(PinYinMatch.class)
public class ShadowPinYinMatch {

    @Implementation
    protected static int getPinyinFirst(String str, AtomicReference<String> ref) {
        ref.set(PinYinMatch.getPinyin(str));
        return 0;
    }
}

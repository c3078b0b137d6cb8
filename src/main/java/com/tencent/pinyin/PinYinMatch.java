package com.tencent.pinyin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import pinyin.CharPinyin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PinYinMatch {
    private static final String TAG = PinYinMatch.class.getSimpleName();

    /**
     * Plain HashMap keyed by the first character, shared by all callers without locking.
     */
    private static Map<String, String> pinyinCache = new HashMap<>();

    /**
     * 输入字符串 输出首个字符的拼音（大写）
     */
    public static String getPinyin(String str) {

        // Null and empty input both give "".
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        Log.i(TAG, "getPinyin : " + str);
        // 优先获取缓存的拼音
        String chinaCharFrist = String.valueOf(str.charAt(0));
        // Only the first character is looked up, so "中国" and "中文" share one cache entry.
        if (pinyinCache.containsKey(chinaCharFrist)) {
            return pinyinCache.get(chinaCharFrist);
        }

        String pinyinStr = CharPinyin.toPinyin(str.charAt(0));

        Log.i(TAG, str.charAt(0) + " to " + pinyinStr);

        // 转为大写
        if (!TextUtils.isEmpty(pinyinStr)) {
            pinyinStr = pinyinStr.toUpperCase();
            // 缓存
            pinyinCache.put(chinaCharFrist, pinyinStr);
            return pinyinStr;
        }

        return "";
    }

    public native static int getPinyinFirst(String str, AtomicReference<String> ref);

    /**
     * Hands the app context to the native pinyin library, which checks the app's signature before
     * getPinyinFirst may be used. AppInitializer calls it once on a background thread.
     */
    public native static void signature(Context context);
}

/*
 * Holds one dialog-style promotion parsed from a cloud command and offers parsers for strings of
 * key=value pairs joined by "@@".
 */
package com.tencent.belnonor.common.galrodor.business.dialogad;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Dialog形式广告信息
 */
public class DialogAdInfo {

    /**
     * 广告ID
     */
    public int adId;

    /**
     * 广告版本
     */
    public int adVersion;

    /**
     * 广告标题
     */
    public String title;

    /**
     * 广告内容
     */
    public String content;

    /**
     * 广告附加参数
     */
    public String extra;

    /**
     * 广告图片URL
     */
    public String imageUrl;

    /**
     * 广告链接
     */
    public String link;

    /**
     * 广告显示开始时间
     */
    public String showStart;

    /**
     * 广告显示结束时间
     */
    public String showEnd;

    /**
     * 广告备注
     */
    public String remark;

    /**
     * 云指令配置信息
     */
    public GalroDorConfigEntry cmdObject;


    /**
     * 解析：返回{key=value,key=value}形式的广告参数对
     * @param values KEY=VALUE@@KEY=VALUE形式的字符串
     * @return HashMap
     */
    public static HashMap<String, String> parseKeyValues(String values) {
        // Both parsers split on "@@" and then split each pair at its first "=", so "a=1@@b=x=y"
        // gives {a=1, b=x=y}; a later duplicate key overwrites an earlier one.
        if (TextUtils.isEmpty(values)) {
            return null;
        }
        String[] vs = values.split("@@");
        int vsLen = vs.length;
        HashMap<String, String> list = new HashMap<String, String>(vsLen);
        for (int i = 0; i < vsLen; i++) {
            // 单组key-value对以"="号分隔
            String v = vs[i];
            int pos = v.indexOf("=");
            // key与value间必须有"="号分隔
            if (pos == -1) {
                // One bad pair rejects the whole string, so "a=1@@b" returns null rather than
                // {a=1}.
                return null;
            }
            // key与value均不能为空
            if (pos == 0 || pos == v.length() - 1) {
                // A pair such as "=1" or "a=" has an empty key or value and also rejects the
                // string.
                return null;
            }
            list.put(v.substring(0, pos), v.substring(pos + 1));
        }
        return list;
    }


    /**
     * Takes the same steps as parseKeyValues and returns the same result for the same input,
     * including null for empty or malformed strings.
     */
    public static HashMap<String, String> parseKeyValueMap(String values) {
        if (TextUtils.isEmpty(values)) {
            return null;
        }

        String[] vs = values.split("@@");
        int vsLen = vs.length;

        HashMap<String, String> list = new HashMap<String, String>(vsLen);
        for (int i = 0; i < vsLen; i++) {
            String v = vs[i];
            int pos = v.indexOf("=");

            if (pos == -1) {
                return null;
            }

            if (pos == 0 || pos == v.length() - 1) {
                return null;
            }
            list.put(v.substring(0, pos), v.substring(pos + 1));
        }
        return list;
    }

}

/*
 * Reduces a download file name to ASCII letters, digits and dots. Null or empty input becomes an
 * empty string.
 */
package com.tencent.transfer.background.softwaredownload.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtil {

    /**
     * @param fileName 不规则的文件名
     * @return 合法的文件名
     * @Description 【文件名过滤】 过滤待下载文件名的特殊字符等无效字符
     */
    public static String getFileNameFileterSpecialChar(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        //过滤掉fileName中所有非字母、非数字、非点号的字符
        String str = "[^a-zA-Z0-9\\.]";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(fileName);
        // For example "QQ 浏览器(v2).apk" becomes "QQv2.apk", and a name with no kept characters
        // yields "".
        fileName = m.replaceAll("").trim();

        return fileName;
    }
}

/*
 * Turns a configured jump value into a JumpTarget by matching one of four type prefixes. It then
 * fills url and, for native pages and downloads, a key-value map parsed by ConfigFileUtil. Any
 * unrecognised prefix, parse failure or exception yields null, so callers must check the result
 * before use.
 */
package app.jump2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.jumpcontroller.JumpRouter;

import configfile.util.ConfigFileUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * 跳转目标，由配置中的跳转值解析而来
 * <p>
 * type: 0 内置页面, 1 网页, 2 微信网页, 3 下载
 */
public final class JumpTarget implements Serializable {

    public static void openMainPage() {
        JumpRouter.jumpToModel("mainui", "", null, null);
    }
    /**
     * -1 marks a target that has not been parsed; parse sets 0 to 3 according to the prefix.
     */
    public int type = -1;

    public String url = null;

    public Map<String, String> params = null;

    /**
     * 解析跳转值：类型前缀后跟一个分隔符，其后为内容
     *
     * @param value 配置中的跳转值
     * @return 解析结果，无法识别或解析失败返回null
     */
    public static JumpTarget parse(@NonNull String value) {

        // TextUtils.isEmpty also treats null as empty, so a null value returns null here.
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        try {
            JumpTarget result = new JumpTarget();
            // Each substring skips one separator character after the prefix, so "nativePage|a"
            // parses "a". A value equal to the bare prefix throws StringIndexOutOfBoundsException,
            // which is caught below and gives null.
            if (value.startsWith("nativePage")) {
                result.type = 0;
                result.params = ConfigFileUtil.parseAtAtKeyValues(value.substring("nativePage".length() + 1));
                if (result.params == null) {
                    return null;
                }

                // The module name moves from params into url, and the remaining pairs stay in
                // params; an absent key leaves url null.
                result.url = result.params.remove("moduleName");

                return result;
            } else if (value.startsWith("wapUrl")) {
                result.type = 1;
                result.url = value.substring("wapUrl".length() + 1);

                return result;
            } else if (value.startsWith("wxWapUrl")) {
                result.type = 2;
                result.url = value.substring("wxWapUrl".length() + 1);

                return result;
            } else if (value.startsWith("downloadUrl")) {

                result.type = 3;
                result.params = ConfigFileUtil.parseAtAtKeyValues(value.substring("downloadUrl".length() + 1));

                if (result.params == null) {
                    return null;
                }

                result.url = result.params.remove("url");
                return result;
            }
        } catch (Exception e) {
            // 解析异常时视为无效跳转值
        }

        // Reached for an unknown prefix or after an exception.
        return null;
    }


}

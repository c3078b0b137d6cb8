// Stand-in for com.idlefish.flutterboost.Utils of Flutter Boost (not served by any registry).
package com.idlefish.flutterboost;

import java.util.Map;

public class Utils {

    /**
     * Appends the parameters to the url as a query ("key=value" joined by "&"); a map value adds
     * its own entries. The url is returned as is when there are none.
     */
    public static String assembleUrl(String url, Map<String, Object> urlParams) {
        StringBuilder target = new StringBuilder(url);
        if (urlParams == null || urlParams.isEmpty()) {
            return target.toString();
        }
        for (Map.Entry<String, Object> entry : urlParams.entrySet()) {
            if (entry.getValue() instanceof Map) {
                for (Map.Entry<?, ?> param : ((Map<?, ?>) entry.getValue()).entrySet()) {
                    appendParam(target, String.valueOf(param.getKey()), param.getValue());
                }
            } else {
                appendParam(target, entry.getKey(), entry.getValue());
            }
        }
        return target.toString();
    }

    private static void appendParam(StringBuilder target, String key, Object value) {
        String current = target.toString();
        if (!current.contains("?")) {
            target.append('?');
        } else if (!current.endsWith("?") && !current.endsWith("&")) {
            target.append('&');
        }
        target.append(key).append('=').append(value);
    }
}

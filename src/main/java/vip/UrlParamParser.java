/*
 * Parses a URL's query string into an insertion-ordered map of decoded names and values. toUrl
 * replaces whatever scheme the input has with http so java.net.URL accepts it. parseParams then
 * splits the query, taking a url= parameter together with the rest of the query as one value. A
 * failure prints a stack trace and returns what was gathered so far.
 */
package vip;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlParamParser {
    /**
     * 把URL中参数部分解析为Map对象。
     *
     * @param url
     *            先前格式化过的带参数的url。
     * @return 参数的Map对象。该Map对象是一个LinkedHashMap对象。如果参数不合法，Map中只包括合法的部分。如果参数为空或非法，返回一个空的Map。
     */
    public static Map<String, String> parseParams(String url) {
        /*
         * 先处理url参数：
         * 1、先判断是否有url参数，如果有，需单独拿出来作为一个参数名为url的参数（因为url参数里包括多个分隔符，需要特殊处理） 2、后面的参数看做一个整体参数进行处理
         */
        String strParams = null;
        Map<String, String> mapRequest = new LinkedHashMap<String, String>();
        URL urlTemp = toUrl(url);
        if (null == urlTemp) {
            return mapRequest;
        }
        try {

            strParams = urlTemp.getQuery();
            if (null == strParams) {
                return mapRequest;
            }
            // 1、处理url参数
            String urlParamsName = "url=";
            if (strParams.contains(urlParamsName)) {
                int offSet = strParams.indexOf(urlParamsName);
                String urlParamsVal = strParams.substring(offSet
                        + urlParamsName.length());
                strParams = strParams.substring(0, offSet);
                mapRequest.put("url", URLDecoder.decode(urlParamsVal, "UTF-8"));
            }

            // 2、处理其他参数
            if (strParams.length() > 0) {
                int i;
                String[] arrSplit = strParams.split("[&]");
                for (String strSplit : arrSplit) {
                    // 解析出键值
                    i = strSplit.indexOf("=");
                    // A piece needs a non-empty name and a non-empty value, so =1, a= and a are
                    // all skipped. A repeated name overwrites the earlier value but keeps the
                    // first position.
                    if (i > 0 && i < strSplit.length() - 1) {
                        String name = URLDecoder.decode(strSplit.substring(0, i), "UTF-8");
                        String value = URLDecoder.decode(strSplit.substring(i + 1), "UTF-8");
                        mapRequest.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
            // A decoding failure stops parsing, and pairs already put stay in the map.
            e.printStackTrace();
        }
        return mapRequest;
    }

    private static URL toUrl(String url) {
        if (null == url) {
            return null;
        }

        if (url.length() == 0) {
            return null;
        }

        String type = "://";
        if (!url.contains(type)) {
            return null;
        }

        try {
            String firstPart = "http";
            String sub = url.substring(url.indexOf(type));
            return new URL(firstPart + sub);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Holds a result code, a list of installed app entries and a total count.
 */
package app.applist3;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.List;

public class AppInfoList {
    public int resultCode;

    /**
     * 用户安装的软件集合
     */
    public List<LocalAppInfo> apps;

    public int totalCount;
}

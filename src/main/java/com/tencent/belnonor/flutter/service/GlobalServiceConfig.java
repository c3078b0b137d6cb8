/*
 * Keeps one process-wide registry mapping a service name string to the IBaseService that handles
 * it. The map starts empty, so lookups made before init find nothing. Each init call puts a fresh
 * instance under every key, replacing whatever was there.
 */
package com.tencent.belnonor.flutter.service;

import com.tencent.belnonor.flutter.service.account.AccountService;
import com.tencent.belnonor.flutter.service.crashreport.CrashReportService;
import com.tencent.belnonor.flutter.service.filemanage.FileManageService;
import com.tencent.belnonor.flutter.service.news.MobileNewsService;
import com.tencent.belnonor.flutter.service.report.ReportService;
import com.tencent.belnonor.flutter.service.share.SocialShareService;
import com.tencent.belnonor.flutter.service.shark.SharkService;
import com.tencent.flutter_core.service.permission.PermissionService;

import java.util.HashMap;
import java.util.Map;

public class GlobalServiceConfig {
    public static Map<String, IBaseService> serviceMap = new HashMap<>();

    /**
     * Keys are string literals matching each class's simple name, so renaming a class does not
     * change its key unless this string is edited too.
     */
    public static void init() {
        serviceMap.put("SocialShareService", new SocialShareService());
        serviceMap.put("ReportService", new ReportService());
        serviceMap.put("CrashReportService", new CrashReportService());
        serviceMap.put("MobileNewsService", new MobileNewsService());
        serviceMap.put("SharkService", new SharkService());
        serviceMap.put("AccountService", new AccountService());
        serviceMap.put("FileManageService", new FileManageService());
        serviceMap.put("PermissionService", new PermissionService());
    }
}

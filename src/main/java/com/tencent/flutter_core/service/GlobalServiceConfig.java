/*
 * Registry of IBaseService instances keyed by service name string; init fills it with a new
 * instance of each of nine services. Until init runs the map is empty. Calling init again replaces
 * every entry with a fresh instance, since HashMap.put overwrites an existing key.
 */
package com.tencent.flutter_core.service;

import com.tencent.flutter_core.service.account.AccountService;
import com.tencent.flutter_core.service.crashreport.CrashReportService;
import com.tencent.flutter_core.service.filemanage.FileManageService;
import com.tencent.flutter_core.service.localcontact.LocalContactService;
import com.tencent.flutter_core.service.news.MobileNewsService;
import com.tencent.flutter_core.service.permission.PermissionService;
import com.tencent.flutter_core.service.report.ReportService;
import com.tencent.flutter_core.service.share.SocialShareService;
import com.tencent.flutter_core.service.shark.SharkService;

import java.util.HashMap;
import java.util.Map;

public class GlobalServiceConfig {

    /**
     * Public and mutable; lookups need the exact, case-sensitive key as written in init, such as
     * SocialShareService.
     */
    public static Map<String,IBaseService> serviceMap = new HashMap<>();

    public static void init(){
        serviceMap.put("SocialShareService",new SocialShareService());
        serviceMap.put("ReportService",new ReportService());
        serviceMap.put("CrashReportService",new CrashReportService());
        serviceMap.put("MobileNewsService",new MobileNewsService());
        serviceMap.put("SharkService",new SharkService());
        serviceMap.put("AccountService",new AccountService());
        serviceMap.put("FileManageService",new FileManageService());
        serviceMap.put("LocalContactService",new LocalContactService());
        serviceMap.put("PermissionService",new PermissionService());
    }
}

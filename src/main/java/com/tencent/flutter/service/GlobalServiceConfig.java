/*
 * Keeps a static registry that maps service-name strings to IBaseService instances. init fills it
 * with seven services, so lookups by these keys return nothing until init has run.
 */
package com.tencent.flutter.service;

import com.tencent.flutter.service.account.AccountService;
import com.tencent.flutter.service.crashreport.CrashReportService;
import com.tencent.flutter.service.filemanage.FileManageService;
import com.tencent.flutter.service.news.MobileNewsService;
import com.tencent.flutter.service.report.ReportService;
import com.tencent.flutter.service.share.SocialShareService;
import com.tencent.flutter.service.shark.SharkService;

import java.util.HashMap;
import java.util.Map;

public class GlobalServiceConfig {

    /**
     * A plain HashMap shared by every caller, keyed by the exact strings used in init.
     */
    public static Map<String, IBaseService> serviceMap = new HashMap<>();

    /**
     * Each call creates new instances and replaces any existing entries stored under the same
     * seven keys.
     */
    public static void init(){
        serviceMap.put("SocialShareService", new SocialShareService());
        serviceMap.put("ReportService", new ReportService());
        serviceMap.put("CrashReportService", new CrashReportService());
        serviceMap.put("MobileNewsService",new MobileNewsService());
        serviceMap.put("SharkService", new SharkService());
        serviceMap.put("AccountService", new AccountService());
        serviceMap.put("FileManageService", new FileManageService());
    }

}

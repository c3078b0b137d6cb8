/*
 * Reads data on the device to judge whether the phone was set up recently. The getters return
 * either a millisecond timestamp or a count: the earliest first-install time of apps listed by
 * ApplicationManager, the number of those apps, and the earliest contact, call log and SMS times
 * from DAOs built by DaoFactory. defaultNewPhoneCheck applies fixed local thresholds to these
 * values, while NewPhoneCheckProtocol sends the same values to a server. When no data is found,
 * the timestamp getters return the current time, which reads as "just now". The three DAO getters
 * return 0 when the DAO or its list is null.
 */
package com.tencent.transfer.apps.newphone.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.sync.calllog.SYSCallLogDaoV2;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;
import com.tencent.transfer.services.dataprovider.media.dao.ApplicationManager;
import com.tencent.transfer.services.dataprovider.object.AppInfo;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新机判定工具类
 */
public class CheckNewPhoneUtil {

    private static final String TAG = CheckNewPhoneUtil.class.getSimpleName();

    /***
     * 新机时长判断常量（毫秒），安装时间判断以及数据写入时间判断都用到
     */
    private static final long TIME_48_HOUR = 172800L * 1000L;

    /**
     * Only static helpers; the private constructor stops instances being made.
     */
    private CheckNewPhoneUtil() {
    }

    /**
     * Returns true only when all five tests pass. Each test returns false as soon as it fails, so
     * later data sources are not read. Example: an app first installed 50 hours ago gives
     * 180,000,000 ms, which is at least TIME_48_HOUR, so the phone is judged not new and contacts
     * are never queried.
     */
    public static boolean defaultNewPhoneCheck(Context context) {
        long currentTime = System.currentTimeMillis();
        // 1. 系统内未预装应用安装时间（遍历取最长，或最旧）在48h内
        long nonBuildinSoftwareLatestInstallTime =
                getNonBuildinSoftwareLatestInstallTime(context);
        // A result of 0 (only filtered-out apps) fails this test, while the current time (no apps
        // at all) passes with a difference near 0.
        if (currentTime - nonBuildinSoftwareLatestInstallTime >= TIME_48_HOUR) {
            return false;
        }
        // 2. 系统内通讯录记录最早写入时间在48h内
        long firstContactWriteTime = getFirstTimeContactWriteTime(context);
        // A contact result of 0 (no DAO or no list) makes the difference the whole epoch time, so
        // this test fails.
        if (currentTime - firstContactWriteTime >= TIME_48_HOUR) {
            return false;
        }
        int nonBuildinSoftwareSum = getNonBuildinSoftwareSum(context);
        // 3. 系统内未预装应用数目 <= 3
        if (nonBuildinSoftwareSum > 3) {
            return false;
        }
        // 4. 通话记录最早写入时间在48h内
        long callLogWriteTime = getCallLogWriteTime(context);
        if (currentTime - callLogWriteTime >= TIME_48_HOUR) {
            return false;
        }
        // 5. 短信最早写入时间在48h内
        long smsWriteTime = getSmsWriteTime(context);
        if (currentTime - smsWriteTime >= TIME_48_HOUR) {
            return false;
        }
        return true;
    }

    /**
     * 获得非系统预装软件最早安装时间
     */
    public static long getNonBuildinSoftwareLatestInstallTime(Context context) {
        ApplicationManager applicationManager = new ApplicationManager(context);
        // Passed to getAllInstalledApp; this class only reads its size afterwards.
        List<AppInfo> filterInfoOut = new ArrayList<AppInfo>();
        List<AppInfo> allInstalledApp =
                applicationManager.getAllInstalledApp(false,
                        false, true, false, filterInfoOut);
        if (allInstalledApp != null && allInstalledApp.size() > 0) {
            return getFirstInstallLatestTimeOfAppList(allInstalledApp);
        } else if (filterInfoOut.size() > 0) {
            return 0;
        } else {
            return System.currentTimeMillis();
        }
    }

    /**
     * 获得联系人数据项最早写入时间
     */
    public static long getFirstTimeContactWriteTime(Context context) {
        // Stays 0 when the DAO or its time list is null. A non-empty list returns its smallest
        // non-null time, and an empty list or one holding only nulls returns the current time.
        long returnTime = 0;
        IDao mContactDao =
                DaoFactory.getDaoByType(1, context);
        if (mContactDao != null) {
            // The IDao for type 1 is cast to SYSContactDaoV2; any other implementation would throw
            // ClassCastException here.
            SYSContactDaoV2 sysContactDaoV2 = (SYSContactDaoV2) mContactDao;
            List<Long> allContactCreateTime = sysContactDaoV2.getAllContactCreateTime();
            if (allContactCreateTime != null) {
                if (allContactCreateTime.size() <= 0) {
                    return System.currentTimeMillis();
                } else {
                    // Long.MAX_VALUE is a sentinel: if it survives the loop, every entry was null.
                    // Example: [null, 1700, 1500] gives 1500.
                    long shortedTime = Long.MAX_VALUE;
                    for (Long time : allContactCreateTime) {
                        if (time != null) {
                            if (time < shortedTime) {
                                shortedTime = time;
                            }
                        }
                    }
                    Plog.i(TAG, "shortedTime = " + shortedTime);
                    if (shortedTime == Long.MAX_VALUE) {
                        return System.currentTimeMillis();
                    } else {
                        return shortedTime;
                    }
                }
            }
        }
        return returnTime;
    }

    /**
     * 获得非系统预装软件数量
     */
    public static int getNonBuildinSoftwareSum(Context context) {
        // Returns the installed list size if it is non-empty, else the size of filterInfoOut, else
        // 0. For example, an empty list with two filtered-out entries returns 2.
        int returnNum = 0;
        ApplicationManager applicationManager = new ApplicationManager(context);
        List<AppInfo> filterInfoOut = new ArrayList<AppInfo>();
        List<AppInfo> allInstalledApp =
                applicationManager.getAllInstalledApp(false,
                        false, true, false, filterInfoOut);
        if (allInstalledApp != null && allInstalledApp.size() > 0) {
            returnNum = allInstalledApp.size();
        } else {
            int failAppNum = filterInfoOut.size();
            Plog.i(TAG, "failAppNum = " + failAppNum);
            if (failAppNum > 0) {
                returnNum = failAppNum;
            }
        }
        return returnNum;
    }

    /**
     * 获得通话记录最早写入时间
     */
    public static long getCallLogWriteTime(Context context) {
        long returnTime = 0;
        IDao mCallLogDao =
                DaoFactory.getDaoByType(16,
                        context);
        if (mCallLogDao != null) {
            // Same pattern as the contact reader, with the DAO for type 16 cast to SYSCallLogDaoV2
            // and its millisecond times.
            SYSCallLogDaoV2 sysCallLogDao = (SYSCallLogDaoV2) mCallLogDao;
            List<Long> allTimeWithMs = sysCallLogDao.getAllTimeWithMs();
            if (allTimeWithMs != null) {
                if (allTimeWithMs.size() <= 0) {
                    return System.currentTimeMillis();
                } else {
                    long shortedTime = Long.MAX_VALUE;
                    for (Long time : allTimeWithMs) {
                        if (time != null) {
                            if (time < shortedTime) {
                                shortedTime = time;
                            }
                        }
                    }
                    Plog.i(TAG, "shortedTime = " + shortedTime);
                    if (shortedTime == Long.MAX_VALUE) {
                        return System.currentTimeMillis();
                    } else {
                        return shortedTime;
                    }
                }
            }
        }
        return returnTime;
    }

    /**
     * 获取短信最早写入时间
     */
    public static long getSmsWriteTime(Context context) {
        long returnTime = 0;
        IDao mSmsDao =
                DaoFactory.getDaoByType(4,
                        context);
        if (mSmsDao != null) {
            // The DAO for type 4 is cast to SYSSmsDaoV2. A null DAO or list gives 0, and an empty
            // or all-null list gives the current time.
            SYSSmsDaoV2 sysSmsDao = (SYSSmsDaoV2) mSmsDao;
            List<Long> allTimeWithMs = sysSmsDao.getAllTimeWithMs();
            if (allTimeWithMs != null) {
                if (allTimeWithMs.size() <= 0) {
                    return System.currentTimeMillis();
                } else {
                    long shortedTime = Long.MAX_VALUE;
                    for (Long time : allTimeWithMs) {
                        if (time != null) {
                            if (time < shortedTime) {
                                shortedTime = time;
                            }
                        }
                    }
                    Plog.i(TAG, "shortedTime = " + shortedTime);
                    if (shortedTime == Long.MAX_VALUE) {
                        return System.currentTimeMillis();
                    } else {
                        return shortedTime;
                    }
                }
            }
        }
        return returnTime;
    }

    /**
     * 获得应用列表中最早的首次安装时间
     */
    private static long getFirstInstallLatestTimeOfAppList(List<AppInfo> appList) {
        // Null entries are skipped, and an all-null list returns the current time.
        // getFirstInstallTime returns a primitive, so unlike the DAO readers the time itself needs
        // no null check.
        long shortedTime = Long.MAX_VALUE;
        for (AppInfo appInfo : appList) {
            if (appInfo != null) {
                long firstInstallTime = appInfo.getFirstInstallTime();
                if (firstInstallTime < shortedTime) {
                    shortedTime = firstInstallTime;
                }
            }
        }
        Plog.i(TAG, "shortedTime = " + shortedTime);
        if (shortedTime == Long.MAX_VALUE) {
            return System.currentTimeMillis();
        }
        return shortedTime;
    }
}

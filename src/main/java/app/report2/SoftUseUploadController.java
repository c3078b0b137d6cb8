/*
 * Gateway from usage counters to one StatReporter installed through setUploader; every upload path
 * checks that field and does nothing while it is null. Counters are sent either each time or at
 * most once per calendar day, where the time of the last send for each countID lives in
 * UploadPreferences under "SOFTUSEUPLOADPREFIX_" plus the id. Parameter lists are joined with "|"
 * before upload, and the remaining report methods pass their integers straight to differently
 * named StatReporter methods.
 */
package app.report2;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.sdk.softuseinfoupload.StatReporter;
import com.tencent.belnonor.sdk.softuseinfoupload.UploadPreferences;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;

/**
 * 软件箱使用情况上传控制器， 调用此类上传使用统计。
 */
public final class SoftUseUploadController {
    private static StatReporter softUseInfoUploader;

    public static void setUploader(StatReporter softUseInfoUploader) {
        SoftUseUploadController.softUseInfoUploader = softUseInfoUploader;
    }

    /**
     * Logs to Log.i even when no uploader is set, then takes the daily-limited path when
     * onlyOneDay is true.
     */
    public static void reportCount(int countID, boolean onlyOneDay) {
        Log.i("SoftUseUploadController", "统计点 普通上报 " + countID);
        if (onlyOneDay) {
            uploadOncePerDay(countID);
        } else {
            uploadCount(countID);
        }
    }

    @Deprecated
    public static void reportCountWithParam(
            int countID,
            String param1,
            boolean onlyOneDay) {
        if (onlyOneDay) {
            uploadOncePerDayWithParam(countID, param1);
        } else {
            uploadCountWithParam(countID, param1);
        }
    }

    public static void reportStringParams(
            int countID,
            boolean onlyOneDay,
            String... params) {
        // paramsStr feeds only the log line, using "_" separators, so ("a","b") logs as "_a_b"
        // while the upload itself sends "a|b" from joinParams. A null params array throws
        // NullPointerException in this loop.
        String paramsStr = "";
        for (String p : params) {
            paramsStr += "_" + p;
        }
        Log.i("SoftUseUploadController", "字符串上报 " + countID + "s:" + paramsStr);
        if (onlyOneDay) {
            uploadOncePerDayParams(countID, params);
        } else {
            uploadCountParams(countID, params);
        }
    }

    /**
     * The daily key holds only the countID, so this method and the two parameterized daily
     * variants share one slot per id: whichever sends first on a given day blocks the others for
     * that id until the next day.
     */
    private static void uploadOncePerDay(int countID) {
        if (null != softUseInfoUploader) {
            boolean canUpload = true;
            String key = "SOFTUSEUPLOADPREFIX_" + countID;
            // A missing key gives 0, the epoch, which never falls on the current day, so the first
            // call for an id always sends.
            long lastTime = UploadPreferences.getInstance().getLong(key, 0);

            try {
                Calendar time0 = Calendar.getInstance();
                time0.setTimeInMillis(lastTime);
                int dayOfYear = time0.get(Calendar.DAY_OF_YEAR);

                Calendar time1 = Calendar.getInstance();
                int dayOfYear1 = time1.get(Calendar.DAY_OF_YEAR);

                // Compares day of year and year in the default time zone, not a 24-hour gap: a
                // last send at 23:50 on day 100 and a call at 00:10 on day 101 differ, so the
                // event goes out.
                if (dayOfYear == dayOfYear1 && time0.get(Calendar.YEAR) == time1.get(Calendar.YEAR)) {
                    canUpload = false;
                }
            } catch (Throwable e) {
                // Here canUpload starts true, so if the calendar check throws the event is still
                // sent; the parameterized daily variants start false and skip the send instead.
                e.printStackTrace();
            }

            if (canUpload) {
                softUseInfoUploader.reportEvent(countID);
                // Stored only after reportEvent returns, so a throw from the uploader leaves the
                // previous send time in place.
                UploadPreferences.getInstance().putLong(key, System.currentTimeMillis());
            }
        }
    }

    private static void uploadOncePerDayWithParam(int countID, String param1) {
        if (null != softUseInfoUploader) {
            boolean canUpload = false;

            String key = "SOFTUSEUPLOADPREFIX_" + countID;
            long lastTime = UploadPreferences.getInstance().getLong(key, 0);

            try {
                Calendar time0 = Calendar.getInstance();
                time0.setTimeInMillis(lastTime);
                int dayOfYear = time0.get(Calendar.DAY_OF_YEAR);

                Calendar time1 = Calendar.getInstance();
                int dayOfYear1 = time1.get(Calendar.DAY_OF_YEAR);

                if (dayOfYear != dayOfYear1
                        || time0.get(Calendar.YEAR) != time1.get(Calendar.YEAR)) {
                    canUpload = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (canUpload) {
                softUseInfoUploader.reportNamedEvent(countID, param1);
                UploadPreferences.getInstance().putLong(key, System.currentTimeMillis());
            }
        }
    }

    private static void uploadOncePerDayParams(int countID, String... params) {
        if (null != softUseInfoUploader) {
            boolean canUpload = false;

            String key = "SOFTUSEUPLOADPREFIX_" + countID;
            long lastTime = UploadPreferences.getInstance().getLong(key, 0);

            try {
                Calendar time0 = Calendar.getInstance();
                time0.setTimeInMillis(lastTime);
                int dayOfYear = time0.get(Calendar.DAY_OF_YEAR);

                Calendar time1 = Calendar.getInstance();
                int dayOfYear1 = time1.get(Calendar.DAY_OF_YEAR);

                if (dayOfYear != dayOfYear1
                        || time0.get(Calendar.YEAR) != time1.get(Calendar.YEAR)) {
                    canUpload = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (canUpload) {
                softUseInfoUploader.reportNamedEvent(countID, joinParams(params));
                UploadPreferences.getInstance().putLong(key, System.currentTimeMillis());
            }
        }
    }

    private static void uploadCount(int countID) {
        FileLog.logInfo("SoftUseUploadController", "普通统计点 " + countID);
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEvent(countID);
        }
    }

    /**
     * This and the other integer forwarders below have near-identical signatures but call
     * different StatReporter methods, for example reportPair reaches reportEventWithCode while
     * reportIntPair reaches reportEventPair, so choose by the target method.
     */
    public static void reportPair(int oId, int cId) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventWithCode(oId, cId);
        }
    }

    public static void reportTriple(int oId, int cId, int ocId) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventTriple(oId, cId, ocId);
        }
    }

    /**
     * reportQuad reaches reportEventWithValues, whereas reportFourValues with the same parameters
     * reaches reportEventQuad.
     */
    public static void reportQuad(int oId, int cId, int ocId, int oocId) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventWithValues(oId, cId, ocId, oocId);
        }
    }

    private static void uploadCountWithParam(int countID, String param1) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportNamedEvent(countID, param1);
        }
    }

    private static void uploadCountParams(int countID, String... params) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportNamedEvent(
                    countID,
                    joinParams(params));
        }
    }

    public static void reportExtended(int oId, int cId, int ocId, int oocId, String name) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventWithText(oId, cId, ocId, oocId, name);
        }
    }

    public static void reportWithText(int oId, int cId, int ocId, String name) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportSceneEvent(oId, cId, ocId, name);
        }
    }

    public static void reportFourValues(int oId, int cId, int ocId, int oocId) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventQuad(oId, cId, ocId, oocId);
        }
    }

    /**
     * The codes array is handed over as is, with no null check or copy in this class.
     */
    public static void reportArray(int[] codes, int count1, int count2, int count3) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventList(codes, count1, count2, count3);
        }
    }

    public static void reportIntPair(int oId, int cId) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventPair(oId, cId);
        }
    }

    public static void reportIntTriple(int oId, int cId, int ocId) {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.reportEventWithCount(oId, cId, ocId);
        }
    }

    /**
     * Drops null and empty entries and joins the rest with "|": ("a", "", "b") builds "|a|b" and
     * returns "a|b". A null or zero-length array, or one holding only empty entries, gives an
     * empty string.
     */
    private static String joinParams(String... params) {
        if (params != null && params.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String param : params) {
                if (!TextUtils.isEmpty(param)) {
                    sb.append("|" + param);
                }
            }

            String strParams = sb.toString();
            FileLog.logInfo("SoftUseUploadController", "getFormatStringParams = " + strParams);
            // Every appended piece starts with "|", so a non-empty result always loses exactly its
            // first character here.
            return strParams.startsWith("|") ? strParams.substring(1) : strParams;
        }

        return "";
    }

    /**
     * Forwards to StatReporter.flush when an uploader is set; the daily send times in
     * UploadPreferences are left untouched.
     */
    public static void flushUploads() {
        if (null != softUseInfoUploader) {
            softUseInfoUploader.flush();
        }
    }
}

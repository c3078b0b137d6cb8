/*
 * Static helpers that open other apps from the main screen, such as gallery, video, contacts,
 * messaging, call log, browser, calendar and an in-app install screen. Each launcher tries a chain
 * of intents: explicit components for listed model strings or SDK ranges, then generic actions or
 * categories. A failed startActivity is caught and the next option is tried. Gallery and video
 * report an int code, the others a boolean. Smaller helpers pick a random value in 0..2, check
 * whether the software directory holds any entry, and build an image-view intent.
 */
package com.tencent.transfer.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.MediaStore;

import com.tencent.transfer.services.dataprovider.media.dao.FileUtil;
import com.tencent.transfer.services.download.SoftwareUtil;
import com.tencent.transfer.services.download.SoftwareUtil.INSTALL_TYPE;
import com.tencent.transfer.tool.Constant;
import com.tencent.transfer.ui.InstallSoftActivity;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.util.Random;

public class MainUIUtil {

    private static final String TAG = "MainUIUtil";

    /**
     * Returns 0, 1 or 2. Example: nextInt gives -7, negation makes 7, and 7 % 3 is 1. A zero draw
     * is redrawn once from a time-seeded Random.
     */
    public static int generateRandomInt3() {
        int randomInt = new Random().nextInt();
        if (randomInt == 0) {
            randomInt = new Random(System.currentTimeMillis() + 1).nextInt();
        }
        if (randomInt < 0) {
            randomInt = randomInt * (-1);
        }
        LogUtil.v(TAG, "generateRandomInt = " + randomInt);
        // Math.abs guards the one value negation cannot fix: Integer.MIN_VALUE stays negative, and
        // its remainder -2 becomes 2.
        return Math.abs(randomInt % 3);
    }

    /**
     * 判断软件目录下是否有文件
     */
    public static boolean whetherHasApk() {
        // Counts any entry in the directory, whatever its type. list() returns null when the path
        // cannot be read, which leaves the result false.
        boolean hasApk = false;
        File file = new File(Constant.SDCARD_SOFTWARE_DIR);
        if (file.exists() && file.isDirectory()) {
            if ((file.list() != null) && (file.list().length > 0)) {
                hasApk = true;
            }
        }
        return hasApk;
    }

    /**
     * 功能描述：<br>
     * 进入相册，结果如下<br>
     * 0 进入成功<br>
     * 1 sdcard不存在<br>
     * 2 进入失败<br>
     * 3 找不到可用的相册<br>
     */
    public static int jumpToPic(Context context) {
        // Stays 0 whenever any step launches something. It becomes 1 without external storage, 3
        // when the last fallback finds no activity, and 2 for any other failure there.
        int resultCode = 0;
        if (!(FileUtil.existSDCard())) {
            resultCode = 1;
        } else {
            boolean isBreak = false;
            String model = Build.MODEL;
            // For the three listed model strings a fixed gallery component is tried first. Success
            // sets isBreak, which skips every later step. Comparison ignores case but not spaces,
            // so each string must match Build.MODEL exactly apart from case.
            if (model.equalsIgnoreCase("HTC 802d")
                    || model.equalsIgnoreCase(" HTC X920e")
                    || model.equalsIgnoreCase("HTC X315e")) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainDropList");
                    context.startActivity(intent);
                    isBreak = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isBreak = false;
                } catch (Throwable e) {
                }
            } else if (model.equalsIgnoreCase("CoolPad8020+")
                    || model.equalsIgnoreCase("GT-I8150")) {
                // Second set of listed models, with a different fixed gallery component and the
                // same rule that success skips every later step.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.cooliris.media",
                            "com.cooliris.media.Gallery");
                    context.startActivity(intent);
                    isBreak = true;
                } catch (Throwable e) {
                    isBreak = false;
                }
            }
            try {
                if (!isBreak) {
                    // 乐phone不支持类型没有匹配项的extra搜索，不走这种方式
                    if (!model.equals("Lenovo A298t") && !model.equals("E860")) {
                        Intent intent = new Intent();
                        // Only this generic attempt adds FLAG_ACTIVITY_NEW_TASK. The explicit
                        // components above and the fallback below rely on the context being able
                        // to start activities itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_VIEW);
                        context.startActivity(intent);
                        isBreak = true;
                    }
                }

            } catch (ActivityNotFoundException ane) {
                isBreak = false;
            } catch (Exception e) {
                isBreak = false;
                e.printStackTrace();
            } catch (Throwable e) {
                isBreak = false;
                e.printStackTrace();
            }
            // Last resort: view the external images collection. ActivityNotFoundException means no
            // app handles it (code 3); any other failure gives code 2.
            if (!isBreak) {
                try {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
                } catch (ActivityNotFoundException ane) {
                    resultCode = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCode = 2;
                } catch (Throwable e) {
                    resultCode = 2;
                }
            }
        }
        return resultCode;
    }

    public static Intent getImageFileIntent(String param) {
        // Builds, without starting it, a view intent for the image file at the given path.
        // NEW_TASK lets the caller start it from a non-Activity context.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(param)), "image/*");
        return intent;
    }

    /**
     * 功能描述：<br>
     * 进入视频，结果如下<br>
     * 0 进入成功<br>
     * 1 sdcard不存在<br>
     * 2 进入失败或机型不支持<br>
     * 3 找不到可用的视频应用<br>
     */
    public static int jumpToVedio(Context context) {
        // Same code scheme as jumpToPic, except that 2 also covers the two excluded models.
        int resultCode = 0;
        if (!(FileUtil.existSDCard())) {
            resultCode = 1;
        } else {

            boolean isBreak = false;
            boolean result = false;
            String model = Build.MODEL;
            if (model.equals("Lenovo A298t") || model.equals("E860")/*
                                                                       * 乐phone不支持类型没有匹配项的extra搜索
                                                                       */) {
                // These models return 2 at once, before any launch attempt.
                return 2;
            }

            boolean isHtc = false;
            // The listed models try a fixed component. isHtc becomes true only when that launch
            // succeeds, and every failure sets it back to false.
            if (model.equalsIgnoreCase("HTC 802d")
                    || model.equalsIgnoreCase(" HTC X920e")
                    || model.equalsIgnoreCase("HTC X315e")) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.htc.album",
                            "com.htc.album.AlbumMain.ActivityMainDropList");
                    context.startActivity(intent);
                    result = true;
                    isBreak = true;
                    isHtc = true;
                } catch (ActivityNotFoundException ane) {
                    isHtc = false;
                } catch (Exception e) {
                    isHtc = false;
                    e.printStackTrace();
                } catch (Throwable e) {
                    isHtc = false;
                }
            } else {
                // Every other model first tries viewing the external video collection.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
                    result = true;
                    isBreak = true;
                } catch (ActivityNotFoundException ane) {
                    result = false;
                    isBreak = false;
                } catch (Exception e) {
                    isBreak = false;
                    result = false;
                    e.printStackTrace();
                } catch (Throwable e) {
                    isBreak = false;
                    result = false;
                }
            }
            // Reached only when the first attempt failed. A fixed music-app component is tried
            // next, and success sets result.
            if (!isBreak) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.music", "com.android.music.VideoBrowserActivity");
                    context.startActivity(intent);
                    result = true;
                } catch (ActivityNotFoundException ane) {
                    result = false;
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                } catch (Throwable e) {
                    result = false;
                }
            }

            if (result) {
                resultCode = 0;
            } else {
                // With every earlier attempt failed, one more fixed album component is tried.
                // Success gives 0, no matching activity gives 3, and any other failure gives 2.
                if (!isHtc) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.htc.album", "com.htc.album.AlbumTabSwitchActivity");
                        context.startActivity(intent);
                        resultCode = 0;
                    } catch (ActivityNotFoundException ane) {
                        resultCode = 3;
                    } catch (Exception e) {
                        resultCode = 2;
                        e.printStackTrace();
                    } catch (Throwable e) {
                        resultCode = 2;
                    }
                } else {
                    resultCode = 3;
                }
            }
        }
        return resultCode;
    }

    /**
     * 功能描述：<br>
     * 进入联系人<br>
     * true 进入成功<br>
     * false 进入失败<br>
     */
    public static boolean jumpToContact(Context context) {
        // A null context gives false without any attempt. Otherwise the generic view intent runs
        // first, and the explicit component is tried only when it fails.
        boolean result = false;

        if (context == null) {
            return result;
        }
        result = openContactAppByIntent(context);

        if (!result) {
            result = openSystemContactAppByClassName(context);
        }

        return result;
    }

    /**
     * 最普通的方式打开通讯录
     * @return
     */
    private static boolean openContactAppByIntent(Context context) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Uses the legacy Contacts.People content URI as the data of a plain view intent.
            intent.setData(Contacts.People.CONTENT_URI);
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * 按类名打开系统通讯录
     * @return
     */
    private static boolean openSystemContactAppByClassName(Context context) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            // Explicit component in the contacts package. Any exception, including a missing
            // activity, gives false.
            intent.setClassName("com.android.contacts", "com.android.contacts.activities.PeopleActivity");

            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 功能描述：<br>
     * 进入短信<br>
     * true 进入成功<br>
     * false 进入失败<br>
     */
    public static boolean jumpToSMS(Context context) {
        // Tries the messaging app category first, then the mms-sms MIME type. An Exception from
        // the first launch goes to the fallback, but a Throwable that is not an Exception gives
        // false with no fallback.
        boolean result = true;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
            context.startActivity(intent);

            result = true;
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("vnd.android-dir/mms-sms");
                context.startActivity(intent);

                result = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                result = false;
            } catch (Throwable e1) {
                result = false;
            }

        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * 功能描述：<br>
     * 进入通话记录<br>
     * true 进入成功<br>
     * false 进入失败<br>
     */
    public static boolean jumpToCallLog(Context context) {
        boolean result = false;
        Uri calls = CallLog.Calls.CONTENT_URI;
        try {
            // One view intent on the call-log URI; any failure gives false.
            context.startActivity(new Intent(Intent.ACTION_VIEW, calls));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * 功能描述：<br>
     * 进入浏览器<br>
     * true 进入成功<br>
     * false 进入失败<br>
     */
    public static boolean jumpToBookmark(Context context) {
        // The listed model returns false before any attempt.
        boolean result = false;

        // do not support E860
        if (Build.MODEL.equals("E860")) {
            return false;
        }

        // isChromeBrowser is set only when the first fixed component starts; it decides whether
        // the second fixed component is tried.
        boolean isChromeBrowser = false;
        // 优先跳转到超速浏览器
        try {
            // First choice: a fixed browser component. Failures are swallowed silently so the next
            // option can run.
            Intent cBrowserIntent = new Intent();
            cBrowserIntent.setClassName("com.android.transfer_browser",
                    "com.android.transfer_browser.BrowserActivity");
            context.startActivity(cBrowserIntent);
            result = true;
            isChromeBrowser = true;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        if (!isChromeBrowser) {
            // 其次跳转到chrome浏览器
            try {
                // Second fixed component, tried only when the first failed. Failures are again
                // swallowed.
                Intent chromeintent = new Intent();
                chromeintent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
                context.startActivity(chromeintent);
                result = true;
            } catch (Exception e) {

            } catch (Throwable e) {

            }
        }
        // Last option: any app registered under the browser category. Only this step prints its
        // failure.
        if (!result) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_BROWSER);
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } catch (Throwable e) {
                result = false;
            }
        }
        return result;
    }

    public static boolean jumpToCalendar(Context context) {
        boolean result = false;
        // First try: any app in the calendar category. Failures are swallowed so the explicit
        // components can be tried.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        if (!result) {
            // 若上面的无效，则按类名主动找出日历
            try {
                try {
                    Intent intent = new Intent();
                    // Chooses the component by SDK level: 8 to 14 and below 8 use one package, 15
                    // and up use the other package with the same activity class. Example: SDK 16
                    // fails the first test (over 14) and passes the second (at least 15).
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
                            && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // SDK 8 ~ 14
                        intent.setClassName("com.android.calendar",
                                "com.android.calendar.LaunchActivity");
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        // >= SDK15,用google日历
                        intent.setClassName("com.google.android.calendar",
                                "com.android.calendar.LaunchActivity");
                    } else {
                        intent.setClassName("com.android.calendar",
                                "com.android.calendar.LaunchActivity");
                    }
                    context.startActivity(intent);
                    result = true;
                } catch (Exception e) {

                }
            } catch (Throwable e) {

            }
        }
        // Last fallback is a further fixed calendar component. Only this stage prints its failure.
        if (!result) {
            // 上面若都是失败，则尝试HTC备选方案
            try {
                Intent intent = new Intent();
                intent.setClassName("com.htc.calendar", "com.htc.calendar.LaunchActivity");
                context.startActivity(intent);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } catch (Throwable e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Opens InstallSoftActivity, passing availableSDCardNum under INTENT_LOCAL_APP_NUM and the
     * package's install state as a code.
     */
    public static boolean jumpToSoftware(Context context, int availableSDCardNum) {
        boolean result = false;
        try {
            Intent intent = new Intent(context, InstallSoftActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("INTENT_LOCAL_APP_NUM", availableSDCardNum);
            LogUtil.i(TAG, "receive software btn click");
            // Install state maps to 1 for INSTALLED, 3 for NOT_INSTALL and 2 for NOT_EXIST. Any
            // other value keeps the default 1.
            INSTALL_TYPE type = SoftwareUtil.getSoftInstalledType("com.tencent.belnonor");
            int resultCode = 1;
            if (type == INSTALL_TYPE.INSTALLED) {
                // 已安装
                resultCode = 1;
            } else if (type == INSTALL_TYPE.NOT_INSTALL) {
                // 已下载未安装
                resultCode = 3;
            } else if (type == INSTALL_TYPE.NOT_EXIST) {
                // 从未下载过
                resultCode = 2;
            }
            bundle.putInt("belnonor_install_type", resultCode);
            intent.putExtras(bundle);
            // No FLAG_ACTIVITY_NEW_TASK is set, so a non-Activity context makes this throw. The
            // catch turns that into false.
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    public static boolean jumpToMusic(Context context) {
        // Returns false for every context and makes no launch attempt.
        return false;
    }

}

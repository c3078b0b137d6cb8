/*
 * Holds one report record for a recommended app: its display style, list position, the app and the
 * reported action. Callers fill it with setData and setAction, and buildReport then turns that
 * state, plus scene, topic title, device build and account data, into one semicolon-separated
 * line. copy duplicates the record around the same app object.
 */
package com.tencent.belnonor.apps.recommend.object;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;

import app.device.DeviceInfoFacade;
import account.AccountInfo2;
import app.util3.StringSanitizer;

import java.util.Locale;

/**
 * 推荐应用数据项以及起报送数据
 */
public class RcmReportItem
{

    public enum DisplayStyle
    {
        CARD(0), LIST(1), GRID(2);
        final int id;

        public int toInt()
        {
            return id;
        }

        DisplayStyle(int id)
        {
            this.id = id;
        }

        /**
         * Any input other than 0 or 1, such as 2 or 7, yields GRID.
         */
        public static DisplayStyle fromInt(int input)
        {
            switch (input)
            {
            case 0:
                return CARD;
            case 1:
                return LIST;
            case 2:
                return GRID;
            default:
                return GRID;
            }
        }
    }

    public enum ReportAction
    {
        PRESENT(30929), DOWNLOAD(30930), PRE_DOWNLOAD(30873), DOWN_SUCCESS(30931), DOWN_FAIL(
                30932), INSTALL(30933),CONTINUE(31199), LAUNCH(30934);

        final int featureId;

        public int toInt()
        {
            return featureId;
        }

        ReportAction(int id)
        {
            featureId = id;
        }
    }

    int position;
    DisplayStyle style;
    RcmAppInfo app;
    ReportAction action;

    public void setData(DisplayStyle style, int position, RcmAppInfo app)
    {
        this.style = style;
        this.position = position;
        this.app = app;
    }

    public void setAction(ReportAction action)
    {
        this.action = action;
    }

    /**
     * Needs scene, clsInfo, style and app to be set. Fields appear in the order scene, position,
     * package name, topic title, style id, build number, account type, account, then a literal 1,
     * each followed by ';'. Example: scene id 3, position 2, package "p", title "t" and style LIST
     * give "3;2;p;t;1;", then the build, account type, account and "1;". Locale.US keeps the
     * numbers in ASCII digits.
     */
    public String buildReport(ObterelEntryScene scene, TopicInfo clsInfo)
    {
        return String.format(Locale.US, "%d;%d;%s;%s;%d;%d;%d;%s;%d;", scene.toInt(),
                position, app.packageName, clsInfo.title, style.toInt(),
                DeviceInfoFacade.getBuildNo(), AccountInfo2.getInstance().getAccountType(),
                AccountInfo2.getInstance().getAccount(), 1);
    }

    public ReportAction getAction()
    {
        return action;
    }

    public RcmAppInfo getApp()
    {
        return app;
    }

    /**
     * 获取Apk文件名
     */
    public String getApkFileName()
    {
        // Joins package name, version name and ".apk" with no separator before sanitizing, so
        // "a.b" and "1.0" give "a.b1.0.apk"; a null version name becomes the text "null".
        if (app != null)
        {

            return StringSanitizer
                    .sanitizeName(app.packageName + app.versionName + ".apk");
        } else
        {
            return "";// 保证不返回null
        }
    }

    public int getPosition()
    {
        return position;
    }

    public DisplayStyle getStyle()
    {
        return style;
    }

    public RcmReportItem copy()
    {
        RcmReportItem another = new RcmReportItem();
        another.setData(style, position, app);
        another.setAction(action);
        return another;
    }

}

// One ad of the discovery ad module as the app shows it, with the fields the app's code sets or
// reads. Ads are not rebuilt: no ad is ever loaded; the app's own debug placeholders are the only
// ones made.
package com.tencent.qqpim.discovery;

public class AdDisplayModel {

    public int positionId;

    public int position;

    public String uniqueKey;

    public String uniqueId;

    public int templateId;

    public int templateType;

    public int adType;

    public int viewId;

    public int viewType;

    public String title;

    public String subtitle;

    public String subTitle;

    public String text;

    public String text1;

    public String text2;

    public String text3;

    public String text4;

    public String description;

    public String extraText;

    public String label;

    public String badge;

    public String buttonText;

    public String actionText;

    public int buttonClickMode;

    public boolean showButton;

    public boolean showLogo;

    public String imageUrl;

    public String imageMd5;

    public String iconUrl;

    public String videoUrl;

    public String videoMd5;

    public String jumpUrl;

    public String linkUrl;

    public String clickUrl;

    public String clickUrlFlag;

    public String actionData;

    public int actionType;

    public String extInfo;

    public boolean isAppAd;

    public String packageName;

    public String name;

    public String versionName;

    public boolean needDownload;

    public int priority;

    public boolean isValid;

    public long timestamp;

    public int expireSeconds;

    public int displaySeconds;

    public int showIntervalSec;

    public long lastShowTime;

    public boolean useNoEffectiveItem;

    public boolean isGdtAd;

    public int sdkType;

    public String sdkAppId;

    public String sdkPositionId;

    public int sdkExtra;

    public AdReportUtil.ReportData reportData;

    /** A one-line description for logs. */
    public String getSummary() {
        return "positionId=" + positionId + ", uniqueKey=" + uniqueKey + ", templateType=" + templateType
                + ", isGdtAd=" + isGdtAd + ", sdkType=" + sdkType + ", sdkAppId=" + sdkAppId
                + ", sdkPositionId=" + sdkPositionId + ", title=" + title;
    }
}

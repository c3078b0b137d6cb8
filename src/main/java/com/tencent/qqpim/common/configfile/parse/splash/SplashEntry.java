/*
 * Holds one splash entry built line by line from the config file, and reports which image URLs it
 * needs and whether it is live. setField parses one key=value line into the matching field.
 * isOutOfPeriod compares the current time with startTime and endTime. getUrls gathers the http,
 * https or www URLs used both by downloadAll and by the parser's cleanup. collectActiveUrls and
 * collectExpiredUrls let SplashConfigParser sort those URLs by endTime.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存一个splash条目相关信息
 */
public class SplashEntry extends SplashConfigBase {

    public final static String TAG = "d";

    private int weight;
    private long startTime;
    private long endTime;

    private long splashId;
    private String imageUrl;
    private String[] backgroundAnimations;

    private int duration;

    private String backgroundUrl;
    private int enterAnimation;
    private int jumpType;
    private String jumpUrl;
    private long delayTime;
    private String subject;
    private String description;
    private int sloganType;
    private int miniLogoShow;
    private String miniLogoUrl;
    private int isAdvertisement;

    private boolean isNeedShare;
    private String shareIconUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;

    public void setField(String str) {
        FileLog.logInfo(TAG, "setField field=" + str);
        if (StringUtil.isBlank(str)) {
            return;
        }
        //split(regex,limit)
        //regex -- 正则表达式分隔符
        //limit -- 分割的份数
        String[] keys = str.split("=", 2);
        // Splitting with limit 2 keeps any further = inside the value, so jumpUrl=a?x=1 yields the
        // value a?x=1.
        if (keys.length != 2) {
            return;
        }
        // Blank keys or values leave the field at its previous value.
        if (StringUtil.isBlank(keys[0]) || StringUtil.isBlank(keys[1])) {
            return;
        }
        // Keys are matched by prefix in this order, so the order matters: backgroundAnimation must
        // be tested before background, or animation lists would land in backgroundUrl. Numbers
        // that fail to parse become -1, and keys matching no branch are ignored.
        if (keys[0].startsWith("id")) {
            this.splashId = parseLongId(keys[1]);
        } else if (keys[0].startsWith("startTime")) {
            this.startTime = ConfigFileUtil.parseDateTimeToMillis(keys[1]);
        } else if (keys[0].startsWith("endTime")) {
            this.endTime = ConfigFileUtil.parseDateTimeToMillis(keys[1]);
        } else if (keys[0].startsWith("image")) {
            this.imageUrl = keys[1];
        } else if (keys[0].startsWith("backgroundAnimation")) {
            // Values are separated by |, which is escaped because split takes a regex.
            this.backgroundAnimations = keys[1].split("\\|");
        } else if (keys[0].startsWith("duration")) {
            this.duration = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("background")) {
            this.backgroundUrl = keys[1];
        } else if (keys[0].startsWith("enterAnimation")) {
            this.enterAnimation = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("jumpType")) {
            this.jumpType = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("jumpUrl")) {
            this.jumpUrl = keys[1];
        } else if (keys[0].startsWith("delayTime")) {
            // delayTime goes through the long parser, so a bad value also becomes -1.
            this.delayTime = parseLongId(keys[1]);
        } else if (keys[0].startsWith("subject")) {
            this.subject = keys[1];
        } else if (keys[0].startsWith("description")) {
            this.description = keys[1];
        } else if (keys[0].startsWith("sloganType")) {
            this.sloganType = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("weight")) {
            this.weight = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("miniLogoShow")) {
            this.miniLogoShow = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("miniLogoUrl")) {
            this.miniLogoUrl = keys[1];
        } else if (keys[0].startsWith("isAdvertisement")) {
            this.isAdvertisement = parseIntOrDefault(keys[1]);
        } else if (keys[0].startsWith("isNeedShare")) {
            this.isNeedShare = (parseIntOrDefault(keys[1]) == 1);
        } else if (keys[0].startsWith("shareIconUrl")) {
            this.shareIconUrl = keys[1];
        } else if (keys[0].startsWith("shareTitle")) {
            this.shareTitle = keys[1];
        } else if (keys[0].startsWith("shareDesc")) {
            this.shareDesc = keys[1];
        } else if (keys[0].startsWith("shareUrl")) {
            this.shareUrl = keys[1];
        }
    }

    private static long parseLongId(String idstr) {
        return parseLongOrDefault(idstr, 10);
    }

    /**
     * Returns -1 for blank or non-numeric input; the radix passed here is always 10.
     */
    private static long parseLongOrDefault(String idstr, int radix) {
        long id = -1;
        try {
            if (!StringUtil.isBlank(idstr)) {
                id = Long.parseLong(idstr, radix);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    private static int parseIntOrDefault(String first_run) {
        int id = -1;
        try {
            if (!StringUtil.isBlank(first_run)) {
                id = Integer.parseInt(first_run, 10);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    public boolean isOutOfPeriod() {
        long now = System.currentTimeMillis();
        // Fields never set stay 0, so an entry without endTime is always out of period, and one
        // without startTime has no lower bound.
        return now < startTime || now > endTime;
    }

    @Override
    protected List<String> getUrls() {
        List<String> urls = new ArrayList<String>();
        // The mini logo is collected unless miniLogoShow was parsed as -1; a missing miniLogoShow
        // line leaves 0, which still collects it.
        if (miniLogoShow != -1) {
            if (isHttpUrl(this.miniLogoUrl)) {
                urls.add(this.miniLogoUrl);
            }
        }
        if (isHttpUrl(imageUrl)) {
            urls.add(imageUrl);
        }
        if (isHttpUrl(backgroundUrl)) {
            urls.add(backgroundUrl);
        }
        if (backgroundAnimations != null && backgroundAnimations.length > 0) {
            for (String url : backgroundAnimations) {
                if (isHttpUrl(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }


    public int getWeight() {
        return weight;
    }

    void collectExpiredUrls(List<String> expiredUrls) {
        // Only entries already past endTime add URLs here; a not-yet-started entry adds none here
        // and none to the active list.
        if (System.currentTimeMillis() > endTime) {
            expiredUrls.addAll(getUrls());
        }
    }

    void collectActiveUrls(List<String> expiredUrls) {
        // Adds the URLs of entries not yet past endTime to the given list, which the parser treats
        // as URLs still in use.
        if (System.currentTimeMillis() <= endTime) {
            expiredUrls.addAll(getUrls());
        }
    }

    private boolean isHttpUrl(String url) {
        // Prefix matching is case-sensitive, unlike openWebPage, so a URL starting with HTTP: is
        // not collected.
        return !StringUtil.isBlank(url) && (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("www."));
    }

}

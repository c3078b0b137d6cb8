// Stand-in for com.xiaomi.mipush.sdk.ac_2 of the Xiaomi push SDK (not served by any registry; name
// as the app uses it): a push message, as the phone's push service broadcasts it (see s_2).
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class ac_2 {

    private String content;
    private int notifyId;
    private String description;
    private String title;
    private Map<String, String> extra;

    ac_2(String content, int notifyId, String description, String title, Map<String, String> extra) {
        this.content = content;
        this.notifyId = notifyId;
        this.description = description;
        this.title = title;
        this.extra = extra;
    }

    /** The content (pass-through payload). */
    public String c() {
        return content;
    }

    /** The notification id. */
    public int f() {
        return notifyId;
    }

    /** The description (notification text). */
    public String h() {
        return description;
    }

    /** The title. */
    public String i() {
        return title;
    }

    /** The extra key-values. */
    public Map<String, String> l() {
        return extra;
    }

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, content={" + content
                + "}, notifyId={" + notifyId + "}, extra={" + extra + "}";
    }
}

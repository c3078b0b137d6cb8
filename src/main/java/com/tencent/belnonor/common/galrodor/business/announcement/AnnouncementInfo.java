/*
 * Holds one announcement: a start and end time in seconds, the title, content and link text, and
 * the config entry attached later.
 */
package com.tencent.belnonor.common.galrodor.business.announcement;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class AnnouncementInfo {

    public long startTime = 0;

    public long endTime = 0;

    public String titleText = null;

    public String contentText = null;

    public String linkUrl = null;

    public GalroDorConfigEntry manageObject;
}

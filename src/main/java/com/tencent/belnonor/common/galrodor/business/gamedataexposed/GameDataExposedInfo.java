/*
 * Plain holder for one game-data exposure command: event type and ID, a time window in
 * milliseconds, an optional package and campaign, and its config entry.
 */
package com.tencent.belnonor.common.galrodor.business.gamedataexposed;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class GameDataExposedInfo {

    public String eventType;

    public String eventId;

    public long startTime;

    public long endTime;

    public String packageName;

    public String campaignId;

    public GalroDorConfigEntry galroDorObject;
}

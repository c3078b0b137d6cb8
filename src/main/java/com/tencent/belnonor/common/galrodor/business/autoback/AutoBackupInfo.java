/*
 * Holds an auto backup setting: on/off switches for SMS, call log and photos, a start hour, a
 * start minute, an interval, and the config entry.
 */
package com.tencent.belnonor.common.galrodor.business.autoback;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class AutoBackupInfo {

    public boolean smsEnabled;

    public boolean callLogEnabled;

    public boolean photoEnabled;

    public int startHour;

    public int startMinute;

    public int interval;

    public GalroDorConfigEntry manageObject;
}

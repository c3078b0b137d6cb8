/*
 * Carries the settings parsed from a log cloud command: both output flags default to true and the
 * numbers to zero, and dataPaths and netTypes stay null when their parameter is empty or yields no
 * list.
 */
package com.tencent.qqpim.galrodor.loginfo;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

public class LogInfo {

    public GalroDorConfigEntry baseResult;

    public boolean needLogcat = true;
    public boolean needLogFile = true;
    public short logLevel = 0;
    public int uploadType = 0;
    public List<String> dataPaths = null;
    public long startTime = 0;
    public long endTime = 0;
    public int sampleRate = 0;
    public List<Integer> netTypes = null;

}

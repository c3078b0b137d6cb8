/*
 * Holds a parsed on/off switch with its start and end times in milliseconds, plus the command
 * entry.
 */
package com.tencent.belnonor.common.galrodor.business.doctordetecttype;

/**
 * 云开关指令的实体类
 *
 */
public class DoctorDetectTypeInfo{
    public com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry cmdInfo;
    public boolean enabled = false;
    public long startTime;
    public long endTime;
}

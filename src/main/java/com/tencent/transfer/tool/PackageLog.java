/*
 * Writes a one-line summary of each packet through LogUtil and DebugLogUtil, but only when logging
 * is on and ReleaseUtil.IS_PRINT_PACKAGE is true. printPackage treats 2-byte packets as
 * heartbeats. Any other packet loses its first byte, and the rest is unpacked with
 * PackageUtil.unPack. The header's cmd and dataType codes are then turned into readable labels
 * through getCmdString and getDataTypeString. Nothing is stored between calls, so every call
 * stands alone.
 */
package com.tencent.transfer.tool;

import com.tencent.transfer.services.protocolsrv.PackageUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.common.util.DebugLogUtil;

/**
 * 打印收发包的信息，方便调试。只有在日志开关打开并且 ReleaseUtil.IS_PRINT_PACKAGE 为 true 时才起作用
 */
public class PackageLog {
    private static final String TAG = "PackageLog";

    public static final boolean IS_LOGCAT_ON = false;

    /**
     * prefix starts every line written, so the caller decides how each packet is labelled in the
     * log.
     */
    public static void printPackage(String prefix, byte[] packet) {
        // Returns early only when all three outputs are off: the logcat switch, the log file
        // switch and the debug log.
        if (!LogUtil.getLogcatSwitch() && !LogUtil.getLogFileSwitch()
                && !DebugLogUtil.isLogOn()) {
            // 如果不用打印包的log 就直接返回
            return;
        }

        // Even when logging is on, this release flag must also be true for anything to be printed.
        if (!ReleaseUtil.IS_PRINT_PACKAGE) {
            return;
        }

        // A null packet is ignored silently, with no log line.
        if (null == packet) {
            return;
        }

        // 如果是心跳包
        if (2 == packet.length) {
            // 请求的心跳是两个0 0
            if (packet[0] == 0 && packet[1] == 0) {
                // Each case writes the same message through both LogUtil and DebugLogUtil, so
                // heartbeats show up in both outputs.
                LogUtil.i(TAG, prefix + " data heartbeat req");
                DebugLogUtil.log(TAG, prefix + " data heartbeat req");
                // 响应的心跳是两个1 1
            } else if (packet[0] == 1 && packet[1] == 1) {
                LogUtil.i(TAG, prefix + " data heartbeat resp");
                DebugLogUtil.log(TAG, prefix + " data heartbeat resp");
            }
        } else {
            // The first byte is skipped and only the rest is unpacked; a 101-byte packet gives 100
            // bytes, which the log reports as data size = 100.
            byte[] data = new byte[packet.length - 1];
            System.arraycopy(packet, 1, data, 0, (packet.length - 1));
            QQShiftTransfer.Package transferPackage = PackageUtil.unPack(data);
            // When unpacking yields null, the log shows the full packet length, e.g. 101, not the
            // size of the unpacked part.
            if (null == transferPackage) {
                LogUtil.d(TAG, "Package is null. data len = "
                        + packet.length);
                DebugLogUtil.log(TAG, "Package is null. data len = "
                        + packet.length);
            } else {
                // Both outputs get the same text: direction prefix, cmd label, dataType label, the
                // header's seqNo and the unpacked byte count.
                LogUtil.i(TAG,
                        prefix
                                + " cmd = "
                                + getCmdString(transferPackage.header.cmd)
                                + " dataType = "
                                + getDataTypeString(transferPackage.header.dataType)
                                + " seqNo = "
                                + transferPackage.header.seqNo
                                + " data size = " + data.length);
                DebugLogUtil
                        .log(TAG,
                                prefix
                                        + " cmd = "
                                        + getCmdString(transferPackage.header.cmd)
                                        + " dataType = "
                                        + getDataTypeString(transferPackage.header.dataType)
                                        + " seqNo = "
                                        + transferPackage.header.seqNo
                                        + " data size = " + data.length);
            }
        }
    }

    /**
     * Maps a header cmd code to its label. The codes 1 to 15 are covered, along with the listed
     * ones from 1001 to 2001; any code not listed, such as 16 or 1010, gives transfer_error.
     */
    private static String getCmdString(int cmd) {
        switch (cmd) {
            case 1:
                return "_CS_SyncInit";
            case 2:
                return "_CS_ReConnect";
            case 3:
                return "_CS_SyncEnd";
            case 4:
                return "_CS_StreamData";
            case 5:
                return "_CS_GetReset";
            case 6:
                return "_CS_GetStuff";
            case 7:
                return "_CS_ResetStream";
            case 8:
                return "_CS_GetResetRet";
            case 9:
                return "_CS_GetStuffRet";
            case 10:
                return "_CS_StreamDataEnd";
            case 11:
                return "_CS_StreamDataEndRet";
            case 12:
                return "_CS_StreamDataList";
            case 13:
                return "_CS_SyncCancel";
            case 14:
                return "_CS_SyncAbnormal";
            case 15:
                return "_CS_SyncEndConfirm";
            case 1001:
                return "_SC_SyncInit";
            case 1002:
                return "_SC_ReConnect";
            case 1003:
                return "_SC_SyncEnd";
            case 1004:
                return "_SC_StreamData";
            case 1005:
                return "_SC_GetResetRet";
            case 1006:
                return "_SC_GetStuffRet";
            case 1007:
                return "_SC_ResetStream";
            case 1008:
                return "_SC_GetReset";
            case 1009:
                return "_SC_GetStuff";
            case 1011:
                return "_SC_ContactDataEnd";
            case 1012:
                return "_SC_StreamDataList";
            case 1013:
                return "_SC_SyncCancel";
            case 1014:
                return "_SC_SyncAbnormal";
            case 2001:
                return "_SC_ServerAbnormal";
            default:
                return "transfer_error";
        }
    }

    /**
     * Maps a header dataType code to its label, covering 1 to 15 and 1001 to 1015. Any other code,
     * e.g. 0 or 16, returns the text "null" rather than a null reference, so the log line still
     * prints.
     */
    private static String getDataTypeString(int dataType) {
        switch (dataType) {
            case 1:
                return "_DATA_CONTACT";
            case 2:
                return "_DATA_GROUP";
            case 3:
                return "_DATA_CALENDAR";
            case 4:
                return "_DATA_SMS";
            case 5:
                return "_DATA_BOOKMARK";
            case 6:
                return "_DATA_CALLLOG";
            case 7:
                return "_DATA_TRANS_STREAM_HEAD";
            case 8:
                return "_DATA_PICTURE_STREAM";
            case 9:
                return "_DATA_VIDEO_STREAM";
            case 10:
                return "_DATA_AUDIO_STREAM";
            case 11:
                return "_DATA_SOFTWARE_STREAM";
            case 12:
                return "_DATA_PICTURE_LIST";
            case 13:
                return "_DATA_VIDEO_LIST";
            case 14:
                return "_DATA_AUDIO_LIST";
            case 15:
                return "_DATA_SOFTWARE_LIST";
            case 1001:
                return "_DATA_CONTACT_OPERATE_RET";
            case 1002:
                return "_DATA_GROUP_OPERATE_RET";
            case 1003:
                return "_DATA_CALENDAR_OPERATE_RET";
            case 1004:
                return "_DATA_SMS_OPERATE_RET";
            case 1005:
                return "_DATA_BOOKMARK_OPERATE_RET";
            case 1006:
                return "_DATA_CALLLOG_OPERATE_RET";
            case 1007:
                return "_DATA_HEAD_OPERATE_RET";
            case 1008:
                return "_DATA_PICTURE_OPERATE_RET";
            case 1009:
                return "_DATA_VIDEO_OPERATE_RET";
            case 1010:
                return "_DATA_AUDIO_OPERATE_RET";
            case 1011:
                return "_DATA_SOFTWARE_OPERATE_RET";
            case 1012:
                return "_DATA_PICTURE_LIST_OPERATE_RET";
            case 1013:
                return "_DATA_VIDEO_LIST_OPERATE_RET";
            case 1014:
                return "_DATA_AUDIO_LIST_OPERATE_RET";
            case 1015:
                return "_DATA_SOFTWARE_LIST_OPERATE_RET";
            default:
                return "null";
        }
    }

}

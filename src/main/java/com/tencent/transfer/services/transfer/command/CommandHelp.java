/*
 * Sorts transfer command codes into groups, and maps each data command to its matching
 * operate-result command and back. The predicates isData, isDataOpret, isEntity and isMedia each
 * test membership in a fixed set by falling through a switch, and any code outside the set yields
 * false. isContactPhoto tests for the single head-stream code. data2Opret and opret2Data are
 * inverse tables over the same fifteen pairs. Both return CMD_TRANSITION_NONE for a code they
 * don't cover, so a caller can go from a data command to its reply and back to the original code.
 */
package com.tencent.transfer.services.transfer.command;

public class CommandHelp {

    /**
     * Accepts exactly the fifteen codes that data2Opret maps, so for every code accepted here
     * data2Opret returns something other than CMD_TRANSITION_NONE.
     */
    public static boolean isData(ITCommandDef.ETCommand cmd) {
        boolean ret = false;
        // Switching on a null cmd throws NullPointerException, which holds for every switch-based
        // method here. A code without a case leaves ret false.
        switch (cmd) {
            case CMD_DATA_CONTACT:
            case CMD_DATA_GROUP:
            case CMD_DATA_SMS:
            case CMD_DATA_CALLLOG:
            case CMD_DATA_BOOKMARK:
            case CMD_DATA_CALENDAR:
            case CMD_DATA_TRANS_STREAM_HEAD:
            case CMD_DATA_PICTURE_STREAM:
            case CMD_DATA_PICTURE_LIST:
            case CMD_DATA_VIDEO_STREAM:
            case CMD_DATA_VIDEO_LIST:
            case CMD_DATA_AUDIO_STREAM:
            case CMD_DATA_AUDIO_LIST:
            case CMD_DATA_SOFTWARE_STREAM:
            case CMD_DATA_SOFTWARE_LIST:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Accepts exactly the fifteen codes that opret2Data maps, including CMD_DATA_HEAD_OPERATE_RET,
     * which pairs with CMD_DATA_TRANS_STREAM_HEAD.
     */
    public static boolean isDataOpret(ITCommandDef.ETCommand cmd) {
        boolean ret = false;
        switch (cmd) {
            case CMD_DATA_CONTACT_OPERATE_RET:
            case CMD_DATA_GROUP_OPERATE_RET:
            case CMD_DATA_SMS_OPERATE_RET:
            case CMD_DATA_CALLLOG_OPERATE_RET:
            case CMD_DATA_BOOKMARK_OPERATE_RET:
            case CMD_DATA_CALENDAR_OPERATE_RET:
            case CMD_DATA_HEAD_OPERATE_RET:
            case CMD_DATA_PICTURE_OPERATE_RET:
            case CMD_DATA_PICTURE_LIST_OPERATE_RET:
            case CMD_DATA_VIDEO_OPERATE_RET:
            case CMD_DATA_VIDEO_LIST_OPERATE_RET:
            case CMD_DATA_AUDIO_OPERATE_RET:
            case CMD_DATA_AUDIO_LIST_OPERATE_RET:
            case CMD_DATA_SOFTWARE_OPERATE_RET:
            case CMD_DATA_SOFTWARE_LIST_OPERATE_RET:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * A five-code subset of isData. CMD_DATA_GROUP, the head stream and all stream and list codes
     * pass isData but return false here.
     */
    public static boolean isEntity(ITCommandDef.ETCommand cmd) {
        boolean ret = false;
        switch (cmd) {
            case CMD_DATA_CONTACT:
            case CMD_DATA_SMS:
            case CMD_DATA_CALLLOG:
            case CMD_DATA_BOOKMARK:
            case CMD_DATA_CALENDAR:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Uses == rather than a switch, so a null cmd returns false instead of throwing.
     */
    public static boolean isContactPhoto(ITCommandDef.ETCommand cmd) {
        return cmd == ITCommandDef.ETCommand.CMD_DATA_TRANS_STREAM_HEAD;
    }

    /**
     * Only the four *_STREAM codes count. List codes such as CMD_DATA_PICTURE_LIST are data but
     * neither media nor entity. The head stream is also excluded here and is tested by
     * isContactPhoto instead.
     */
    public static boolean isMedia(ITCommandDef.ETCommand cmd) {
        boolean ret = false;
        switch (cmd) {
            case CMD_DATA_PICTURE_STREAM:
            case CMD_DATA_VIDEO_STREAM:
            case CMD_DATA_AUDIO_STREAM:
            case CMD_DATA_SOFTWARE_STREAM:
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Example: CMD_DATA_PICTURE_STREAM gives CMD_DATA_PICTURE_OPERATE_RET, while
     * CMD_DATA_PICTURE_LIST gives CMD_DATA_PICTURE_LIST_OPERATE_RET. The stream and list variants
     * therefore get distinct replies.
     */
    public static ITCommandDef.ETCommand data2Opret(ITCommandDef.ETCommand cmd) {
        // This is the result for any uncovered input, including an operate-result code passed by
        // mistake.
        ITCommandDef.ETCommand ret = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        switch (cmd) {
            case CMD_DATA_CONTACT:
                ret = ITCommandDef.ETCommand.CMD_DATA_CONTACT_OPERATE_RET;
                break;
            case CMD_DATA_GROUP:
                ret = ITCommandDef.ETCommand.CMD_DATA_GROUP_OPERATE_RET;
                break;
            case CMD_DATA_SMS:
                ret = ITCommandDef.ETCommand.CMD_DATA_SMS_OPERATE_RET;
                break;
            case CMD_DATA_CALLLOG:
                ret = ITCommandDef.ETCommand.CMD_DATA_CALLLOG_OPERATE_RET;
                break;
            case CMD_DATA_BOOKMARK:
                ret = ITCommandDef.ETCommand.CMD_DATA_BOOKMARK_OPERATE_RET;
                break;
            case CMD_DATA_CALENDAR:
                ret = ITCommandDef.ETCommand.CMD_DATA_CALENDAR_OPERATE_RET;
                break;
            case CMD_DATA_TRANS_STREAM_HEAD:
                ret = ITCommandDef.ETCommand.CMD_DATA_HEAD_OPERATE_RET;
                break;
            case CMD_DATA_PICTURE_STREAM:
                ret = ITCommandDef.ETCommand.CMD_DATA_PICTURE_OPERATE_RET;
                break;
            case CMD_DATA_PICTURE_LIST:
                ret = ITCommandDef.ETCommand.CMD_DATA_PICTURE_LIST_OPERATE_RET;
                break;
            case CMD_DATA_VIDEO_STREAM:
                ret = ITCommandDef.ETCommand.CMD_DATA_VIDEO_OPERATE_RET;
                break;
            case CMD_DATA_VIDEO_LIST:
                ret = ITCommandDef.ETCommand.CMD_DATA_VIDEO_LIST_OPERATE_RET;
                break;
            case CMD_DATA_AUDIO_STREAM:
                ret = ITCommandDef.ETCommand.CMD_DATA_AUDIO_OPERATE_RET;
                break;
            case CMD_DATA_AUDIO_LIST:
                ret = ITCommandDef.ETCommand.CMD_DATA_AUDIO_LIST_OPERATE_RET;
                break;
            case CMD_DATA_SOFTWARE_STREAM:
                ret = ITCommandDef.ETCommand.CMD_DATA_SOFTWARE_OPERATE_RET;
                break;
            case CMD_DATA_SOFTWARE_LIST:
                ret = ITCommandDef.ETCommand.CMD_DATA_SOFTWARE_LIST_OPERATE_RET;
                break;
        }
        return ret;
    }

    /**
     * Inverse of data2Opret: for each c where isData(c) is true, opret2Data(data2Opret(c)) equals
     * c.
     */
    public static ITCommandDef.ETCommand opret2Data(ITCommandDef.ETCommand cmd) {
        // An input that is not an operate-result code, for example a data code, comes back as
        // CMD_TRANSITION_NONE.
        ITCommandDef.ETCommand ret = ITCommandDef.ETCommand.CMD_TRANSITION_NONE;
        switch (cmd) {
            case CMD_DATA_CONTACT_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_CONTACT;
                break;
            case CMD_DATA_GROUP_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_GROUP;
                break;
            case CMD_DATA_SMS_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_SMS;
                break;
            case CMD_DATA_CALLLOG_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_CALLLOG;
                break;
            case CMD_DATA_BOOKMARK_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_BOOKMARK;
                break;
            case CMD_DATA_CALENDAR_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_CALENDAR;
                break;
            case CMD_DATA_HEAD_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_TRANS_STREAM_HEAD;
                break;
            case CMD_DATA_PICTURE_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_PICTURE_STREAM;
                break;
            case CMD_DATA_PICTURE_LIST_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_PICTURE_LIST;
                break;
            case CMD_DATA_VIDEO_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_VIDEO_STREAM;
                break;
            case CMD_DATA_VIDEO_LIST_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_VIDEO_LIST;
                break;
            case CMD_DATA_AUDIO_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_AUDIO_STREAM;
                break;
            case CMD_DATA_AUDIO_LIST_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_AUDIO_LIST;
                break;
            case CMD_DATA_SOFTWARE_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_SOFTWARE_STREAM;
                break;
            case CMD_DATA_SOFTWARE_LIST_OPERATE_RET:
                ret = ITCommandDef.ETCommand.CMD_DATA_SOFTWARE_LIST;
                break;
        }
        return ret;
    }
}

/*
 * Translates between the ETCommand enum used inside the transfer code and the integer package type
 * carried in protocol packets, in both directions. ETCommand2ProtocolPackageType builds the
 * outgoing number and ProtocolPackageType2ETCommand recovers the command from a received number,
 * so the two switch tables must be edited together to stay in step. Both are stateless static
 * lookups. Unmapped input yields 0 going out and null coming in, and the resend sync-init commands
 * share their numbers with the plain forms.
 */
package com.tencent.transfer.services.transfer.sub;

import com.tencent.transfer.services.transfer.command.ITCommandDef.ETCommand;

/**
 * 包类型转换类
 */
public class PackageTypeConvert {

    /**
     * Looks the command up in a switch; Java throws NullPointerException when switching on a null
     * enum, so callers must pass a non-null command.
     */
    public static int ETCommand2ProtocolPackageType(ETCommand nCommand) {
        // Stays 0 for any command not listed, and no case assigns 0, so a result of 0 means the
        // command has no package type.
        int nRet = 0;
        switch (nCommand) {
        // Plain data and stream commands take consecutive numbers 1 through 15, which
        // ProtocolPackageType2ETCommand matches case by case.
        case CMD_DATA_CONTACT:
            nRet = 1;
            break;
        case CMD_DATA_GROUP:
            nRet = 2;
            break;
        case CMD_DATA_CALENDAR:
            nRet = 3;
            break;
        case CMD_DATA_SMS:
            nRet = 4;
            break;
        case CMD_DATA_BOOKMARK:
            nRet = 5;
            break;
        case CMD_DATA_CALLLOG:
            nRet = 6;
            break;
        case CMD_DATA_TRANS_STREAM_HEAD:
            nRet = 7;
            break;
        case CMD_DATA_PICTURE_STREAM:
            nRet = 8;
            break;
        case CMD_DATA_VIDEO_STREAM:
            nRet = 9;
            break;
        case CMD_DATA_AUDIO_STREAM:
            nRet = 10;
            break;
        case CMD_DATA_SOFTWARE_STREAM:
            nRet = 11;
            break;
        case CMD_DATA_PICTURE_LIST:
            nRet = 12;
            break;
        case CMD_DATA_VIDEO_LIST:
            nRet = 13;
            break;
        case CMD_DATA_AUDIO_LIST:
            nRet = 14;
            break;
        case CMD_DATA_SOFTWARE_LIST:
            nRet = 15;
            break;
        // The list operate results occupy 0x1b to 0x1e but are written out of numeric order here:
        // picture 0x1b, video 0x1c, audio 0x1d, software 0x1e.
        case CMD_DATA_SOFTWARE_LIST_OPERATE_RET:
            nRet = 0x1e;
            break;
        // 1b 27
        case CMD_DATA_PICTURE_LIST_OPERATE_RET:
            nRet = 0x1b;
            break;
        // 1d 29
        case CMD_DATA_AUDIO_LIST_OPERATE_RET:
            nRet = 0x1d;
            break;
        // 1c 28
        case CMD_DATA_VIDEO_LIST_OPERATE_RET:
            nRet = 0x1c;
            break;
        // Per-type operate results fill 0x10 to 0x1a, directly below the list operate results, in
        // the same order as data types 1 to 11.
        case CMD_DATA_CONTACT_OPERATE_RET:
            nRet = 0x10;
            break;
        case CMD_DATA_GROUP_OPERATE_RET:
            nRet = 0x11;
            break;
        case CMD_DATA_CALENDAR_OPERATE_RET:
            nRet = 0x12;
            break;
        case CMD_DATA_SMS_OPERATE_RET:
            nRet = 0x13;
            break;
        case CMD_DATA_BOOKMARK_OPERATE_RET:
            nRet = 0x14;
            break;
        case CMD_DATA_CALLLOG_OPERATE_RET:
            nRet = 0x15;
            break;
        case CMD_DATA_HEAD_OPERATE_RET:
            nRet = 0x16;
            break;
        case CMD_DATA_PICTURE_OPERATE_RET:
            nRet = 0x17;
            break;
        case CMD_DATA_VIDEO_OPERATE_RET:
            nRet = 0x18;
            break;
        case CMD_DATA_AUDIO_OPERATE_RET:
            nRet = 0x19;
            break;
        case CMD_DATA_SOFTWARE_OPERATE_RET:
            nRet = 0x1a;
            break;
        // Stream-end and session commands sit well above the data range: 0x65 and 0x66 for stream
        // end, 0x70 upward for CS commands and 0x76 upward for SC commands.
        case CMD_COMMAND_CSStreamDataEnd:
            nRet = 0x65;
            break;
        case CMD_COMMAND_SCStreamDataEnd:
            nRet = 0x66;
            break;
        // The resend variant shares 0x70 with the first send, so the receiver cannot tell them
        // apart; decoding 0x70 always gives CMD_COMMAND_CSSyncInit.
        case CMD_COMMAND_CSSyncInit:
        case CMD_COMMAND_RESEND_CSSyncInit:
            nRet = 0x70;
            break;
        case CMD_COMMAND_CSSyncEnd:
            nRet = 0x71;
            break;
        case CMD_COMMAND_CSSyncCancel:
            nRet = 0x72;
            break;
        case CMD_COMMAND_CSRECONNECT:
            nRet = 0x73;
            break;
        case CMD_COMMAND_CSGetStuff:
            nRet = 0x74;
            break;
        // Likewise 0x76 decodes back to CMD_COMMAND_SCSyncInit whether the plain or the resend
        // variant was encoded.
        case CMD_COMMAND_SCSyncInit:
        case CMD_COMMAND_RESEND_SCSyncInit:
            nRet = 0x76;
            break;
        case CMD_COMMAND_SCSyncEnd:
            // Written in decimal; 120 equals 0x78, between SCSyncInit at 0x76 and SCSyncCancel at
            // 0x79.
            nRet = 120;
            break;
        case CMD_COMMAND_SCSyncCancel:
            nRet = 0x79;
            break;
        case CMD_COMMAND_SCRECONNECT:
            nRet = 0x7a;
            break;
        case CMD_COMMAND_SCGetStuff:
            nRet = 0x7b;
            break;
        // Any enum constant without a case here falls through with nRet still 0.
        default:
            break;
        }
        return nRet;
    }

    /**
     * Inverse lookup for a received package type; the value must exactly equal one of the codes
     * emitted by ETCommand2ProtocolPackageType to be recognised.
     */
    public static ETCommand ProtocolPackageType2ETCommand(int nPackType) {
        // Stays null when no case matches, for example 0, 0x75, 0x77 or anything above 0x7b, so
        // callers must check for null before using the result.
        ETCommand nRet = null;
        switch (nPackType) {
        case 1:
            nRet = ETCommand.CMD_DATA_CONTACT;
            break;
        case 2:
            nRet = ETCommand.CMD_DATA_GROUP;
            break;
        case 3:
            nRet = ETCommand.CMD_DATA_CALENDAR;
            break;
        case 4:
            nRet = ETCommand.CMD_DATA_SMS;
            break;
        case 5:
            nRet = ETCommand.CMD_DATA_BOOKMARK;
            break;
        case 6:
            nRet = ETCommand.CMD_DATA_CALLLOG;
            break;
        case 7:
            nRet = ETCommand.CMD_DATA_TRANS_STREAM_HEAD;
            break;
        case 8:
            nRet = ETCommand.CMD_DATA_PICTURE_STREAM;
            break;
        case 9:
            nRet = ETCommand.CMD_DATA_VIDEO_STREAM;
            break;
        case 10:
            nRet = ETCommand.CMD_DATA_AUDIO_STREAM;
            break;
        case 11:
            nRet = ETCommand.CMD_DATA_SOFTWARE_STREAM;
            break;
        case 12:
            nRet = ETCommand.CMD_DATA_PICTURE_LIST;
            break;
        case 13:
            nRet = ETCommand.CMD_DATA_VIDEO_LIST;
            break;
        case 14:
            nRet = ETCommand.CMD_DATA_AUDIO_LIST;
            break;
        case 15:
            nRet = ETCommand.CMD_DATA_SOFTWARE_LIST;
            break;
        // From here the cases mix hex and decimal; 0x10 and 17 to 26 are the operate-result codes
        // 0x10 to 0x1a.
        case 0x10:
            nRet = ETCommand.CMD_DATA_CONTACT_OPERATE_RET;
            break;
        case 17:
            nRet = ETCommand.CMD_DATA_GROUP_OPERATE_RET;
            break;
        case 18:
            nRet = ETCommand.CMD_DATA_CALENDAR_OPERATE_RET;
            break;
        case 19:
            nRet = ETCommand.CMD_DATA_SMS_OPERATE_RET;
            break;
        case 20:
            nRet = ETCommand.CMD_DATA_BOOKMARK_OPERATE_RET;
            break;
        case 21:
            nRet = ETCommand.CMD_DATA_CALLLOG_OPERATE_RET;
            break;
        case 22:
            nRet = ETCommand.CMD_DATA_HEAD_OPERATE_RET;
            break;
        case 23:
            nRet = ETCommand.CMD_DATA_PICTURE_OPERATE_RET;
            break;
        case 24:
            nRet = ETCommand.CMD_DATA_VIDEO_OPERATE_RET;
            break;
        case 25:
            nRet = ETCommand.CMD_DATA_AUDIO_OPERATE_RET;
            break;
        case 26:
            nRet = ETCommand.CMD_DATA_SOFTWARE_OPERATE_RET;
            break;
        // 27 to 30 are 0x1b to 0x1e, the list operate results, here listed in numeric order.
        case 27:
            nRet = ETCommand.CMD_DATA_PICTURE_LIST_OPERATE_RET;
            break;
        case 28:
            nRet = ETCommand.CMD_DATA_VIDEO_LIST_OPERATE_RET;
            break;
        case 29:
            nRet = ETCommand.CMD_DATA_AUDIO_LIST_OPERATE_RET;
            break;
        case 30:
            nRet = ETCommand.CMD_DATA_SOFTWARE_LIST_OPERATE_RET;
            break;
        // 101 and 102 are the values written as 0x65 and 0x66 when encoding stream end.
        case 101:
            nRet = ETCommand.CMD_COMMAND_CSStreamDataEnd;
            break;
        case 102:
            nRet = ETCommand.CMD_COMMAND_SCStreamDataEnd;
            break;
        case 0x70:
            nRet = ETCommand.CMD_COMMAND_CSSyncInit;
            break;
        case 0x71:
            nRet = ETCommand.CMD_COMMAND_CSSyncEnd;
            break;
        case 0x72:
            nRet = ETCommand.CMD_COMMAND_CSSyncCancel;
            break;
        case 0x73:
            nRet = ETCommand.CMD_COMMAND_CSRECONNECT;
            break;
        case 0x74:
            nRet = ETCommand.CMD_COMMAND_CSGetStuff;
            break;
        case 0x76:
            nRet = ETCommand.CMD_COMMAND_SCSyncInit;
            break;
        case 120:
            nRet = ETCommand.CMD_COMMAND_SCSyncEnd;
            break;
        case 0x79:
            nRet = ETCommand.CMD_COMMAND_SCSyncCancel;
            break;
        case 0x7a:
            nRet = ETCommand.CMD_COMMAND_SCRECONNECT;
            break;
        case 0x7b:
            nRet = ETCommand.CMD_COMMAND_SCGetStuff;
            break;
        }
        // Example: 0x7a yields CMD_COMMAND_SCRECONNECT, and encoding that again gives 0x7a; round
        // trips hold for every mapped command except the two resend sync-init ones.
        return nRet;
    }
}

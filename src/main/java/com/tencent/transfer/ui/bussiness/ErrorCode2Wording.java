/*
 * Turns a return code into a message by looking up a string resource by name. Codes 10000, 10001
 * and 10002 give the network timeout, socket-closed and unreachable texts, and 19000 gives the
 * engine exception text.
 */
package com.tencent.transfer.ui.bussiness;

import android.content.Context;

import com.tencent.transfer.tool.ResourceIdUtils;

public class ErrorCode2Wording {
    
    public static String errorCode2Wording(Context context, int retCode) {
        String msgString = "";
        switch(retCode) {
            case 4:
                msgString = context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_error"));
                break;
            case 19000:
                msgString = context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_engin_exception"));
                break;
            case 10000:
                msgString = context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_net_error_timeout"));
                break;
            case 10001:
                msgString = context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_net_error_socket_close"));
                break;
            case 10002:
                msgString = context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_net_error_socket_unreachable"));
                break;
            // Code 0, negative codes and any other unknown code fall back to the same generic
            // transfer_error text as code 4.
            default:
                msgString = context.getString(ResourceIdUtils.getStringResIDByName(context, "transfer_error"));
        }
        return msgString;
    }

}

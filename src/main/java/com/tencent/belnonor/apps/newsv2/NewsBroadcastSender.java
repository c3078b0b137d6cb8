/*
 * Sends broadcast Intents through AppContext.context that tell receivers about changes to a news
 * item identified by its URL: a vote choice, approve state, vote request, vote response and
 * comment count. Each method builds a fresh Intent with an action string, a URL extra and one
 * value extra. These action strings and extra keys are the contract that receivers must match.
 */
package com.tencent.belnonor.apps.newsv2;

import android.content.Intent;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

public class NewsBroadcastSender {

    public final static String TAG = "a";

    /**
     * INDEX carries the chosen option; sendVoteReq reuses the same key under a different action.
     */
    public static void sendUpdateVoteInfo(String url, int choose){
        Intent intent = new Intent();
        intent.setAction("UPDATE_VOTE_INFO");
        intent.putExtra("URL", url);
        intent.putExtra("INDEX", choose);
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * APPROVE is a boolean extra, so a receiver must read it with getBooleanExtra.
     */
    public static void sendUpdateApprove(String url, boolean isApprove){
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_APPROVE");
        intent.putExtra("URL", url);
        intent.putExtra("APPROVE", isApprove);
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * Only the vote request and the vote response are written to FileLog; the other broadcasts are
     * not logged.
     */
    public static void sendVoteReq(String url, int choose){
        FileLog.logInfo(TAG,"sendVoteReq "+url+" "+choose);
        Intent intent = new Intent();
        intent.setAction("ACTION_SEND_VOTE_REQ");
        intent.putExtra("URL", url);
        intent.putExtra("INDEX", choose);
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * The result code is sent under VOTE_RET_CODE with the item's URL, so a receiver can tell
     * which item the response belongs to.
     */
    public static void sendVoteResp(String url, int code){
        FileLog.logInfo(TAG,"sendVoteResp "+code);
        Intent intent = new Intent();
        intent.setAction("ACTION_SEND_VOTE_RESP");
        intent.putExtra("URL", url);
        intent.putExtra("VOTE_RET_CODE", code);
        AppContext.context.sendBroadcast(intent);
    }

    /**
     * NUM carries the comment count for the item at URL.
     */
    public static void sendUpdateComment(String url, int number){
        Intent intent = new Intent();
        intent.setAction("ACTION_UPDATE_COMMENT");
        intent.putExtra("URL", url);
        intent.putExtra("NUM", number);
        AppContext.context.sendBroadcast(intent);
    }


}

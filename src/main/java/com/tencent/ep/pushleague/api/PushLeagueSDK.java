/*
 * Public facade for the push-league feature. init stores the application context and channel id in
 * static holders and then resets the PushLeagueManager2 singleton; the other calls delegate to
 * that singleton. init sets the context before the channel id, and only then resets the manager.
 */
package com.tencent.ep.pushleague.api;

import app.push.league.PushLeagueManager2;
import app.push.league.PushLeagueReporter;

import android.content.Context;

import com.qq.taf.jce.PrileLia;

import shark.PushHandler;

import bratetec.AppContextHolder;

public class PushLeagueSDK {

    public static void init(Context context, int channelId) {
        //init context
        AppContextHolder.context = context;
        //init channel id
        PushLeagueReporter.channelId = channelId;
        //reset PushLeagueManager
        PushLeagueManager2.getInstance().reset();
    }

    /**
     * Forwards all arguments unchanged and returns whatever PushHandler the manager returns.
     */
    public static PushHandler registerCoroSharkPush(int cmd,
                                                    PrileLia resp,
                                                    int ePushId,
                                                    PushHandler pushListener,
                                                    boolean pushReportError2) {
        //register shark push
        return PushLeagueManager2.getInstance().registerSharkPush2(cmd,
                resp,
                ePushId,
                pushListener,
                pushReportError2);
    }

    public static void setPushStatisticListener(IPushStatisticListener listener) {
        PushLeagueManager2.getInstance().setStatisticListener(listener);
    }

    /**
     * Returns the handler that the manager removes for this cmd and ePushId pair.
     */
    public static PushHandler unregisterCoroSharkPush(int cmd,
                                                      int ePushId) {
        return PushLeagueManager2.getInstance().removeRegistration(cmd, ePushId);
    }

}

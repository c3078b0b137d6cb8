/*
 * Sends device details and push reports to the server through the SharkService2 from
 * PushLeagueManager. registerDeviceInfoPush passes a handler with command 13401, and each
 * RegisterRequest the handler receives starts retryDeviceInfoSend. That method waits in 3-second
 * steps for a session id and then sends a DeviceInfo under command 3400. sendReportInfo turns
 * pushed items and their statuses into one PushReportListData under command 3402; when a report
 * for sk data fails, it stores the ids through PushLeagueIdDao. The static retryCount and
 * channelId are shared by every call.
 */
package app.push.league;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;

import bratetec.AppContextHolder;
import com.tencent.wscl.wslib.platform.Logger;
import shark.PushHandler;
import shark.SharkCallback;
import shark.Triple;

import java.util.ArrayList;

public class PushLeagueReporter
{
        /**
         * Counts down across all retryDeviceInfoSend calls and is never reset, so only the first
         * three postponements in the process wait for a session id.
         */
        private static int retryCount = 3;
        /**
         * Read when sendDeviceInfo builds the DeviceInfo, so it must be set before the send
         * happens; it stays 0 when never set.
         */
        public static int channelId = 0;

        /**
         * 注册设备属性信息Push
         */
        public static void registerDeviceInfoPush()
        {
                // The RegisterRequest passed here is fresh, with its token left as an empty
                // string.
                PushLeagueManager.getInstance().getSharkService().sendRequestWithCallback(13401, new RegisterRequest(),
                        0, new PushHandler()
                {
                        @Override
                        public Triple<Long,Integer,PrileLia> handle(final int seqNo, final long uid, final int cmdId,
                                        final PrileLia response)
                        {
                                Logger.i("PushLeagueReportUtil", "registerDeviceInfoPush onRecvPush seqNo="+seqNo+"|pushId="+uid+"|cmdId="+cmdId);
                                // Anything that is not a RegisterRequest, including null, is
                                // ignored.
                                boolean validPush = response != null && response instanceof RegisterRequest;
                                if (!validPush)
                                {
                                        return null;
                                }

                                retryDeviceInfoSend();
                                Logger.i("PushLeagueReportUtil", "registerDeviceInfoPush onRecvPush success");
                                return null;
                        }
                });
        }

        public static void retryDeviceInfoSend()
        {
                try
                {
                        // Decrementing first means a count of 3 allows three 3-second waits: the
                        // first three calls see 2, 1 and 0 and may postpone. The fourth sees -1
                        // and sends without checking for a session id.
                        retryCount--;
                        if (retryCount < 0)
                        {
                                sendDeviceInfo();
                                return;
                        }

                        // A non-empty session id is taken as the sign that the request can go out
                        // now.
                        final String connId = PushLeagueManager.getInstance().getSharkService().getSessionId();
                        if (!TextUtils.isEmpty(connId))
                        {
                                sendDeviceInfo();
                        }
                        else
                        {
                                // The retry runs on the calling thread's Looper after 3000 ms and
                                // re-enters this method, spending another unit of retryCount.
                                Handler handler = new Handler(Looper.myLooper());
                                handler.postDelayed(new Runnable()
                                {

                                        @Override
                                        public void run()
                                        {
                                                retryDeviceInfoSend();
                                        }
                                }, 3000);
                        }
                }
                catch (Throwable tr)
                {
                }
        }

        /**
         * 发送设备信息
         */
        private static void sendDeviceInfo()
        {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.packageName = AppContextHolder.context.getPackageName();
                deviceInfo.channelId = channelId;
                deviceInfo.deviceType = 2;
                // The reply is decoded into a DeviceInfoResponse; the callback only logs, so a
                // failed send is not retried.
                PushLeagueManager.getInstance().getSharkService().sendRequest(3400, deviceInfo,
                        new DeviceInfoResponse(), 0, new SharkCallback()
                        {
                                @Override
                                public void onFinish(int seqNo, int cmd, int retCode, int dataRetCode,
                                                PrileLia response)
                                {
                                        Logger.i("PushLeagueReportUtil", "sendDeviceInfo onFinish retCode="+retCode+"|dataRetCode="+dataRetCode);
                                        if (retCode == 0)
                                        {
                                                boolean validRsp = response != null && response instanceof DeviceInfoResponse;
                                                if (validRsp)
                                                {
                                                        DeviceInfoResponse rsp = (DeviceInfoResponse)response;
                                                        Logger.i("PushLeagueReportUtil", "sendDeviceInfo onFinish ret="+rsp.retCode);

                                                }
                                        }
                                }
                        });
        }

        /**
         * 上报
         */
        public static void sendReportInfo(ArrayList<PushLeagueItem> items, String type , ArrayList<Integer> status , boolean isSk)
        {
                // Items and statuses are paired by index, so null or empty lists or lists of
                // unequal size drop the whole report.
                if (items == null || items.isEmpty() || status == null || status.isEmpty() || items.size() != status.size())
                {
                        Logger.i("PushLeagueReportUtil",(isSk ? "有效" : "无效") + "数据 ,sendReportInfo invalid params");
                        return;
                }
                PushReportListData pushReportListData = new PushReportListData();
                pushReportListData.items = new ArrayList<PushReportItem>();
                ArrayList<Long> pushIds = new ArrayList<Long>();
                for (int i = 0; i < items.size(); i++)
                {
                        final PushLeagueItem pushInfo = items.get(i);
                        final Integer pushStatus = status.get(i);
                        if (pushInfo == null || pushStatus == null)
                        {
                                // A null item or status skips that index alone, and its id is not
                                // saved if the report fails.
                                continue;
                        }
                        // Collected for PushLeagueIdDao in case the report fails.
                        pushIds.add(pushInfo.pushId);
                        PushReportItem pushReportItem = new PushReportItem();
                        pushReportItem.leagueId = pushInfo.leagueId;
                        pushReportItem.pushId = pushInfo.pushId;
                        // reportType is always 2 for reports built here.
                        pushReportItem.reportType = 2;
                        pushReportItem.tag = type;
                        pushReportItem.status = pushStatus;
                        // Time in milliseconds since the epoch, taken per item.
                        pushReportItem.reportTime = System.currentTimeMillis();
                        Logger.i("PushLeagueReportUtil", "即将上报，sendReportInfo push pushId = " + pushReportItem.pushId + "，status = " + pushStatus + ", time=" + pushReportItem.reportTime);
                        pushReportItem.extra = pushInfo.extra;
                        pushReportListData.items.add(pushReportItem);
                }
                Logger.i("PushLeagueReportUtil", "开始上报 sendReportInfo");
                // Sent even when every pair was skipped, in which case the list is empty.
                PushLeagueManager.getInstance().getSharkService().sendRequest(3402, pushReportListData,
                        new ReportResponse(), 0, new SharkCallback()
                        {
                                @Override
                                public void onFinish(int seqNo, int cmd, int retCode, int dataRetCode,
                                                PrileLia response)
                                {
                                        Logger.i("PushLeagueReportUtil","sendReportInfo onFinish retCode="+retCode + "|dataRetCode="+dataRetCode);
                                        boolean validResponse = response != null && response instanceof ReportResponse;
                                        // Success needs both a transport retCode of 0 and a
                                        // ReportResponse whose own retCode is 0; any other outcome
                                        // falls through.
                                        if (retCode == 0 && validResponse)
                                        {
                                                ReportResponse rsp = (ReportResponse)response;
                                                if (rsp.retCode == 0)
                                                {
                                                        Logger.i("PushLeagueReportUtil", "上报成功，sendReportInfo onFinish ret= 0");
                                                        return;
                                                }
                                        }
                                        // Only sk reports keep failed ids, stamped with the
                                        // current time in the sk store; ids from non-sk reports
                                        // are dropped.
                                        if (isSk)
                                        {
                                                PushLeagueIdDao.saveSkIds(AppContextHolder.context,pushIds);
                                        }
                                }
                        });
        }
}

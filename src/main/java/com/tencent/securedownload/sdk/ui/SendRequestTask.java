/*
 * Sends one ReportRequest on whichever thread runs it. ShortCutGroupActivity starts a new thread
 * for each request, and any exception from send is caught and dropped.
 */
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ReportRequest;

public class SendRequestTask implements Runnable
{
    private final ShortCutGroupActivity activity;
    private final ReportRequest request;

    public SendRequestTask(ShortCutGroupActivity activity, ReportRequest request)
    {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run()
    {
       try
      {
        request.send();
      }
      catch (Exception e)
      {
      }
    }
}

/*
 * Sends HTTP GET requests to report URLs on a newly started thread. The URLs come either from each
 * ActivityItem's reportUrls or from a plain list that shares one phase value. Both entry points
 * return at once, and the thread calls httpGetReport for each URL in turn, so a slow URL delays
 * the ones after it. httpGetReport only logs the status code and, on a 200 reply, the body; it
 * returns nothing and does not retry.
 */
package ads;

import com.tencent.qqpim.discovery.internal.model.ActivityItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 额外上报：在后台线程中请求上报地址
 */
public class ExtraReporter {
  /**
   * Returns without starting a thread when the list is null or empty. Items without reportUrls or
   * urls are skipped, and each URL is reported with its own item's phase.
   */
  public static void reportItems(final ArrayList<ActivityItem> items) {
    if (items == null || items.size() == 0) {
      return;
    }
    new Thread() {
      @Override
      public void run() {
        for (ActivityItem item : items) {
          if (item.item.reportUrls != null && item.item.reportUrls.urls != null) {
            for (String urlStr : item.item.reportUrls.urls) {
              httpGetReport(urlStr, item.item.phase);
            }
          }
        }
      }
    }.start();
  }

  /**
   * Same as reportItems, except every URL shares the one given phase.
   */
  public static void reportUrls(final ArrayList<String> urls, final int phase) {
    if (urls == null || urls.size() == 0) {
      return;
    }
    new Thread() {
      @Override
      public void run() {
        for (String urlStr : urls) {
          httpGetReport(urlStr, phase);
        }
      }
    }.start();
  }

  /**
   * 上报
   * @param urlstr url地址
   * @param phase 上报阶段
   */
  private static void httpGetReport(String urlstr, int phase) {
    HttpURLConnection conn = null;
    InputStream is = null;
    BufferedInputStream inputStream = null;
    try {
      URL url = new URL(urlstr);
      conn = (HttpURLConnection) url.openConnection();
      // Connecting and each read wait at most 15 seconds, which limits how long one bad URL holds
      // up the loop.
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(15000);
      conn.setRequestProperty("UA", UserAgentHelper.getUserAgent());
      conn.connect();
      String resultData = "";
      // The body is read only for a 200 reply; other codes leave resultData empty and are only
      // logged.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        is = conn.getInputStream();
        inputStream = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int r = inputStream.read();
        while (r != -1) {
          baos.write((byte) r);
          r = inputStream.read();
        }
        // toString decodes the collected bytes with the platform default charset.
        resultData = baos.toString();
      }
      Logger.d("ExtraReport", phase + " , " + conn.getResponseCode() + " , " + "msg : " + resultData + " ,url : " + urlstr);
      Logger.i(phase + " , extra report : " + conn.getResponseCode());
      conn.disconnect();
    } catch (MalformedURLException e) {
      Logger.e("ExtraReport", phase + " , " + "HttpGetReport MalformedURLException error : " + e.getMessage() + " , " + urlstr);
      Logger.i(phase + "extra report,error : " + e.getMessage());
    } catch (IOException e) {
      Logger.e("ExtraReport", phase + " , " + "URL : " + urlstr + " HttpGetReport IOException error : " + e.getMessage());
      Logger.i(phase + "extra report,error : " + e.getMessage());
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

}

package app.install3;

import android.text.SpannableString;

import app.device.DeviceInfoFacade;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

/**
 * 通用的上报统计类
 */
public class StatReporter {

  private static final String TAG = "d";

  /**
   * 上报的数据类型
   */
  public enum SyncType {
    /**
     * Reports carry the number passed to the constructor, not the ordinal. Keep existing numbers
     * when adding or reordering constants.
     */
    SYNCCONTACT(0),
    DOCTORRESULT(1),
    SYNCINITRESULT(2);


    private int flag;

    SyncType(int flag) {
      this.flag = flag;
    }

    public int toInt() {
      return flag;
    }
  }

  /**
   * 上报的途径
   */
  private enum ReportChannel {

    /**
     * app内上报
     */
    APP(0),
    /**
     * app内活动入口上报
     */
    ACTIVITY(1),
    /**
     * h5活动入口上报
     */
    H5(2),
    /**
     * 微信入口
     */
    WECHAT(3);

    private int flag;

    /**
     * As with SyncType, the explicit number is what goes into the report, not the ordinal.
     */
    ReportChannel(int flag) {
      this.flag = flag;
    }

    public int toInt() {
      return flag;
    }

  }


  /**
   * app途径展示上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param adId     活动或者是广告的标识
   */
  public static void reportAppShow(SyncType syncType, String url, int adId) {
    // Fields are versionCode|syncType|adId|url|channel. For example, version code 100,
    // DOCTORRESULT, adId 7 and a null url give "100|1|7||0". Every report method shares this
    // layout.
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.APP.toInt();
    FileLog.logInfo(TAG, "show:" + param);
    // Every show report goes to 32579 and every click report to 32580; only the channel field
    // tells the entry points apart.
    SoftUseUploadController.reportCountWithParam(32579, param, false);
  }

  /**
   * app途径点击上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param adId     活动或者是广告的标识
   */
  public static void reportAppClick(SyncType syncType, String url, int adId) {
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.APP.toInt();
    FileLog.logInfo(TAG, "click:" + param);
    SoftUseUploadController.reportCountWithParam(32580, param, false);
  }

  /**
   * 活动入口展示上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param adId     活动标识
   */
  public static void reportActivityShow(SyncType syncType, String url, int adId) {
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.ACTIVITY.toInt();
    FileLog.logInfo(TAG, "show:" + param);
    SoftUseUploadController.reportCountWithParam(32579, param, false);
  }

  /**
   * 活动入口点击上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param adId     活动标识
   */
  public static void reportActivityClick(SyncType syncType, String url, int adId) {
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.ACTIVITY.toInt();
    FileLog.logInfo(TAG, "click:" + param);
    SoftUseUploadController.reportCountWithParam(32580, param, false);
  }

  /**
   * h5活动入口上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param adId     广告标识
   */
  public static void reportH5Show(SyncType syncType, String url, int adId) {
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.H5.toInt();
    FileLog.logInfo(TAG, "show:" + param);
    SoftUseUploadController.reportCountWithParam(32579, param, false);
  }

  /**
   * h5活动入口点击上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param adId     广告标识
   */
  public static void reportH5Click(SyncType syncType, String url, int adId) {
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.H5.toInt();
    FileLog.logInfo(TAG, "click:" + param);
    SoftUseUploadController.reportCountWithParam(32580, param, false);
  }

  /**
   * h5 文字广告点击上报
   *
   * @param syncType  上报类型
   * @param textBuild 文字描述
   * @param adId      广告标识
   */
  public static void reportH5ClickText(SyncType syncType, SpannableString textBuild, int adId) {
    // The text fills the url slot. A null text becomes an empty field, and toString keeps only the
    // characters, not the spans.
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + adId + "|" + (textBuild == null ? "" : StringUtil.nullToEmpty(textBuild.toString())) + "|" + ReportChannel.H5.toInt();
    FileLog.logInfo(TAG, "click:" + param);
    SoftUseUploadController.reportCountWithParam(32580, param, false);
  }


  /**
   * 微信展示上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param id       微信前端标识
   */
  public static void reportWechatShow(SyncType syncType, String url, int id) {
    // The WeChat id sits in the same slot that adId fills in the other methods.
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + id + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.WECHAT.toInt();
    FileLog.logInfo(TAG, "show:" + param);
    SoftUseUploadController.reportCountWithParam(32579, param, false);
  }

  /**
   * 微信点击上报
   *
   * @param syncType 上报类型
   * @param url      上报地址
   * @param id       微信前端标识
   */
  public static void reportWechatClick(SyncType syncType, String url, int id) {
    String param = DeviceInfoFacade.getBuildNo() + "|" + syncType.toInt() + "|" + id + "|" + StringUtil.nullToEmpty(url) + "|" + ReportChannel.WECHAT.toInt();
    FileLog.logInfo(TAG, "click:" + param);
    SoftUseUploadController.reportCountWithParam(32580, param, false);
  }

}

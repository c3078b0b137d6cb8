/*
 * Supplies schedule settings for background jobs and triggers a background command. execute sends
 * command 4104 with no parcel through BgCmdAccessor. getConfigData and getObteRelConfig both read
 * the SMS schedule config from ConfigParserManager and, when none has been parsed, fall back to a
 * ScheduleConfig built by createDefaultParams, so neither returns null.
 */
package app.config.strategy;

import android.os.Parcelable;

import app.configfile.parse.ConfigParserManager;
import app.schedule.ScheduleConfig;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

public class StartReceiverConfigStrategy implements ConfigFileStrategy {
    @Override
    public void execute() {
        FileLog.logInfo("StartReceiverConfigFileStrategy", "execConfigFileStrategy()");
        BgCmdAccessor.sendCommandWithParam(4104, (Parcelable) null);
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo("StartReceiverConfigFileStrategy", "getConfigFileData()");
        ScheduleConfig startReceiverConfigParams = ConfigParserManager.getSmsConfig();
        if (startReceiverConfigParams == null) {
            FileLog.logInfo("StartReceiverConfigFileStrategy", "startReceiverConfigParams = null");
            startReceiverConfigParams = createDefaultParams();
        }
        return startReceiverConfigParams;
    }

    /**
     * Same lookup and fallback as getConfigData, but typed as ScheduleConfig so callers need no
     * cast.
     */
    public ScheduleConfig getObteRelConfig() {
        FileLog.logInfo("StartReceiverConfigFileStrategy", "getObteRelConfigParam()");
        ScheduleConfig obteRelParams = ConfigParserManager.getSmsConfig();
        if (obteRelParams == null) {
            FileLog.logInfo("StartReceiverConfigFileStrategy", "startReceiverConfigParams = null");
            obteRelParams = createDefaultParams();
        }
        return obteRelParams;
    }

    /**
     * Builds a fresh object on every call, so a caller that edits the returned defaults does not
     * change later fallbacks. Each feature gets a start hour, an end hour and an interval in
     * milliseconds.
     */
    private ScheduleConfig createDefaultParams() {
        ScheduleConfig startReceiverConfigParams;
        startReceiverConfigParams = new ScheduleConfig();

        //拉取好友相关参数
        startReceiverConfigParams.contactChangeStartHour = 0;
        startReceiverConfigParams.contactChangeEndHour = 0;
        // 14 days: 14*24*60*60 is computed as an int, and multiplying by 1000L widens it to long,
        // giving 1,209,600,000 ms.
        startReceiverConfigParams.contactChangeInterval = 14 * 24 * 60 * 60 * 1000L;  //以毫秒为单位
        startReceiverConfigParams.contactScheduleStartHour = 0;
        startReceiverConfigParams.contactScheduleEndHour = 0;
        // 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647; the L suffix keeps
        // the product in long so it does not wrap to a negative value.
        startReceiverConfigParams.contactScheduleInterval = 30 * 24 * 60 * 60 * 1000L;  //以毫秒为单位

        //软件更新相关参数
        startReceiverConfigParams.checkSoftUpdateStartHour = 18;
        startReceiverConfigParams.checkSoftUpdateEndHour = 23;
        // One day is 86,400,000 ms, paired with the 18-to-23 hour window.
        startReceiverConfigParams.checkSoftUpdateInterval = 24 * 60 * 60 * 1000L; //以毫秒为单位

        //更新前台应用相关参数
        startReceiverConfigParams.checkCurrentAppStartHour = 1;
        startReceiverConfigParams.checkCurrentAppEndHour = 6;
        // Five hours is 18,000,000 ms, the same interval used for pre-download and for usage
        // upload below.
        startReceiverConfigParams.checkCurrentAppInterval = 5 * 60 * 60 * 1000L; //以毫秒为单位

        //拉取预安装包相关参数
        startReceiverConfigParams.getPreDownloadStartHour = 6;
        startReceiverConfigParams.getPreDownloadEndHour = 10;
        startReceiverConfigParams.getPreDownloadInterval = 5 * 60 * 60 * 1000L; //以毫秒为单位

        //请求推送相关参数
        startReceiverConfigParams.getPushStartHour = 19;
        startReceiverConfigParams.getPushEndHour = 21;
        startReceiverConfigParams.getPushInterval = 2 * 24 * 60 * 60 * 1000L; //以毫秒为单位
        // The push switch and the usage upload switch both default to on.
        startReceiverConfigParams.getPushSwitch = true;

        //运行期上报应用使用状态相关参数
        startReceiverConfigParams.uploadSoftUseStartHour = 1;
        startReceiverConfigParams.uploadSoftUseEndHour = 6;
        startReceiverConfigParams.uploadSoftUseInterval = 5 * 60 * 60 * 1000L; //以毫秒为单位
        startReceiverConfigParams.uploadSoftUseSwitch = true;    // 默认运行期上传本地app软件使用情况为开

        return startReceiverConfigParams;
    }
}

/*
 * Reads a pushed tool name, bubble text and bubble-show flag and carries them in an
 * UninstallNoticeItem. parse builds the item; handleResult attaches the command entry, saves the
 * three values to shared preferences and reports execution.
 */
package com.tencent.belnonor.common.galrodor.business.filebackup;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.util.Log;

import com.tencent.belnonor.apps.uninstall.UninstallNoticeItem;
import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.observer.PushResultListener;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

/**
 * 云指令参数：工具名、气泡文案、是否展示气泡
 */
public class FileBackupToolConfigObsv implements PushResultListener {

  private static final String TAG = "FileBackupTool";

  @Override public Object parse(List<String> list) {
    FileLog.logInfo(TAG, "parse:2196");
    UninstallNoticeItem item = new UninstallNoticeItem();
    try {
      handleResp(item, list);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return item;
  }

  private void handleResp(UninstallNoticeItem item, List<String> list) throws Exception {
    // With fewer than three entries the item is returned unfilled, and handleResult still stores
    // whatever its fields hold.
    if (list == null || list.size() < 3) {
      return;
    }

    String toolName = String.valueOf(list.get(0));
    String bubbleText = String.valueOf(list.get(1));
    // 工具按钮小气泡是否展示（1表示展示，0表示否）
    int shouldShowBubble = Integer.valueOf(list.get(2));

    // The item's fields are reused: text holds the tool name, position the show flag and extra the
    // bubble text. All three values are read before any is assigned, so a non-numeric flag throws
    // and leaves the item untouched.
    item.text = toolName;
    item.position = shouldShowBubble;
    item.extra = bubbleText;
    Log.i(TAG, "收到云指令 name: " + toolName);
    Log.i(TAG, "收到云指令 needShow: " + shouldShowBubble);
    Log.i(TAG, "收到云指令 tips: " + bubbleText);
  }

  @Override public void handleResult(int i,
                                     GalroDorInfo galroDorInfo,
                                     Object o,
                                     long commandID,
                                     long l1,
                                     GalroDorExtra galroDorExtra) {
    if (i != 0 || o == null) {
      return;
    }
    //将结果转换为我们的Infoentity
    UninstallNoticeItem itemResult = (UninstallNoticeItem) o;
    itemResult.cmd = new GalroDorConfigEntry();
    GalroDorConverter.fillGalroDorObject(itemResult.cmd, galroDorInfo, commandID);

    // 将拉取到的云指令数据保存在SharedPrefers 里。
    prefs.SharedPrefsSettings.getInstance().putString("FILE_BACKUP_TOOL_NAME", itemResult.text);
    // Only a flag of exactly 1 shows the bubble; 0, 2 or any other value stores false.
    prefs.SharedPrefsSettings.getInstance().putBoolean("FILE_BACKUP_TOOL_SHOULD_SHOW_BUBBLE", itemResult.position == 1);
    prefs.SharedPrefsSettings.getInstance().putString("FILE_BACKUP_TOOL_BUBBLE_TEXT", itemResult.extra);
    GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
  }

}

/*
 * Backs up the local app list to the server's "backup" servant through a SoftwareBackupNew call
 * and reports the outcome. backup() builds a SoftBackupRequest from account, device and login
 * fields plus one RecoverSoftInfo per app, each flagged with whether its package is running now.
 * The request is wrapped in a UTF-8 UniPacket, encrypted with the default key, posted to the base
 * URL, and the reply is decoded. The return value is 0, -1 or -2, while the optional holders
 * receive the server's backup count (count) and a detailed failure code (errorCode).
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.RecoverSoftInfo;
import BELNONOR.SoftBackupRequest;
import BELNONOR.SoftBackupResponse;

import account.AccountApiProvider;
import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.SharkNetworkManager;
import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.ObjectCreateException;
import app.util3.RunningPackages;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 软件备份
 */
public class ObteRelBackupProtocol extends ObterelConverter {

  /**
  * 备份软件并返回备份软件的个数
  *
  * @param vLocalAppInfos 要备份的软件信息数据
  * @param count 用于接受返回服务器上备份软件数量的参数
  * @param errorCode 用于接受返回出错码的参数
  * @return 备份成功返回0 , 登录密钥过期返回-2 , 备份失败返回-1
  */

  static int backup(List<LocalAppInfo> vLocalAppInfos, AtomicInteger count, AtomicInteger errorCode) {
    // A null or empty list returns 0 without any network call, and count and errorCode keep their
    // old values.
    if (vLocalAppInfos == null || vLocalAppInfos.size() == 0) {
      return 0;
    }
    // This step only builds and encrypts the request; sending happens in handleBackupResponse,
    // unlike the other protocol classes whose encode step also sends.
    byte[] reqData = encodeBackupRequest(vLocalAppInfos, errorCode);
    if (reqData == null) {
      return -1;
    }
    return handleBackupResponse(reqData, count, errorCode);
  }

  /**
   * Each stage that fails gets its own code in errorCode: -10004 for no reply, -10005 for an
   * undecodable packet, -10006 for a missing or unreadable "resp" object and -10007 for an expired
   * login key.
   */
  private static int handleBackupResponse(byte[] reqData, AtomicInteger count, AtomicInteger errorCode) {
    // 发送协议，获取返回数据
    byte[] respData = NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
    if (respData == null) {
      setResult(errorCode, -10004);
      return -1;
    }

    // 解析返回数据
    UniPacket responsePacket = WupUtils.decodePacket(respData);
    if (responsePacket == null) {
      setResult(errorCode, -10005);
      return -1;
    }

    // 取出resp对象
    SoftBackupResponse resp = null;
    try {
      // An ObjectCreateException is only logged and leaves resp null, so the -10006 branch handles
      // it.
      resp = responsePacket.getByClass("resp", new SoftBackupResponse());
    } catch (ObjectCreateException e) {
      FileLog.logError("AbsObteRelProtocloHandle", "handleBackupResponseData(byte[] respData):" + e.toString());
    }
    if (resp == null) {
      setResult(errorCode, -10006);
      return -1;
    }

    // 分析后台返回数据
    if (resp.result == 0) {
      // count is written only on success, so on any failure it keeps its previous value.
      if (count != null) {
        count.set(resp.backupCount);
      }
      return 0;
    }
    if (resp.result == -2) {
      // 登录密钥过期
      setResult(errorCode, -10007);
      FileLog.logDebug("AbsObteRelProtocloHandle", "LOGINKEY_EXPIRE");
      return -2;
    }
    // 服务器错误
    if (resp.result == -1) {
      setResult(errorCode, -1);
    } else {
      setResult(errorCode, resp.result);
    }
    return -1;
  }

  /**
   * When no packet can be built, errorCode is set to -10003 and null is returned, which makes
   * backup() return -1.
   */
  private static byte[] encodeBackupRequest(List<LocalAppInfo> vLocalAppInfos, AtomicInteger errorCode) {
    byte[] reqData = buildBackupPacket(vLocalAppInfos);
    if (reqData == null) {
      setResult(errorCode, -10003);
      return null;
    }
    return reqData;
  }

  private static byte[] buildBackupPacket(List<LocalAppInfo> vLocalAppInfos) {
    SoftBackupRequest backupRequest = buildBackupRequestBody(vLocalAppInfos);
    if (backupRequest == null) {
      return null;
    }
    final boolean iStyle = true;
    UniPacket httpRequest = new UniPacket(iStyle);
    httpRequest.setEncodeName("UTF-8");
    httpRequest.setRequestId(1);
    httpRequest.setServantName("backup");
    httpRequest.setFuncName("SoftwareBackupNew");
    httpRequest.put("req", backupRequest);
    return EncryptTool.encryptBytesWithDefaultKey(httpRequest.encode());
  }

  private static SoftBackupRequest buildBackupRequestBody(List<LocalAppInfo> vLocalAppInfos) {
    SoftBackupRequest backupRequest = new SoftBackupRequest();
    backupRequest.account = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
    backupRequest.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
    backupRequest.syncedText = ConfigFacade.getSyncedText();
    backupRequest.model = StringUtil.nullToEmpty(PlatformInfo.getModel());
    backupRequest.loginKey = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getLoginKey());
    backupRequest.guid = SharkNetworkManager.getInstance().getGuidLegacy();
    backupRequest.softList = new ArrayList<RecoverSoftInfo>(vLocalAppInfos.size());
    // The running packages are listed once before the loop. An app counts as running only when its
    // exact packageName is in that list.
    List<String> runningPackages = RunningPackages.listRunningPackages(AppContext.context);
    for (LocalAppInfo localAppInfo : vLocalAppInfos) {
      // Null entries are skipped, so softList can be shorter than the input.
      if (null == localAppInfo) {
        continue;
      }
      RecoverSoftInfo recoverSoftInfo = toProtocolAppInfo(localAppInfo);
      recoverSoftInfo.isRunning = runningPackages.contains(recoverSoftInfo.packageName);

      backupRequest.softList.add(recoverSoftInfo);
    }

    return backupRequest;
  }

  /**
   * A null holder means the caller does not want the code.
   */
  private static void setResult(AtomicInteger errorCode, int value) {
    if (errorCode == null) {
      return;
    }
    errorCode.set(value);
  }
}

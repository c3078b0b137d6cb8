/*
 * Tells the server's "backup" servant, through SoftwareDel, to remove a list of backed-up apps.
 * deleteSoft builds a SoftDeleteRequest from account, device id, synced text, login key and report
 * scene, plus one RecoverSoftInfo per app. The request is encrypted and posted, and the reply is
 * decoded into 0 for success, -2 for an expired login key or -1 for anything else.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.RecoverSoftInfo;
import BELNONOR.SoftDeleteRequest;
import BELNONOR.SoftDeleteResponse;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.ObjectCreateException;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件删除
 *
 */
public class ObteRelDelSoftProtocol extends ObterelConverter {

  /**
   * A null or empty list returns 0 without contacting the server.
   */
  public static int deleteSoft(String reportScene, List<LocalAppInfo> vLocalAppInfos) {
    if (vLocalAppInfos == null || vLocalAppInfos.size() == 0) {
      return 0;
    }
    // encodeDeleteRequest both builds and sends, so reqData holds the server reply, or null.
    byte[] reqData = encodeDeleteRequest(reportScene, vLocalAppInfos);
    return handleDeleteResponse(reqData);
  }

  /**
   * There is no error-code holder here. Every failure in sending, decoding or on the server
   * collapses into -1, except a server result of -2.
   */
  private static int handleDeleteResponse(byte[] respData) {
    if (respData == null) {
      return -1;
    }
    UniPacket responsePacket = WupUtils.decodePacket(respData);
    if (responsePacket == null) {
      return -1;
    }
    SoftDeleteResponse delResp = null;
    try {
      // An ObjectCreateException is logged and leaves delResp null, so the call returns -1.
      delResp = responsePacket.getByClass("resp", new SoftDeleteResponse());
    } catch (ObjectCreateException e) {
      FileLog.logError("ObteRelDelSoftProtocolHandle", "handleBackupResp(byte[] respData):" + e.toString());
    }
    if (delResp == null) {
      return -1;
    }
    if (delResp.result == 0) {
      return 0;
    }
    if (delResp.result == -2) {
      FileLog.logDebug("ObteRelDelSoftProtocolHandle", "RESULT_LOGINKEY_EXPIRE");
      return -2;
    }
    return -1;
  }

  private static byte[] encodeDeleteRequest(String reportScene, List<LocalAppInfo> vLocalAppInfos) {
    final byte[] reqData = buildDeletePacket(reportScene, vLocalAppInfos);
    if (reqData == null) {
      return null;
    }
    return NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
  }

  private static byte[] buildDeletePacket(String reportScene, List<LocalAppInfo> vLocalAppInfos) {
    SoftDeleteRequest delRequest = buildDeleteRequestBody(reportScene, vLocalAppInfos);
    if (delRequest == null) {
      return null;
    }
    final boolean iStyle = true;
    UniPacket httpRequest = new UniPacket(iStyle);
    httpRequest.setEncodeName("UTF-8");
    httpRequest.setRequestId(1);
    httpRequest.setServantName("backup");
    httpRequest.setFuncName("SoftwareDel");
    httpRequest.put("req", delRequest);
    return EncryptTool.encryptBytesWithDefaultKey(httpRequest.encode());
  }

  /**
   * Unlike the backup request, no model, guid or running flag is sent. A null reportScene becomes
   * an empty string, and null list entries are skipped.
   */
  private static SoftDeleteRequest buildDeleteRequestBody(String reportScene, List<LocalAppInfo> vLocalAppInfos) {
    SoftDeleteRequest delRequest = new SoftDeleteRequest();
    delRequest.account = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getAccount());
    delRequest.deviceId = StringUtil.nullToEmpty(PlatformInfo.getDeviceId());
    delRequest.syncedText = ConfigFacade.getSyncedText();
    delRequest.loginKey = StringUtil.nullToEmpty(AccountApiProvider.getAccount().getLoginKey());
    delRequest.reportScene = StringUtil.nullToEmpty(reportScene);

    delRequest.softList = new ArrayList<>();
    for (LocalAppInfo localAppInfo : vLocalAppInfos) {
      if (null == localAppInfo) {
        continue;
      }
      RecoverSoftInfo recoverSoftInfo = toProtocolAppInfo(localAppInfo);
      delRequest.softList.add(recoverSoftInfo);
    }
    return delRequest;
  }
}

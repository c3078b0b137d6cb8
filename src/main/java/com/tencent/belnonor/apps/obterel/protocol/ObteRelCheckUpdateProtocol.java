package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.CheckUpdateRequest;
import BELNONOR.CheckUpdateResponse;
import BELNONOR.RecoverItemInfo;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.device.ConfigFacade;
import app.util.WupUtils;

/**
 * 检查软件更新
 */
class ObteRelCheckUpdateProtocol extends ObterelConverter {

  /**
   * Sends the installed apps and appends the ones that have a newer version to vUpdateInfos.
   * Posts on the calling thread.
   *
   * @return 0 on success (also when nothing can be updated), -2 when the login key has expired,
   *         -1 otherwise
   */
  static int checkUpdate(List<LocalAppInfo> vLocalAppInfos, List<LocalAppInfo> vUpdateInfos, String guid) {
    byte[] reqData = buildCheckUpdatePacket(vLocalAppInfos, guid);
    if (reqData == null) {
      return -1;
    }
    byte[] respData = NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
    return handleCheckUpdateResponse(respData, vUpdateInfos);
  }

  private static int handleCheckUpdateResponse(byte[] respData, List<LocalAppInfo> vUpdateInfos) {
    if (respData == null) {
      return -1;
    }
    UniPacket responsePacket = WupUtils.decodePacket(respData);
    if (responsePacket == null) {
      return -1;
    }
    CheckUpdateResponse resp = null;
    try {
      resp = responsePacket.getByClass("resp", new CheckUpdateResponse());
    } catch (ObjectCreateException e) {
      FileLog.logError("ObteRelCheckUpdateProtocol", "handleCheckUpdateResponse():" + e.toString());
    }
    if (resp == null) {
      return -1;
    }
    if (resp.result == 0) {
      if (resp.updateList != null && vUpdateInfos != null) {
        for (RecoverItemInfo item : resp.updateList) {
          // Null records from the server are skipped.
          if (item != null) {
            vUpdateInfos.add(toLocalAppInfo(item));
          }
        }
      }
      return 0;
    }
    if (resp.result == -2) {
      FileLog.logDebug("ObteRelCheckUpdateProtocol", "RESULT_LOGINKEY_EXPIRE");
      return -2;
    }
    return -1;
  }

  private static byte[] buildCheckUpdatePacket(List<LocalAppInfo> vLocalAppInfos, String guid) {
    CheckUpdateRequest req = new CheckUpdateRequest();
    req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
    if (req.deviceInfo == null) {
      return null;
    }
    req.deviceInfo.guid = StringUtil.nullToEmpty(guid);
    ObterelStatHelper.reportMissingValue(req.deviceInfo.guid, "ObteRelCheckUpdateProtocol");

    req.softList = new ArrayList<>();
    if (vLocalAppInfos != null) {
      for (LocalAppInfo localAppInfo : vLocalAppInfos) {
        // Null entries are skipped.
        if (null == localAppInfo) {
          continue;
        }
        req.softList.add(toProtocolAppInfo(localAppInfo));
      }
    }

    UniPacket httpReq = new UniPacket(true);
    httpReq.setEncodeName("UTF-8");
    httpReq.setRequestId(1);
    httpReq.setServantName("backup");
    httpReq.setFuncName("SoftwareCheckUpdate");
    httpReq.put("req", req);
    return EncryptTool.encryptBytesWithDefaultKey(httpReq.encode());
  }
}

package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ContactItem;
import BELNONOR.RecoverInitRequest;
import BELNONOR.RecoverInitResponse;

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
 * 软件恢复初始化：获取推荐、首屏、第二页列表与推荐分类
 */
class ObteRelRecoverInitProtocol extends ObterelConverter {

  /**
   * Asks for the recover-init lists and fills initObj. With vLocalAppInfos the server compares
   * its lists against the installed apps; null asks for the lists without that comparison.
   * Posts on the calling thread.
   *
   * @return 0 on success or for any unrecognised server result, -2 for an expired login key and
   *         -1 otherwise
   */
  static int recoverInit(List<LocalAppInfo> vLocalAppInfos, String guid, ObterelInitObject initObj) {
    byte[] reqData = buildRecoverInitPacket(vLocalAppInfos, guid);
    if (reqData == null) {
      return -1;
    }
    byte[] respData = NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
    return handleRecoverInitResponse(respData, initObj);
  }

  private static int handleRecoverInitResponse(byte[] respData, ObterelInitObject initObj) {
    if (respData == null) {
      return -1;
    }
    UniPacket responsePacket = WupUtils.decodePacket(respData);
    if (responsePacket == null) {
      return -1;
    }
    RecoverInitResponse resp = null;
    try {
      resp = responsePacket.getByClass("resp", new RecoverInitResponse());
    } catch (ObjectCreateException e) {
      FileLog.logError("ObteRelRecoverInitProtocol", "handleRecoverInitResponse():" + e.toString());
    }
    if (resp == null) {
      return -1;
    }
    switch (resp.result) {
      case -2:
        //登录密钥过期
        FileLog.logDebug("ObteRelRecoverInitProtocol", "RESULT_LOGINKEY_EXPIRE");
        return -2;
      case -1:
        //服务器错误
        return -1;
      case 0:
        try {
          if (resp.recommendItems != null) {
            fillItems(resp.recommendItems, initObj.recommendItems);
          }
          if (resp.featuredItems != null) {
            fillItems(resp.featuredItems, initObj.featuredItems);
          }
          if (resp.topItems != null) {
            fillItems(resp.topItems, initObj.topItems);
          }
          initObj.requestSeq.set(resp.seq);
          if (resp.tagNames != null) {
            initObj.tagNames.addAll(resp.tagNames);
          }
        } catch (Throwable e) {
          e.printStackTrace();
          return -1;
        }
        break;
      // Result codes other than -2, -1 and 0 fall through to success with empty lists.
      default:
        break;
    }
    return 0;
  }

  private static byte[] buildRecoverInitPacket(List<LocalAppInfo> vLocalAppInfos, String guid) {
    RecoverInitRequest req = new RecoverInitRequest();
    ContactItem deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
    if (deviceInfo == null) {
      return null;
    }
    deviceInfo.guid = StringUtil.nullToEmpty(guid);
    req.deviceInfo = deviceInfo;
    ObterelStatHelper.reportMissingValue(req.deviceInfo.guid, "ObteRelRecoverInitProtocol");

    req.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
    // Without a local list the field stays unset, which asks for the lists without comparison.
    if (vLocalAppInfos != null) {
      req.terminalInfo.localSoftList = new ArrayList<>();
      for (LocalAppInfo localAppInfo : vLocalAppInfos) {
        if (null == localAppInfo) {
          continue;
        }
        req.terminalInfo.localSoftList.add(toProtocolAppInfo(localAppInfo));
      }
    }

    UniPacket httpReq = new UniPacket(true);
    httpReq.setEncodeName("UTF-8");
    httpReq.setRequestId(1);
    httpReq.setServantName("backup");
    httpReq.setFuncName("RecoverInit");
    httpReq.put("req", req);
    return EncryptTool.encryptBytesWithDefaultKey(httpReq.encode());
  }
}

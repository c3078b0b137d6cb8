/*
 * Asks the server's "backup" servant, through GetPreDownLoad, for apps to download in advance,
 * based on the local app list. A PreDownloadRequest holds device info, with report scene and
 * channel, and basic terminal info listing the local apps. It is serialized to JCE bytes, deflated
 * into PreDownloadPacket.data, then wrapped in a UniPacket, encrypted and posted. The reply's data
 * is inflated, read as a PreDownloadList and, when the caller passes a list, copied into it
 * through fillItems. The return value is 0, -1 or -2.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.ContactItem;
import BELNONOR.PreDownloadList;
import BELNONOR.PreDownloadPacket;
import BELNONOR.PreDownloadRequest;
import BELNONOR.PreDownloadResponse;
import BELNONOR.RecoverSoftInfo;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import com.qq.jce.wup.UniPacket;
import app.util.WupUtils;
import app.util.ZipUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

class ObteRelGetPreDownloadProtocol extends ObterelConverter {

  /**
   * vBaseItemInfos is an output list. If it is null, the reply is still checked but its items are
   * dropped. A null or empty vLocalAppInfos still sends a request, with an empty local list.
   */
  static int preDownload(List<LocalAppInfo> vLocalAppInfos, List<BaseItemInfo> vBaseItemInfos, String reportScene) {
    byte[] reqData = encodePreDownloadRequest(vLocalAppInfos, reportScene);
    return handlePreDownloadResponse(reqData, vBaseItemInfos);
  }

  /**
   * Returns the server's reply bytes, not the request, or null when building or sending fails.
   */
  private static byte[] encodePreDownloadRequest(List<LocalAppInfo> vLocalAppInfos, String reportScene) {
    byte[] reqData = buildPreDownloadPacket(vLocalAppInfos, reportScene);
    if (reqData == null) {
      return null;
    }
    return NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
  }

  private static int handlePreDownloadResponse(byte[] respData, List<BaseItemInfo> vBaseItemInfos) {
    //获取一键预下载回包数据
    if (respData == null) {
      return -1;
    }
    // 解析返回数据,解析为resp
    UniPacket responsePacket = WupUtils.decodePacket(respData);
    if (responsePacket == null) {
      return -1;
    }
    // 取出resp对象
    PreDownloadResponse preResponse = null;
    try {
      /**
       * 一键预下载 应答
       */
      preResponse = responsePacket.getByClass("resp", new PreDownloadResponse());
    } catch (Exception e) {
      FileLog.logError("ObteRelGetPreDownloadProtocloHandle",
        "handleRecoverQueryResp():" + e.toString());
    }
    if (null == preResponse) {
      return -1;
    }
    // This is checked before the result code, so a reply without data returns -1 unless the
    // result is -2.
    if (preResponse.data == null && preResponse.result != -2) {
      return -1;
    }
    // Any result other than -2, -1 or 0 falls through to default and returns 0, provided data was
    // non-null.
    switch (preResponse.result) {
      case -2:
        //登录密钥过期
        FileLog.logDebug("ObteRelGetPreDownloadProtocloHandle", "RESULT_LOGINKEY_EXPIRE");
        return -2;
      case -1:
        //服务器错误
        return -1;
      case 0:
        //处理返回数据（下载列表）
        if (preResponse.data != null && preResponse.data.length > 0) {
          byte[] data = null;
          try {
            /**
             * 解压数据
             */
            data = ZipUtils.inflate(preResponse.data);
            JceInputStream jceInputStream = new JceInputStream(data);
            jceInputStream.setServerEncoding("UTF-8");

            PreDownloadList pkg = new PreDownloadList();
            pkg.readFrom(jceInputStream);

            if (pkg.items != null && pkg.items.size() > 0) {
              if (vBaseItemInfos != null) {
                //填充列表
                fillItems(pkg.items, vBaseItemInfos);
              }
            }
          } catch (Throwable e) {
            e.printStackTrace();
            return -1;
          }
        }
        break;
      default:
        break;
    }
    return 0;
  }

  private static byte[] buildPreDownloadPacket(List<LocalAppInfo> vLocalAppInfos, String reportScene) {
    PreDownloadPacket pkg = buildPreDownloadRequestBody(vLocalAppInfos, reportScene);
    if (pkg == null) {
      return null;
    }
    // 根据本地软件信息生成对应的请求数据
    final boolean iStyle = true;
    UniPacket httpReq = new UniPacket(iStyle);
    httpReq.setEncodeName("UTF-8");
    httpReq.setRequestId(1);
    httpReq.setServantName("backup");
    httpReq.setFuncName("GetPreDownLoad");
    httpReq.put("req", pkg);
    return EncryptTool.encryptBytesWithDefaultKey(httpReq.encode());
  }

  /**
   * Returns null when device info cannot be built or when serializing or compressing fails, and
   * preDownload then returns -1.
   */
  private static PreDownloadPacket buildPreDownloadRequestBody(List<LocalAppInfo> vLocalAppInfos, String reportScene) {
    PreDownloadRequest req = new PreDownloadRequest();
    ContactItem deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
    if (deviceInfo == null) {
      return null;
    }
    deviceInfo.reportScene = StringUtil.nullToEmpty(reportScene);
    deviceInfo.channelId = StringUtil.nullToEmpty(DeviceInfoFacade.getChannel());
    req.deviceInfo = deviceInfo;

    ObterelStatHelper.reportMissingValue(req.deviceInfo.reportScene, "ObteRelGetPreDownloadProtocloHandle");

    req.terminalInfo = ObterelRequestBuilder.buildBasicTerminalInfo();
    // localSoftList is always replaced with a fresh list, so whatever buildBasicTerminalInfo left
    // in it is discarded.
    req.terminalInfo.localSoftList = new ArrayList<>();
    if (vLocalAppInfos != null && vLocalAppInfos.size() != 0) {
      // 上报本地软件列表
      for (LocalAppInfo localAppInfo : vLocalAppInfos) {
        if (null == localAppInfo) {
          // NULL 元素跳过
          continue;
        }
        RecoverSoftInfo recoverSoftInfo = toProtocolAppInfo(localAppInfo);
        req.terminalInfo.localSoftList.add(recoverSoftInfo);
      }
    }
    // The outer packet carries only the deflated JCE bytes of req, written with UTF-8 strings.
    final PreDownloadPacket pkg = new PreDownloadPacket();

    // 将 JCE 压缩存储
    try {
      JceOutputStream bos = new JceOutputStream();
      bos.setServerEncoding("UTF-8");
      req.writeTo(bos);

      byte[] reqData = bos.toByteArray();
      if (reqData == null) {
        return null;
      }
      final byte[] tmpData = ZipUtils.deflate(reqData);
      if (tmpData != null) {
        pkg.data = tmpData;
      } else {
        return null;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }

    return pkg;
  }
}

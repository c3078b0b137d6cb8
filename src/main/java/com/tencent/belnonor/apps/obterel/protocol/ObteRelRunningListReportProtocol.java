/*
 * Reports the apps currently in use to the server's "backup" servant through
 * SoftwareRunningListReport. Each CurrentAppInfo becomes a RunningAppInfo with null names turned
 * into empty strings and type and source fixed at 1. The list is combined with device info,
 * wrapped in a UTF-8 UniPacket, encrypted and posted. The call returns 0 only when the server's
 * result is 0, and -1 otherwise.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.RunningAppInfo;
import BELNONOR.RunningListReportRequest;
import BELNONOR.RunningListReportResponse;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniPacket;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.CurrentAppInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObteRelRunningListReportProtocol extends ObterelConverter {

  public static int report(List<CurrentAppInfo> currentAppList) {
    // encodeReportRequest sends the packet, so reqData holds the server reply, or null.
    byte[] reqData = encodeReportRequest(currentAppList);
    return handleReportResponse(reqData);
  }

  /**
   * There is no -2 branch here, so an expired login key also returns -1.
   */
  private static int handleReportResponse(byte[] respData) {
    if (respData == null) {
      return -1;
    }
    UniPacket responsePacket = WupUtils.decodePacket(respData);
    if (responsePacket == null) {
      return -1;
    }

    RunningListReportResponse resp = null;
    try {
      // Any exception while reading "resp" is printed and treated as no response.
      resp = responsePacket.getByClass("resp", new RunningListReportResponse());
    } catch (Exception e) {
      e.printStackTrace();
      resp = null;
    }

    if (resp == null) {
      return -1;
    } else {
      if (resp.result == 0) {
        return 0;
      } else {
        return -1;
      }
    }
  }

  private static byte[] encodeReportRequest(List<CurrentAppInfo> currentAppList) {
    byte[] reqData = buildReportPacket(currentAppList);
    if (reqData == null) {
      return null;
    }
    byte[] respData =
        NetworkUtil.sendData(reqData, ConfigFacade.getBaseUrl());
    return respData;
  }

  private static byte[] buildReportPacket(List<CurrentAppInfo> currentAppList) {
    ArrayList<RunningAppInfo> runningAppInfoList =
        buildRunningAppList(currentAppList);

    RunningListReportRequest reportRequest = new RunningListReportRequest();
    reportRequest.appList = runningAppInfoList;
    reportRequest.deviceInfo =
        ObterelRequestBuilder.buildDeviceInfo();
    final boolean iStyle = true;
    UniPacket httpRequest = new UniPacket(iStyle);
    httpRequest.setEncodeName("UTF-8");
    httpRequest.setRequestId(1);
    httpRequest.setServantName("backup");
    httpRequest.setFuncName("SoftwareRunningListReport");
    httpRequest.put("req", reportRequest);
    return EncryptTool.encryptBytesWithDefaultKey(httpRequest.encode());
  }

  /**
   * Copies fields one to one and keeps the input order. reportTime and usage pass through
   * unchanged, while type and source are always 1.
   */
  private static ArrayList<RunningAppInfo> buildRunningAppList(
      List<CurrentAppInfo> currentAppList) {
    ArrayList<RunningAppInfo> rtnList = new ArrayList<RunningAppInfo>();
    Iterator<CurrentAppInfo> iterator = currentAppList.iterator();
    while (iterator.hasNext()) {
      CurrentAppInfo currentAppInfo = iterator.next();
      RunningAppInfo r = new RunningAppInfo();
      r.packageName = StringUtil.nullToEmpty(currentAppInfo.packageName);
      r.appName = StringUtil.nullToEmpty(currentAppInfo.appName);
      r.reportTime = currentAppInfo.reportTime;
      r.type = 1;
      r.source = 1;
      r.usage = currentAppInfo.usage;
      rtnList.add(r);
    }
    return rtnList;
  }
}

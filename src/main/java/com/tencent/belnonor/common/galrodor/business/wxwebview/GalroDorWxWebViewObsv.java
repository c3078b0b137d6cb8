/*
 * Handles a pushed configuration. parse first turns its tag list into a WxWebViewInfo;
 * handleResult then attaches a config entry built from the command info and update time and saves
 * the result through WxWebViewSaver. After the save, the updated flag of tag 1011 in TagManager is
 * set to false.
 */
package com.tencent.belnonor.common.galrodor.business.wxwebview;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import java.util.List;

import app.reddot.TagManager;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class GalroDorWxWebViewObsv implements PushResultListener {
    @Override
    public Object parse(List<String> tag) {
        try {
            WxWebViewInfo wxWebViewInfo = new WxWebViewInfo();
            handleWxWebView(wxWebViewInfo, tag);
            return wxWebViewInfo;
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any parse failure, such as fewer than six tags or a non-numeric time, yields null, which
        // handleResult treats as nothing to save.
        return null;
    }

    @Override
    public void handleResult(int code, GalroDorInfo cmdInfo, Object obj, long updateTime, long srvCookie, GalroDorExtra cmdExtra) {
        if (code != 0 || obj == null) {
            return;
        }
        // obj must be the WxWebViewInfo produced by parse; any other type would throw a
        // ClassCastException.
        WxWebViewInfo wxWebViewInfo = (WxWebViewInfo) obj;
        wxWebViewInfo.cloudObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(wxWebViewInfo.cloudObject, cmdInfo, updateTime);
        WxWebViewSaver.save(wxWebViewInfo);
        TagManager.getInstance().setTagUpdated(1011, false);
    }

    private void handleWxWebView(WxWebViewInfo wxWebViewInfo, List<String> tag) throws IndexOutOfBoundsException, NumberFormatException {
        wxWebViewInfo.startTime = Long.valueOf(tag.get(0));
        wxWebViewInfo.endTime = Long.valueOf(tag.get(1));
        wxWebViewInfo.pageUrl = tag.get(2);
        wxWebViewInfo.pageTitle = tag.get(3);
        wxWebViewInfo.pageDesc = tag.get(4);
        handleWxWebViewTag(wxWebViewInfo, tag.get(5));
    }

    private void handleWxWebViewTag(WxWebViewInfo wxWebViewInfo, String tag) {
        // Example: "Name@@id1@@123" gives appName Name, appId id1 and expireTime 123.
        // "Name@@id1@@" splits into two parts because trailing empty strings are dropped, so
        // commands[2] throws and parse returns null.
        String[] commands = tag.split("@@");
        wxWebViewInfo.appName = commands[0];
        wxWebViewInfo.appId = commands[1];
        wxWebViewInfo.expireTime = Long.valueOf(commands[2]);
    }
}

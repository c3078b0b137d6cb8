/*
 * Handles a pushed PDF-sharing activity command: parse turns its string parameters into a
 * PdfShareActivityData, and handleResult copies that object's fields into PrefsCache keys and
 * reports execution result 1. A one-entry list sets only the on/off type. Exactly five entries
 * also set the jump URL, end time, image URL and position. The end time is accepted either as a
 * yyyy-MM-dd date or as a seconds timestamp, and is stored in milliseconds.
 */
package com.tencent.belnonor.common.galrodor.business.pdfshareactivity;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.util.Log;

import app.share.PrefsCache;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PdfShareActivityCloudObsv implements PushResultListener {

    private static final String TAG = "PdfShareCloudObsv";

    /**
     * Returns null when any value fails to parse, which makes handleResult return without writing
     * anything.
     */
    @Override
    public Object parse(List<String> params) {
        Log.i(TAG, "parse:6343");
        PdfShareActivityData data = new PdfShareActivityData();
        try {
            handleResp(data, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    private void handleResp(PdfShareActivityData data, List<String> params) throws Exception {
        if (params == null || params.size() < 1) {
            return;
        }
        String switchOpen = params.get(0);
        data.openType = Integer.parseInt(switchOpen);
        // Lists whose size is neither 1 nor 5 still set openType from the first entry, while the
        // other fields keep their defaults of empty strings and 0.
        if (params.size() == 5) {
            String jumpUrl = params.get(1);
            data.jumpUrl = jumpUrl;
            String endTime;
            // 截止时间为 yyyy-MM-dd 日期或秒级时间戳
            // A date always has a '-', a seconds timestamp never does.
            if (params.get(2).indexOf('-') > 0) {
                endTime = params.get(2);
                long endTimeInt = getStringToDate(endTime);
                data.endTime = endTimeInt;
            } else {
                endTime = params.get(2);
                long endTimeInt = Long.parseLong(endTime);
                // Seconds become milliseconds, e.g. "120" gives 120000.
                data.endTime = endTimeInt * 1000L;
            }

            String imgUrl = params.get(3);
            data.imageUrl = imgUrl;
            String configPos = params.get(4);
            data.configPos = Integer.parseInt(configPos);
        }
        Log.i(TAG, "收到云指令 params: " + params);
        Log.i(TAG, "收到云指令 openType: " + data.openType);
        Log.i(TAG, "收到云指令 jumpUrl: " + data.jumpUrl);
        Log.i(TAG, "收到云指令 endTime: " + data.endTime);
        Log.i(TAG, "收到云指令 imgUrl: " + data.imageUrl);
        Log.i(TAG, "收到云指令 configPos: " + data.configPos);
    }

    /**
     * Parses in the default time zone, giving the start of that day in milliseconds; an
     * unparseable string falls back to the current time instead of throwing.
     */
    public static long getStringToDate(String dateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public void handleResult(int result, GalroDorInfo originalCmd, Object data, long cmdReceiveTime, long cmdFinishTime, GalroDorExtra extra) {
        if (result != 0 || data == null) {
            return;
        }
        PdfShareActivityData dataEntry = (PdfShareActivityData) data;
        dataEntry.baseResult = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(dataEntry.baseResult, originalCmd, cmdReceiveTime);
        // An openType other than 0 or 1 leaves the stored active flag unchanged, but the remaining
        // four keys are written regardless.
        if (dataEntry.openType == 0) {
            PrefsCache.getInstance().putBoolean("pdf_share_activity_is_active", false);
        } else if (dataEntry.openType == 1) {
            PrefsCache.getInstance().putBoolean("pdf_share_activity_is_active", true);
        }
        PrefsCache.getInstance().putLong("pdf_share_activity_finish_time", dataEntry.endTime);
        PrefsCache.getInstance().putInt("pdf_share_activity_pos", dataEntry.configPos);
        PrefsCache.getInstance().putString("pdf_share_activity_image_url", dataEntry.imageUrl);
        PrefsCache.getInstance().putString("pdf_share_activity_jump_url", dataEntry.jumpUrl);
        GalroDorReport.reportCmdExecResult(originalCmd.cmdId, 1);
    }
}

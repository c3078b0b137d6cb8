/*
 * Parses a pushed image-ad command of five strings into ImageAdsData and, on success, hands its
 * link, template, params, sequence and id to the ImageAdsCache singleton. parse returns null when
 * the list has fewer than five items or a number field is malformed. handleResult ignores that
 * null, and it also ignores any nonzero errCode. The ad id is not read from the strings but copied
 * from the priority field of the config entry built from the command. This listener reports no
 * execution result.
 */
package com.tencent.belnonor.common.galrodor.business.imageads;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

public class GalroDorImageAdsObsv implements PushResultListener {

    /**
     *
     * 定义参数结构
     * 依次读取以下参数
     * 参数1:String ，广告链接
     * 参数2:String，广告模版
     * 参数3:int，类型
     * 参数4:long，序列号
     * 参数5:String，广告参数
     */
    @Override
    public Object parse(List<String> value) {
        try {
            // 构造应答
            ImageAdsData data = new ImageAdsData();
            handleResp(data, value);
            return data;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param cmdInfo 下发的指令信息
     */
    @Override
    public void handleResult(int errCode, GalroDorInfo cmdInfo, Object param, long oldModTime, long newModTime, GalroDorExtra extraInfo) {
        if (errCode == 0 && param != null) {
            ImageAdsData data = (ImageAdsData) param;
            data.configEntry = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(data.configEntry, cmdInfo, oldModTime);
            // The ad id comes from the command's priority field, which fillGalroDorObject sets
            // just above, so this line must run after that call.
            data.adId = data.configEntry.priority;
            handleResult(data);
        }
    }

    /**
     * Fields are read strictly by position. Items beyond the fifth are ignored, and a missing item
     * throws IndexOutOfBoundsException, which parse catches.
     */
    private void handleResp(ImageAdsData data, List<String> respBodyList) throws IndexOutOfBoundsException, NumberFormatException {
        data.adUrl = respBodyList.get(0);
        data.adTemplate = respBodyList.get(1);
        // A non-numeric type or sequence throws NumberFormatException here, which also makes parse
        // return null.
        data.adType = Integer.valueOf(respBodyList.get(2));
        data.sequenceId = Long.valueOf(respBodyList.get(3));
        data.adParams = respBodyList.get(4);
    }

    private void handleResult(ImageAdsData data) {
        // The class lock serializes concurrent saves from this listener, since
        // ImageAdsCache.saveAdConfig is not synchronized itself.
        synchronized (GalroDorImageAdsObsv.class) {
            ImageAdsCache adCache = ImageAdsCache.getInstance();
            // 保存广告配置
            adCache.saveAdConfig(data.sequenceId, data.adId, data.adParams, data.adUrl, data.adTemplate);
        }

    }

}

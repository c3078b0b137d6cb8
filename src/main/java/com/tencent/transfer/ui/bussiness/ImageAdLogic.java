/*
 * Requests ad and new-phone configuration data asynchronously through ImageAdInteract and receives
 * its callbacks. A successful result is a map from response id to result object. The ad entry is
 * stored in ImageAdsCtrl and signalled to the optional Handler. The config entry is stored there
 * as well and passed to the INewPhoneConfigObsv. Parameter errors, HTTP failures and empty maps
 * report null to the observer, so setObsv is called before checkWhetherHasAd for the observer to
 * hear the outcome.
 */
package com.tencent.transfer.ui.bussiness;

import android.os.Handler;

import com.tencent.transfer.apps.serverinteract.IServerInteractObsv;
import com.tencent.transfer.apps.serverinteract.ImageAdInteract;
import com.tencent.transfer.ui.ImageAdsCtrl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class ImageAdLogic implements IServerInteractObsv {
    
    private INewPhoneConfigObsv mObsv = null;
    
    /**
     * Set only by the Handler constructor. With the no-argument constructor it stays null, and
     * storing an ad sends no message.
     */
    private Handler handler = null;

    public ImageAdLogic()
    {     
    }
    
    public ImageAdLogic(Handler handler)
    {
        this.handler = handler;    
    }
    
    /**
     * 设置通知回调接口
     * @param obsv
     */
    public void setObsv(INewPhoneConfigObsv obsv){
        mObsv = obsv;
    }
    
    /**
     * 获取广告/配置信息
     */
    public void checkWhetherHasAd() {
        // A fresh ImageAdInteract is created on every call, and this object receives whichever
        // callback it makes.
        new ImageAdInteract().checkImageAdASync(this);
    }
    
    /************************ 从ImageAdInteract获取数据/失败的回调  ***********************/
    
    @Override
    public void handleParamError() {
        if (mObsv != null) {
            mObsv.onResult(null);
        }
    }

    @Override
    public void handleHttpServiceFail() {
        if (mObsv != null) {
            mObsv.onResult(null);
        }
    }

    @SuppressWarnings({})
    @Override
    public void handleHttpServiceSucc(Object obj) {
        if (obj != null) {
            // The payload is cast to a map keyed by response id; any other object type throws
            // ClassCastException here.
            HashMap<Integer, Object> map = (HashMap<Integer, Object>) obj;
            if (map.size() <= 0) {
                if (mObsv != null) {
                    mObsv.onResult(null);
                }
                return;
            } else {
                // Map keys are unique, so at most one 356 entry exists. Together with the check
                // after the loop, each non-null success payload reaches the observer exactly once,
                // with either the config or null.
                boolean configNotified = false;
                Set<Entry<Integer,Object>> set = map.entrySet(); 
                for (Iterator<Entry<Integer, Object>> it = set.iterator();it.hasNext();) {
                    Entry<Integer, Object> entry = it.next();
                    if(entry != null) {
                        Object result = entry.getValue();
                        // A key whose value is null is skipped, so a 356 key with a null value
                        // counts the same as a missing one.
                        if(result == null) {
                            continue;
                        }
                        // Keys are response ids: 302 carries ad data, 356 the new phone config.
                        // Other keys are ignored. If 356 is missing, the observer gets a null result.
                        switch(entry.getKey()) {
                        case 302:
                        {
                            //服务器返回广告
                            ImageAdInteract.ImageAdResult resultItem = (ImageAdInteract.ImageAdResult)result;
                            
                            /** 本地存放广告信息 */
                            ImageAdsCtrl.getSingleInstance().set(resultItem.getShowTime(), resultItem.getValidEndTime(), resultItem.getPicurl(), resultItem.getLinkurl());
                            
                            if (handler != null) {
                                // An empty message with what 3 is sent only when a Handler was
                                // given. The ad data itself stays in ImageAdsCtrl for the receiver
                                // to read.
                                handler.sendEmptyMessage(3);
                            }
                        }
                            break;
                        case 356:
                        {
                            //新机版配置
                            ImageAdInteract.NewPhoneConfigHostParams newPhoneConfigHostItem = (ImageAdInteract.NewPhoneConfigHostParams) result;
                            
                            /** 本地存放配置信息 */
                            ImageAdsCtrl.getSingleInstance().setTransferNewPhoneBusiness(newPhoneConfigHostItem);
                            configNotified = true;
                            if (mObsv != null) {
                                mObsv.onResult(newPhoneConfigHostItem);
                            }
                        }
                            break;
                        }
                    }
                }
                if (!configNotified && mObsv != null) {
                    mObsv.onResult(null);
                }
            }

        }
    }
}

/*
 * Gets the new-phone host configuration with a built-in fallback. It runs an ImageAdLogic with
 * itself as observer, then forwards the result to its own caller. If ImageAdsCtrl holds no stored
 * configuration, the caller gets defaultLogic's configuration. Otherwise the caller gets the
 * parameter as received, which can be null when the current request failed.
 */
package com.tencent.transfer.ui.bussiness;

import com.tencent.transfer.apps.serverinteract.ImageAdInteract;
import com.tencent.transfer.ui.ImageAdsCtrl;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

import java.util.ArrayList;
import java.util.List;

public class NewPhoneConfigHostLogic implements INewPhoneConfigObsv{
    
    private static final String TAG=NewPhoneConfigHostLogic.class.getSimpleName();
    
    private INewPhoneConfigObsv mObsv = null;
    
    public static final String ALL_HOST = "all_host";
    
    /**
     * 获取新机版配置信息
     * @param obsv
     */
    public void checkNewPhoneHostConfigParams(INewPhoneConfigObsv obsv) {
        // Only one caller observer is kept; a second call before the first result arrives replaces
        // it.
        mObsv = obsv;
        ImageAdLogic logic = new ImageAdLogic();
        logic.setObsv(this);
        logic.checkWhetherHasAd();
    }

    @Override
    public void onResult(ImageAdInteract.NewPhoneConfigHostParams param) {
        // The choice rests on the stored configuration in ImageAdsCtrl, not on whether param is
        // null.
        if (ImageAdsCtrl.getSingleInstance().getTransferNewPhoneBusiness() == null) {
            //使用默认逻辑， 通知界面显示
            if (mObsv != null) {
                mObsv.onResult(defaultLogic());
            }
        } else {
            if (mObsv != null) {
                mObsv.onResult(param);
            }
        }  
        Plog.i(TAG, "checkNewPhoneHostConfigParams() params");
    }
    
    /**
     * Builds the fallback: start and end time 0 and a single HostParams for ALL_HOST with
     * notifications on and the dialog off.
     */
    private ImageAdInteract.NewPhoneConfigHostParams defaultLogic(){
        Plog.i(TAG, "defaultLogic()");
        ImageAdInteract.NewPhoneConfigHostParams newPhoneConfigHostItem = new ImageAdInteract.NewPhoneConfigHostParams();
        newPhoneConfigHostItem.setStartTime(0L);
        newPhoneConfigHostItem.setEndTime(0L);
        List<ImageAdInteract.HostParams> list  = new ArrayList<ImageAdInteract.HostParams>();
        ImageAdInteract.HostParams h1 = new ImageAdInteract.HostParams();
        h1.host = ALL_HOST;
        h1.notificationOpen = true;
        h1.dialogOpen = false;
        list.add(h1);
        newPhoneConfigHostItem.setHostParamList(list);
        return newPhoneConfigHostItem;
    }
}

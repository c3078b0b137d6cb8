/*
 * Tells app-recommendation data from other recommendation data, answering true only for non-null
 * DoctorRecommendTarget instances.
 */
package recommend.ui;

import doctor.model.DoctorRecommendData;
import doctor.model.DoctorRecommendTarget;

/**
 * 检查数据的跳转方式
 * 
 */
public class JumpTypeChecker {
    
    /**
     * 判断是否为应用推荐的数据
     */
    public static boolean isAppData(final DoctorRecommendData data) {
        if (data == null) {
            return false;
        }
        // Subclasses of DoctorRecommendTarget also count as app data.
        if (data instanceof DoctorRecommendTarget) {
            return true;
        }
        return false;
    }
}

/*
 * Orders check cards by ascending check-type index from DoctorTaskResources; both arguments must
 * be CardItem instances, or the casts throw ClassCastException.
 */
package dallenia;

import com.tencent.belnonor.apps.doctor.ui.DoctorTaskResources;

import java.util.Comparator;

import recommend.model.CardItem;

/**
 * 体检项比较器
 */
public class DoctorItemComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        int cresult = -1;
        cresult = DoctorTaskResources.getCheckTypeIndex((CardItem) arg0)
                - DoctorTaskResources.getCheckTypeIndex((CardItem) arg1);
        return cresult;
    }
}

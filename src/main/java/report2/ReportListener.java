/*
 * Callback for reporting software location and recovery details.
 */
package report2;

import BELNONOR.LocationInfo;
import BELNONOR.RecoverItemInfo;

public interface ReportListener {
    void reportSoftwareInfo(LocationInfo locationInfo);

    void reportRecoverInfo(RecoverItemInfo recoverItemInfo);
}

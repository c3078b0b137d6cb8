// Stands in for tmsdkforclean.fg.module.cleanV2.CleanManager of the phone-cleaning SDK (no registry
// serves it). The cleaning service is not available here: no scan, clean or rule update starts
// (each call answers false), so no callback ever comes.
package tmsdkforclean.fg.module.cleanV2;

import java.util.Set;

public class CleanManager {

    public boolean easyScan(IScanTaskCallBack callback, Set<String> whitelistPaths) {
        return false;
    }

    public boolean cancelScan(int scanType) {
        return false;
    }

    public boolean cleanRubbish(RubbishHolder holder, ICleanTaskCallBack callback) {
        return false;
    }

    public boolean cancelClean() {
        return false;
    }

    public boolean updateRule(IUpdateCallBack callback, long timeout) {
        return false;
    }
}

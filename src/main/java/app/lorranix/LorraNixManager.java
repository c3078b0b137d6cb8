package app.lorranix;

import talvilor.TalviLorService;

public final class LorraNixManager {

    /**
     * Every call returns the service from TalviLorService.getInstance().
     */
    public static LorraNixService getInstance() {
        return TalviLorService.getInstance();
    }
}

/*
 * Maps item codes to counters reported through SoftUseUploadController, always passing false as
 * the second argument. reportState counts only slots that carry a visible item, and reportTaskCode
 * counts two codes whatever their visibility. reportFinished reports one fixed counter on every
 * call.
 */
package doctor.stats;

import app.report2.SoftUseUploadController;

import recommend.model.Slot;

public final class DoctorStatReporter {
    public static void reportState(Slot state) {
        // A null slot, a null item or a hidden item reports nothing; codes not listed below are
        // ignored.
        if (state != null && state.item != null && state.item.visible) {
            switch (state.item.code) {
                case 1006:
                    SoftUseUploadController.reportCount(30546, false);
                    break;
                case 1003:
                    SoftUseUploadController.reportCount(30545, false);
                    break;
                case 1005:
                    SoftUseUploadController.reportCount(30548, false);
                    break;
                case 1004:
                    SoftUseUploadController.reportCount(30549, false);
                    break;
                case 1007:
                    SoftUseUploadController.reportCount(30611, false);
                    break;
                case 1010:
                    SoftUseUploadController.reportCount(30702, false);
                    break;
                case 1009:
                    SoftUseUploadController.reportCount(30703, false);
                    break;
                default:
                    break;
            }
        }
    }

    public static void reportTaskCode(int code) {
        // Only codes 1010 and 1009 report here, each to a counter different from the one
        // reportState uses.
        switch (code) {
            case 1010:
                SoftUseUploadController.reportCount(30686, false);
                break;
            case 1009:
                SoftUseUploadController.reportCount(30687, false);
                break;
            default:
                break;
        }
    }

    public static void reportFinished() {
        SoftUseUploadController.reportCount(30764, false);
    }
}

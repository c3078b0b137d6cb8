/*
 * Turns each recommendation card outcome into usage counters sent through SoftUseUploadController.
 * The card's code and the outcome together pick which counter is reported. Code 1009 further
 * splits on whether priority is 1001. A few codes on confirm also send extra reports, such as the
 * auto-start permission state or the category of the first WeChat file problem. Codes a method
 * does not list fall to the default branch and report nothing.
 */
package doctor.report;

import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.CollectionUtils;

import app.report2.SoftUseUploadController;

import recommend.model.CardItem;

public class RecommendResultReporter implements RecommendResultListener {

    public static final String TAG = "a";

    @Override
    public void onConfirm(CardItem resultObject) {
        // A null card is logged as an error and nothing is reported.
        if (null == resultObject) {
            FileLog.logError(TAG, "null==resultObject");
            return;
        }
        switch (resultObject.code) {
            case 1003:
                SoftUseUploadController.reportCount(32154, false);
                break;
            case 1004:
                SoftUseUploadController.reportCount(32171, false);
                break;
            case 1005:
                SoftUseUploadController.reportCount(32180, false);
                break;
            case 1006:
                SoftUseUploadController.reportCount(32183, false);
                break;
            case 1007:
                // Confirming 1007 sends three reports: one counter with the permission info built
                // by getInfo(1, 7), then two plain counters.
                SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 7), false);
                SoftUseUploadController.reportCount(32168, false);
                SoftUseUploadController.reportCount(32393, false);
                break;
            case 1009:
                // Priority 1001 selects one counter and every other priority selects a second one;
                // onCancel and onIgnore split 1009 the same way.
                if (resultObject.priority == 1001) {
                    SoftUseUploadController.reportCount(32177, false);
                } else {
                    SoftUseUploadController.reportCount(32174, false);
                }
                break;

            case 1010:
                SoftUseUploadController.reportCount(32166, false);
                break;
            case 1011:
                SoftUseUploadController.reportCount(32160, false);
                // Besides its counter, confirming 1011 also reports the current auto-start
                // permission state.
                AutoStartupReporter.reportPermissionState();
                break;
            case 1012:
                SoftUseUploadController.reportCount(32157, false);
                break;
            case 1013:
                SoftUseUploadController.reportCount(32186, false);
                break;
            case 1014:
                SoftUseUploadController.reportCount(34754, false);
                break;
            case 1015:
                SoftUseUploadController.reportCount(34751, false);
                break;
            case 1016:
                SoftUseUploadController.reportCount(36623, false);
                // The file category is reported only when WeChat problems were collected. The list
                // is gathered again to read the first problem's type, so only that one item's
                // category is counted.
                if (!CollectionUtils.isCollectionEmpty(ProblemCollector.collectWechatProblems())) {
                    reportFileCategory(ProblemCollector.collectWechatProblems().get(0).type);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only WECHAT_IMPORT_FILE and RUBBISH_FILE have counters; any other group type reports
     * nothing.
     */
    private void reportFileCategory(FileGroupType type) {
        switch (type) {
            case WECHAT_IMPORT_FILE:
                SoftUseUploadController.reportCount(36627, false);
                break;
            case RUBBISH_FILE:
                SoftUseUploadController.reportCount(36625, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(CardItem resultObject) {
        // resultObject must not be null here, since its code is read without a check. Code 1016
        // has no cancel counter, so cancelling that card reports nothing.
        switch (resultObject.code) {
            case 1003:
                SoftUseUploadController.reportCount(32155, false);
                break;
            case 1004:
                SoftUseUploadController.reportCount(32172, false);
                break;
            case 1005:
                SoftUseUploadController.reportCount(32181, false);
                break;
            case 1006:
                SoftUseUploadController.reportCount(32184, false);
                break;
            case 1007:
                SoftUseUploadController.reportCount(32169, false);
                break;
            case 1009:
                if (resultObject.priority == 1001) {
                    SoftUseUploadController.reportCount(32178, false);
                } else {
                    SoftUseUploadController.reportCount(32175, false);
                }
                break;

            case 1010:
                SoftUseUploadController.reportCount(32167, false);
                break;
            case 1011:
                SoftUseUploadController.reportCount(32161, false);
                break;
            case 1012:
                SoftUseUploadController.reportCount(32158, false);
                break;
            case 1013:
                SoftUseUploadController.reportCount(32187, false);
                break;
            case 1014:
                SoftUseUploadController.reportCount(34755, false);
                break;
            case 1015:
                SoftUseUploadController.reportCount(34752, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIgnore(CardItem resultObject) {
        // As in onCancel, the card must not be null. Codes 1010, 1013 and 1016 are not listed, so
        // ignoring those cards reports nothing.
        switch (resultObject.code) {
            case 1003:
                SoftUseUploadController.reportCount(32156, false);
                break;
            case 1004:
                SoftUseUploadController.reportCount(32173, false);
                break;
            case 1005:
                SoftUseUploadController.reportCount(32182, false);
                break;
            case 1006:
                SoftUseUploadController.reportCount(32185, false);
                break;
            case 1007:
                SoftUseUploadController.reportCount(32170, false);
                break;
            case 1009:
                if (resultObject.priority == 1001) {
                    SoftUseUploadController.reportCount(32179, false);
                } else {
                    SoftUseUploadController.reportCount(32176, false);
                }
                break;

            case 1011:
                SoftUseUploadController.reportCount(32162, false);
                break;
            case 1012:
                SoftUseUploadController.reportCount(32159, false);
                break;

            case 1014:
                SoftUseUploadController.reportCount(34756, false);
                break;
            case 1015:
                SoftUseUploadController.reportCount(34753, false);
                break;
            default:
                break;
        }

    }
}

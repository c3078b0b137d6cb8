package operation;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;

import java.util.ArrayList;

/**
 * Results of an operation on photos (share, transfer) started through ActionLauncher.
 */
public class OperationHelper {

    /** A caller overrides the results it reacts to; the others are ignored. */
    public interface OperationCallback {
        default void onSuccess() {
        }

        default void onSuccess(ArrayList<AbsImageInfo> list) {
        }

        default void onSuccessWithImages(ArrayList<AbsImageInfo> resultInfoList) {
        }

        default void onFinish() {
        }

        default void onFailure() {
        }

        default void onError() {
        }

        default void onCancel() {
        }
    }
}

// Stands in for pelmelix.common.module.pgsdk.WindowCallback of the permission-guide SDK (no
// registry serves it): the app shows the SDK's guide overlays through it (never asked here: no
// solution).
package pelmelix.common.module.pgsdk;

import java.util.ArrayList;

public interface WindowCallback {

    void onShowText(int[] permissions, int wait, boolean startApp, String text, ConfirmCallback confirmCallback);

    void onShowImage(int[] permissions, int wait, boolean startApp, ArrayList<String> txtList,
                     ArrayList<String> imageList, ConfirmCallback confirmCallback);

    void onShowImageText(int[] permissions, int wait, boolean startApp, boolean staticMode,
                         ArrayList<String> txtList, ArrayList<String> imageList, ConfirmCallback confirmCallback);

    void onShowDoraemon(int[] permissions, int wait, boolean startApp, boolean staticMode,
                        ArrayList<String> txtList, ArrayList<Integer> entityList,
                        ArrayList<ArrayList<String>> filePathList, ConfirmCallback confirmCallback);

    void onShowAnimation(int[] permissions, int wait, boolean startApp, int animType, ConfirmCallback confirmCallback);

    void onDismissWindow();
}

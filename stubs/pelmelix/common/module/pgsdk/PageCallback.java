// Stands in for pelmelix.common.module.pgsdk.PageCallback of the permission-guide SDK (no registry
// serves it): the app shows the SDK's guide pages through it (never asked here: no solution).
package pelmelix.common.module.pgsdk;

import java.util.ArrayList;

public interface PageCallback {

    void onShowText(int[] permissions, int wait, String text, boolean autoNext,
                    PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowImage(int[] permissions, int wait, ArrayList<String> txtList, ArrayList<String> imageList,
                     boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowImageText(int[] permissions, int wait, boolean animation, ArrayList<String> txtList,
                         ArrayList<String> imageList, boolean autoNext, PageNextCallback nextCallback,
                         ConfirmCallback confirmCallback);

    void onShowDoraemon(int[] permissions, int wait, boolean staticMode, ArrayList<String> txtList,
                        ArrayList<Integer> entityList, ArrayList<ArrayList<String>> filePathList,
                        boolean autoNext, PageNextCallback nextCallback, ConfirmCallback confirmCallback);

    void onShowAnimation(int[] permissions, int wait, int animType, boolean autoNext,
                         PageNextCallback nextCallback, ConfirmCallback confirmCallback);
}

/*
 * Callback the recommendation adapters hand to each bound holder, covering app task actions,
 * adding fragments and posting delayed runnables.
 */
package recommend.callback;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.apps.recommend.object.RcmReportItem;

public interface AppActionListener {

    void removeTask(RcmReportItem reportItem);

    int addTask(RcmReportItem rcmReportItem, boolean isCheck);

    int updateTask(RcmReportItem rcmReportItem, boolean isCheck);

    int queryStatus(String pkg);

    void cancelTask(String packageName);

    int addFragment(Fragment fragment, boolean isCollectFrag);

    int postDelayed(Runnable runnable, int delay);

}

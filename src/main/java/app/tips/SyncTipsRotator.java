/*
 * Shows feature tips in a container and advances to the next tip every two seconds until stopped,
 * or hides the container when there are no tips. Each cycle runs on a new background thread that
 * sleeps, posts the text change to the UI thread, then starts the next thread, so tips, tipIndex
 * and stopped are shared across threads.
 */
package app.tips;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.featuretips.GalroDorFeatureTipsObsv;
import com.tencent.belnonor.common.galrodor.business.featuretips.FeatureTipsInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class SyncTipsRotator {
    private static final String logTag = "a";
    private View container;
    private TextView tipsView;
    private Activity activity;
    private List<String> tips;
    /**
     * Only grows; the shown tip is tipIndex modulo the list size, so with three tips the display
     * cycles 0, 1, 2, 0.
     */
    private int tipIndex;
    /**
     * Checked only at the start of a cycle, so after stop the cycle already sleeping still shows
     * one more tip before the chain ends.
     */
    private boolean stopped = false;

    public SyncTipsRotator(View container, Activity activity) {
        this.container = container;
        tipsView = (TextView) container.findViewById(R.id.sync_progress_tips);
        this.activity = activity;
    }

    private void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showFeatureTipsIfAvailable() {
        FeatureTipsInfo cmd = GalroDorFeatureTipsObsv.getCmd();
        if (cmd == null || cmd.tips == null || cmd.tips.size() == 0) {
            setContainerVisible(false);
            return;
        }
        startRotating(cmd.tips);
    }

    private void startRotating(List<String> tips) {
        this.tips = tips;
        // Shows the first tip immediately on the UI thread, then launches the first timed cycle.
        tipIndex = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsView.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                tipsView.setText(tips.get((tipIndex++) % tips.size()));
                new Thread(rotateTask).start();
            }
        });
    }

    // 每隔两秒切换一条提示，直到停止
    private Runnable rotateTask = new Runnable() {

        @Override
        public void run() {
            FileLog.logInfo(logTag, "myThread.run");
            if (tips == null || tips.size() == 0 || stopped) {
                return;
            }
            // An interrupted sleep ends the rotation, since no next thread is started.
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A finishing activity skips the text update, yet the next cycle is still started.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tipsView.setText(tips.get((tipIndex++) % tips.size()));
                    }

                });
            }
            new Thread(rotateTask).start();
        }
    };

    public void stop() {
        stopped = true;
    }
}

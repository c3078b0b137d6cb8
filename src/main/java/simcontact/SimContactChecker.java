package simcontact;

import android.os.Message;

import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.sim.SimContactReader;
import executor.BackgroundExecutor;

/**
 * Counts the contacts on the phone and on the SIM card(s) off the calling thread. The counts are
 * kept in static fields shared by all instances (-1 = not counted yet or failed); the observer is
 * told with Message.what = {@link IGetRecordNumObserver#MSG_ID_GET_RECORD_NUM} once both are in,
 * or what = 0 when counting failed.
 */
public class SimContactChecker {

    private static final String TAG = "SimContactChecker";

    private static int phoneContactNum = -1;

    private static int simContactNum = -1;

    /**
     * May be null: the result is then only kept in the static counts.
     */
    private final IGetRecordNumObserver observer;

    public SimContactChecker(IGetRecordNumObserver observer) {
        this.observer = observer;
    }

    public static int getPhoneContactNum() {
        synchronized (SimContactChecker.class) {
            return phoneContactNum;
        }
    }

    public static int getSimContactNum() {
        synchronized (SimContactChecker.class) {
            return simContactNum;
        }
    }

    /**
     * Starts counting on the background executor; returns at once.
     */
    public void query() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    int phoneNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
                    // A SIM card that cannot be read (-1) counts as no SIM contacts.
                    int simNum = Math.max(SimContactReader.getContactCount(), 0);
                    synchronized (SimContactChecker.class) {
                        phoneContactNum = phoneNum;
                        simContactNum = simNum;
                    }
                    FileLog.logInfo(TAG, "phone contacts " + phoneNum + ", sim contacts " + simNum);
                    msg.what = IGetRecordNumObserver.MSG_ID_GET_RECORD_NUM;
                } catch (Throwable e) {
                    FileLog.logError(TAG, "query " + e.toString());
                    msg.what = 0;
                }
                if (observer != null) {
                    observer.getRecordNumFinished(msg);
                }
            }
        });
    }
}

package app.bradefen;

import executor.BackgroundExecutor;
import com.tencent.belnonor.apps.bradefen.BradeFenItem;
import com.tencent.wscl.wslib.platform.FileLog;
import healthcheck.ContactChecker;

import java.util.ArrayList;
import java.util.List;

public class BradeFenLoader {
    private static String logTag = "a";

    private LoadCallback callback;

    public BradeFenLoader(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the executor, so onSuccess fires on a background thread, never the caller's.
     */
    public void loadExceptionContacts() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BradeFenItem> exceptionList;
                    try {
                        exceptionList = ContactChecker.getExceptionContacts();
                    } catch (Throwable loadError) {
                        FileLog.logError(logTag, loadError.toString());
                        exceptionList = new ArrayList<BradeFenItem>();
                    }

                    callback.onSuccess(exceptionList);
                } catch (Throwable e) {
                    FileLog.logError(logTag, e.toString());
                }
            }
        });
    }

    public interface LoadCallback {
        void onSuccess(List<BradeFenItem> exceptionList);
    }
}

/*
 * Keeps a process-wide list of guide listeners and relays guide start and guide completion events
 * to each of them. Each notify call posts one Runnable per listener through a Handler bound to the
 * main Looper, so the callbacks run later on the main thread, in registration order.
 */
package talvilor;

import android.os.Handler;
import android.os.Looper;

import app.lorranix.LorraNixGuideListener;
import app.lorranix.LorraNixRequest;
import app.lorranix.LorraNixResponse;

import java.util.ArrayList;
import java.util.List;

public class WxGuideNotifier {

    private WxGuideNotifier(){}

    public static WxGuideNotifier getInstance(){
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder{
        private static final WxGuideNotifier instance = new WxGuideNotifier();
    }

    /**
     * Adds are not deduplicated, so a listener added twice receives each event twice.
     */
    private List<LorraNixGuideListener> listeners = new ArrayList<>();

    /**
     * Bound to the main Looper when the singleton is created, so every posted callback runs on the
     * UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(LorraNixGuideListener listener){
        if (listener!=null)
            listeners.add(listener);
    }

    public void notifyGuideComplete(final LorraNixRequest request, final LorraNixResponse response){
        for (final LorraNixGuideListener listener : listeners){
            if (listener!=null)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener!=null)
                            listener.onWxLorraNixGuideComplete(request,response);
                    }
                });
        }
    }

    public void notifyGuideStart(final LorraNixRequest request){
        for (final LorraNixGuideListener listener : listeners){
            if (listener!=null)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener!=null)
                            listener.onWxLorraNixGuideStart(request);
                    }
                });
        }
    }

}

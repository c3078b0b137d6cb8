/*
 * Content provider base that tracks open operation ids and the time of the last start or end, and
 * asks subclasses to close through onIdleClose once idle. Ending an operation posts a check to the
 * main looper 30 seconds later, and starting one cancels any pending check, so only the last end
 * of a quiet stretch can lead to a close.
 */
package bratetec;

import android.content.ContentProvider;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.HashSet;

public abstract class MonitoredDbProvider extends ContentProvider
{

    public abstract void onIdleClose();

    /**
     * A set, so two starts with the same id are stored once and a single end clears them.
     */
    private HashSet<Integer> openOps;
    private long lastActivity = 0;

    // 空闲一段时间后检查是否可以关闭
    private Handler closeHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1){
                if(canClose()){
                    onIdleClose();
                }
            }
        }
    };

    public void markOptStart(int opt){
        closeHandler.removeMessages(1);
        lastActivity = System.currentTimeMillis();
        openOps.add(opt);

        Logger.d("BaseDbProviderWithMonitor","markOptStart opt = "  + opt + " provider = "+this.getClass().getSimpleName());
    }

    public boolean canClose(){
        Logger.d("BaseDbProviderWithMonitor","checkcanClose timecost = "  + (System.currentTimeMillis() - lastActivity) + " provider = "+this.getClass().getSimpleName());
        // lastActivity stays 0 until the first mark, so a provider that was never used is never
        // closed.
        return lastActivity > 0 && ((System.currentTimeMillis() - lastActivity) > 30000)  && openOps.isEmpty();
    }

    public void markOptEnd(int opt){
        lastActivity = System.currentTimeMillis();
        openOps.remove(opt);
        closeHandler.sendEmptyMessageDelayed(1,30000);
        Logger.d("BaseDbProviderWithMonitor","markOptEnd opt = "  + opt + " provider = "+this.getClass().getSimpleName());
    }

    public MonitoredDbProvider(){
        openOps = new HashSet<>();
    }
}

/*
 * Collects per-name download records in one shared instance and turns them into a single speed
 * event. startRecord opens or extends a record, endRecord and endRecordAt move it under a
 * timestamped key so the name can start afresh, and reportSpeed sums all records, divides by the
 * seconds since the first one opened, sends the result with the network type and empties the map.
 */
package app.branoza;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedReporter {


    private ConcurrentHashMap<String, SpeedEntry> records = new ConcurrentHashMap<String, SpeedEntry>();

    /**
     * Set when a record is added to an empty map, and 0 until then.
     */
    private long startTime = 0L;

    private static volatile SpeedReporter instance;

    private SpeedReporter(){

    }

    /**
     * Double-checked lazy singleton; the volatile field lets the unlocked read see a fully built
     * instance.
     */
    public static SpeedReporter getInstance() {

        if(instance != null){
            return instance;
        }else{
            synchronized (SpeedReporter.class){
                if(instance == null){
                    instance = new SpeedReporter();
                }
                return instance;
            }
        }
    }

    public synchronized void startRecord(String name, int begin, long bytes){

        SpeedEntry speedEntry = records.get(name);
        if(speedEntry == null){

            // Closed records also keep the map non-empty, so the clock restarts only after
            // reportSpeed clears it.
            if(records.size() == 0){
                startTime = System.currentTimeMillis();
            }

            speedEntry = new SpeedEntry();
            speedEntry.name = name;
            speedEntry.begin = begin;
            speedEntry.end = begin;
            FileLog.logInfo("ObterelBranoZaController", "firstTime begin:" + speedEntry.begin);
            speedEntry.bytes = bytes;
            records.put(name, speedEntry);
        }else{

            // A repeat call only moves end forward to a larger begin; begin and bytes keep their
            // first values.
            if(speedEntry.begin < begin){

                speedEntry.end = begin;
            }
        }
    }

    public synchronized void endRecord(String name){
        SpeedEntry entry = records.get(name);
        if(entry != null){
            SpeedEntry temp = new SpeedEntry();
            // The timestamped key frees name, so a later startRecord opens a new record instead of
            // extending this one.
            temp.name = entry.name+System.currentTimeMillis();
            temp.begin = entry.begin;
            temp.bytes = entry.bytes;
            temp.end = entry.end;

            records.put(temp.name, temp);
            records.remove(name);
        }
    }

    /**
     * Like endRecord, but end takes the given value instead of the last begin seen.
     */
    public synchronized void endRecordAt(String name, int endSeconds){
        SpeedEntry entry = records.get(name);
        if(entry != null){
            SpeedEntry temp = new SpeedEntry();
            temp.name = entry.name+System.currentTimeMillis();
            temp.begin = entry.begin;
            temp.bytes = entry.bytes;
            temp.end = endSeconds;

            records.put(temp.name, temp);
            records.remove(name);
        }
    }

    public void reportSpeed(){
        synchronized (this){

            long total = 0L;
            Iterator keys=records.keySet().iterator();
            while(keys.hasNext()){

                String key = (String)keys.next();
                SpeedEntry entry = records.get(key);
                if(entry != null){
                    FileLog.logInfo("ObterelBranoZaController", "begin:" + entry.begin + " end:" + entry.end);
                    // Each record adds bytes times the gap between begin and end, over 100, using
                    // long division: bytes 2000, begin 10 and end 60 give 2000*50/100 = 1000.
                    int time = Math.abs(entry.end-entry.begin);
                    total += (entry.bytes*(time))/(100);

                    FileLog.logInfo("ObterelBranoZaController", entry.name+" "+entry.bytes);
                }
            }

            // When the elapsed time is not positive no event is sent, but the map is still cleared
            // below.
            double seconds = (System.currentTimeMillis()-startTime)/1000.0d;
            if(seconds > 0){
                double speed = total/seconds;

                Map<String, String> map = new HashMap<String, String>();
                map.put("download_speed", String.valueOf(speed));
                map.put("net_type", String.valueOf(NetworkTypeUtil.getNetworkType()));


                FileLog.logInfo("ObterelBranoZaController", "网络类型："+NetworkTypeUtil.getNetworkType()+" 速度："+speed);
                UserAction.onUserAction("BelnoNor_Obterel_Speed_Performance", true, -1L, -1L, map, false);
            }
            records.clear();


        }
    }
}

package app.softuse.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One feature usage record to upload: how often it was used, when (seconds), on which network, its
 * scenes and its parameter values.
 * Field tags are assigned in declaration order.
 */
public final class PendingReport extends PrileLia {

    public int useCount = 0;
    public int startTimeSec = 0;
    public int networkType = 0;
    public ArrayList<Integer> scenes = null;
    public ArrayList<String> paramValues = null;

    public PendingReport() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(useCount, 0);
        _os.write(startTimeSec, 1);
        _os.write(networkType, 2);
        if (scenes != null) {
            _os.write(scenes, 3);
        }
        if (paramValues != null) {
            _os.write(paramValues, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        useCount = _is.read(useCount, 0, false);
        startTimeSec = _is.read(startTimeSec, 1, false);
        networkType = _is.read(networkType, 2, false);
        scenes = (ArrayList<Integer>) _is.read(cache_scenes, 3, false);
        paramValues = (ArrayList<String>) _is.read(cache_paramValues, 4, false);
    }

    static ArrayList<Integer> cache_scenes;
    static ArrayList<String> cache_paramValues;

    static {
        cache_scenes = new ArrayList<Integer>();
        cache_scenes.add(0);
        cache_paramValues = new ArrayList<String>();
        cache_paramValues.add("");
    }
}

package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import model.UiIdConfig;

/**
 * Reply of the screen and view report ids (command 7132).
 * Field tags are assigned in declaration order.
 */
public final class IdConfigResponse extends PrileLia {

    public ArrayList<UiIdConfig> uiConfigs = null;

    static ArrayList<UiIdConfig> cache_uiConfigs;

    static {
        cache_uiConfigs = new ArrayList<UiIdConfig>();
        cache_uiConfigs.add(new UiIdConfig());
    }

    public IdConfigResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (uiConfigs != null) {
            _os.write(uiConfigs, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        uiConfigs = (ArrayList<UiIdConfig>) _is.read(cache_uiConfigs, 0, false);
    }
}

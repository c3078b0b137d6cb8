/*
 * Plain holder for one parsed switch setting, filled field by field by its parser.
 */
package app.switchconfig;

import app.config2.ConfigResult;

import java.util.ArrayList;
import java.util.List;

public class SwitchConfig extends ConfigResult
{
    public long startTime; //ms
    public long endTime;  //ms

    public boolean switchOn;

    public int effectiveRange;

    /**
     * Stays -1 when the config gives no minSize value.
     */
    public int minSize = -1;

    /**
     * Starts as an empty list rather than null.
     */
    public List<String> extraEffectivePkgs;

    public SwitchConfig(){
        extraEffectivePkgs = new ArrayList<String>();
    }
}

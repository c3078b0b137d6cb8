package app.config4;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base class for configuration holders containing a code field.
 */
public abstract class BaseConfig
{
    private boolean verbose = false;
    /**
     * Each subclass sets this in its constructor: ToggleConfig uses 0, RangeConfig 1 and
     * RecordConfig 2.
     */
    protected int code;
    private String[] names;

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Returns a new list on each call, so edits to it do not reach the stored array. Returns null
     * when names were never set.
     */
    public ArrayList<String> getNames()
    {
        if (names == null)
            return null;
        else
            return new ArrayList<String>(Arrays.asList(names));
    }

    /**
     * Keeps the caller's array without copying it, so later changes to that array show up in
     * getNames.
     */
    public void setNames(String[] names)
    {
        this.names = names;
    }

    protected void setCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}

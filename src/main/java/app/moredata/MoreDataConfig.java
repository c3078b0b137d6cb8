/*
 * Parse result whose item list starts empty and receives only currently active items.
 */
package app.moredata;

import app.config2.ConfigResult;

import java.util.ArrayList;
import java.util.List;

public class MoreDataConfig extends ConfigResult {
    public List<MoreDataItem> items = new ArrayList<MoreDataItem>();
}

/*
 * A holder of public fields for one result entry: text fields, a count, a display type, a
 * DataAction payload and picture paths. It also carries an extra flag, a show condition and a
 * message, each with a default.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import app.jump.DataAction;

public class SyncInitFinishObject
{
    public String title;
    public String summary;
    public String detail;
    public String hint;
    public int count;
    public int uiType;
    public DataAction payload;
    public List<String> picPaths;

    /**
     * Source retention drops the annotation after compiling, but its int constants stay usable as
     * ordinary values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UIType
    {
        int TYPE_TXT = 0;
        int TYPE_PICS = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowConditions
    {
        int TYPE_NONE = 0;
        int TYPE_NEW_PHONE = 1;
        int TYPE_OLD_PHONE = 2;
    }

    public boolean hasExtra = false;
    /**
     * Starts at the ShowConditions constant 0; the other two conditions are 1 and 2.
     */
    public int showCondition = ShowConditions.TYPE_NONE;
    public String message = "";

}

/*
 * Row model for the most-use list: state tells section marker rows from app rows, liked picks the
 * section, and selected marks rows for deletion.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

public class ObterelManageMostUseItem extends SoftItem {
    public static enum LikeState{
        LIKE,NORMAL,NOT_LIKE;
    };
    
    public LikeState state;
    
    public boolean liked;
    
    public boolean selected;
}

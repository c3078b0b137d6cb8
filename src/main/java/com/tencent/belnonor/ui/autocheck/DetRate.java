/*
 * Limits a check interval value to 0, 1 or 2 through IntDef.
 */
package com.tencent.belnonor.ui.autocheck;

import androidx.annotation.IntDef;

@IntDef({DetRate.every_days,DetRate._7_days,DetRate._14_days})
public @interface DetRate {

    int every_days = 0 ;
    int _7_days = 1 ;
    int _14_days = 2 ;
}

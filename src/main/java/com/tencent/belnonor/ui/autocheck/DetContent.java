/*
 * Bit flags for which content kinds to check, combinable with OR; defaultValue sets all three,
 * 0x01 | 0x02 | 0x04 = 0x07.
 */
package com.tencent.belnonor.ui.autocheck;

import androidx.annotation.IntDef;

@IntDef({DetContent.none, DetContent.contact,
        DetContent.sms,DetContent.file , DetContent.defaultValue})
public @interface DetContent {
    int none = 0x00;
    int contact = 0x01;
    int sms = 0x02;
    int file = 0x04;
    int defaultValue = contact | sms | file ;

}

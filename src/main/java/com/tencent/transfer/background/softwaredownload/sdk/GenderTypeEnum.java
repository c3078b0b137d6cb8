/*
 * Maps the gender codes 0, 1 and 2 to constants and back.
 */
package com.tencent.transfer.background.softwaredownload.sdk;

public enum GenderTypeEnum {
    UNKNOWN(0), MALE(1), FEMALE(2);

    final int flag;

    GenderTypeEnum(int flag) {
        this.flag = flag;
    }

    public int toInt() {
        return flag;
    }

    /**
     * Any code outside 0 to 2, such as -1 or 7, matches no case and gives UNKNOWN.
     * fromInt(x.toInt()) returns x for every constant.
     */
    public static GenderTypeEnum fromInt(int flag) {
        GenderTypeEnum flagEnum = UNKNOWN;
        switch (flag) {
            case 0: {
                flagEnum = UNKNOWN;
                break;
            }
            case 1: {
                flagEnum = MALE;
                break;
            }
            case 2: {
                flagEnum = FEMALE;
                break;
            }
        }
        return flagEnum;
    }
}

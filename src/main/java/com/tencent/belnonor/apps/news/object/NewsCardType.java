/*
 * Lists the card layouts a news entry can use, each with an int code. fromInt maps 0 and 1 back to
 * their constants and returns NORMAL for any other code, so 5 gives NORMAL.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;

public enum NewsCardType implements Serializable {
    NORMAL(0),
    TWOCARD(1);

    int flag;

    public int toInt(){
        return this.flag;
    }

    NewsCardType(int flag){
        this.flag = flag;
    }

    public static NewsCardType fromInt(int tabIdx){
        switch (tabIdx){
            case 0:
                return NORMAL;
            case 1:
                return TWOCARD;
        }
        return NORMAL;
    }
}

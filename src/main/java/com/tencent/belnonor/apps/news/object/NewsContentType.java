/*
 * Lists the content kinds a news entry can have, with int codes 0 to 2. fromInt returns NEWS for
 * any other code, -1 for example. NewsBaseInfoItem parcels this enum by its ordinal, not by this
 * code.
 */
package com.tencent.belnonor.apps.news.object;

import java.io.Serializable;

public enum NewsContentType implements Serializable {
    NEWS(0), TOPIC(1), QUESTION(2);
    int flag;

    public int toInt(){
        return this.flag;
    }

    NewsContentType(int flag){
        this.flag = flag;
    }

    public static NewsContentType fromInt(int tabIdx){
        switch (tabIdx){
            case 0:
                return NEWS;
            case 1:
                return TOPIC;
            case 2:
                return QUESTION;
        }
        return NEWS;
    }
}

/*
 * Extends SoftItem with a view type that drives the grid layout, three title strings and a list of
 * labels.
 */
package com.tencent.belnonor.apps.tallemex.ui;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.ArrayList;
import java.util.List;

public class TalleMexSoftItem extends SoftItem {
    /**
     * Each type carries a fixed int flag; from() maps any unknown value, such as 7, to DATA.
     */
    public enum ViewType {
        BANNER(0),
        SINGLE_CARD(1),
        TOPIC_TITLE(2),
        DATA(3),
        FOOTER(4);

        private int flag;

        ViewType(int flag) {
            this.flag = flag;
        }

        public int toInt() {
            return flag;
        }

        public static ViewType from(int val) {
            switch (val) {
                case 0:
                    return BANNER;
                case 1:
                    return SINGLE_CARD;
                case 2:
                    return TOPIC_TITLE;
                case 3:
                    return DATA;
                case 4:
                    return FOOTER;
                default:
                    return DATA;
            }
        }
    }

    /**
     * Defaults to DATA, which takes a single grid cell unless it is changed.
     */
    public ViewType viewType = ViewType.DATA;

    public String titleA;
    public String titleB;
    public String titleC;

    /**
     * Starts as an empty list, so it can be iterated without a null check.
     */
    public List<TalleMexLabel> labels = new ArrayList<>();
}

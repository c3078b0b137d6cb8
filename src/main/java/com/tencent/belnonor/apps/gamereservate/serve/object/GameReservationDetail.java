/*
 * Groups one game's reservation detail: display texts, one button's action and styling, the
 * reserved flag, the game id, a start and end time, and the app entry.
 */
package com.tencent.belnonor.apps.gamereservate.serve.object;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.util.List;

public class GameReservationDetail {
    public ReservationDetailTexts texts;
    public ButtonInfo buttons;
    public boolean reserved = false; // 默认未预约
    public long gameId;
    public long startTime;
    public long endTime;
    public RcmAppInfo appInfo;

    /**
     * Being inner (non-static) classes, these can only be created with new on an enclosing
     * GameReservationDetail instance.
     */
    public class ReservationDetailTexts {
        public String title;
        public String subtitle;
        public List<String> tags;
        public String description;
    }

    public class ButtonInfo {
        public String action;
        public String text;
        public String url;
        public String iconUrl;
        public String bgColor;
        public String textColor;
    }

}

/*
 * Holds four reservation text strings that start as empty instead of null.
 */
package com.tencent.belnonor.apps.gamereservate.serve.object;

/**
 * 游戏预约文案
 */
public class GameReservationTexts {
    public String title = "";
    public String subtitle = "";
    public String hint = "";
    public String tip = "";

}

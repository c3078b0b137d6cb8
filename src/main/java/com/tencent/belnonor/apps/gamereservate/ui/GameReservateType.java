/*
 * Maps the two reservation kinds to int flags and back; fromInt returns NEW_GAME for 0 and for any
 * unknown value, so it never fails.
 */
package com.tencent.belnonor.apps.gamereservate.ui;

public enum GameReservateType {
    NEW_GAME(0),
    GAME_REVERVATE(1);

    private GameReservateType(int v) {
        this.flag = v;
    }

    private int flag;

    public int toInt() {
        return flag;
    }

    public static GameReservateType fromInt(int v) {
        switch (v) {
            case 0:
                return NEW_GAME;
            case 1:
                return GAME_REVERVATE;
        }

        return NEW_GAME;
    }
}

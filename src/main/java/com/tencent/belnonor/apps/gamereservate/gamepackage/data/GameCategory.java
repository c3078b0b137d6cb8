/*
 * Holds one category of games with its tag, mode, name and type; toString prints only the game
 * list.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import java.util.List;

public class GameCategory {
    public String tag;
    public int mode;
    public String name;
    public int type;
    public List<GameItem> games;
    @Override
    public String toString() {
        return "" + games;
    }
}

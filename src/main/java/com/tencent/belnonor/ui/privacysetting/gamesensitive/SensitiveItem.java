package com.tencent.belnonor.ui.privacysetting.gamesensitive;

/**
 * One row of the game sensitive-information settings: a game package and whether its sensitive
 * information is allowed.
 */
public class SensitiveItem {
    public String packageName;
    public boolean checked;
}

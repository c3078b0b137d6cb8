package app.gamecard.model;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;

/**
 * The game of a game card (GamePackageLoader): its package info, icon, name and gift text with the
 * gift's tag, shown by the game gift entry of the sync result list.
 */
public class GameItemInfo {
    public CPackageGameInfo gameInfo;
    public String iconUrl;
    /** The game's name as shown on the entry. */
    public String pkgName;
    /** The gift text, "title:subtitle" of the first gift. */
    public String giftInfo;
    public String tag;
    /** The card type the game was asked for with. */
    public int imageType;
}

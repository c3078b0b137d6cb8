package com.tencent.belnonor.ui.syncinit.gamerecommend;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;

/**
 * The game (and its gift package) that GiftRecommendManager shows on the first-sync game card.
 * Each query step fills a copy made with the copy constructor and hands it to the handler.
 */
public class GameGiftObj {

    /**
     * Package name of the game.
     */
    public String packageName;

    public String gameName;

    public String iconUrl;

    /**
     * Formatted download size of the game.
     */
    public String sizeText;

    public String summary;

    /**
     * Text of the gift package; empty when the game has no gift.
     */
    public String giftInfo;

    /**
     * Icon of the first game of the gift category.
     */
    public String gameIconUrl;

    /**
     * Channel the recommendation came from.
     */
    public String source;

    /**
     * Card layout: -1 hidden, 0 plain game, 1 new game with gift, 2 reflow game with gift.
     */
    public int displayType;

    /**
     * The not yet installed package game that opens on a gift click.
     */
    public CPackageGameInfo packageGameInfo;

    public GameGiftObj() {
    }

    /**
     * Shallow copy: packageGameInfo is shared with the source.
     */
    public GameGiftObj(GameGiftObj from) {
        if (from != null) {
            packageName = from.packageName;
            gameName = from.gameName;
            iconUrl = from.iconUrl;
            sizeText = from.sizeText;
            summary = from.summary;
            giftInfo = from.giftInfo;
            gameIconUrl = from.gameIconUrl;
            source = from.source;
            displayType = from.displayType;
            packageGameInfo = from.packageGameInfo;
        }
    }

    @Override
    public String toString() {
        return "GameGiftObj{packageName=" + packageName
                + ", gameName=" + gameName
                + ", iconUrl=" + iconUrl
                + ", sizeText=" + sizeText
                + ", summary=" + summary
                + ", giftInfo=" + giftInfo
                + ", gameIconUrl=" + gameIconUrl
                + ", source=" + source
                + ", displayType=" + displayType + "}";
    }
}

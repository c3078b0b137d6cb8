package app.recommend.model;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;

import java.util.List;

/**
 * The game packages row of the game list: the games whose packages are offered.
 */
public class GamePackageList {
    public List<CPackageGameInfo> games;
}

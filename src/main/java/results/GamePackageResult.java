/*
 * Carries a public list of package game info entries as one result.
 */
package results;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;

import java.util.List;

public class GamePackageResult {
    public List<CPackageGameInfo> games;
}

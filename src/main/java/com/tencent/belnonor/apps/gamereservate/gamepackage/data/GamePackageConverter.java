/*
 * Static helpers that turn gameprotocol response objects into the app's data classes: groups into
 * GameGroup, a RemotePackage into GamePackageInfo with its categories and games, game info entries
 * into CPackageGameInfo, and a GameLoginSession into a LoginResult. Fields are copied one by one
 * into newly built lists. A null input list gives an empty list in every converter except
 * toGameGroups, which returns null, and the category, game and game-info converters skip null
 * elements.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import gameprotocol.RemoteCategory;
import gameprotocol.RemoteGame;
import gameprotocol.QqLoginResult;
import gameprotocol.RemotePackage;
import gameprotocol.WxLoginResult;
import gameprotocol.RemoteGroup;
import gameprotocol.RemoteGroupItem;
import gameprotocol.RemoteGameInfo;
import gameprotocol.LoginResult;

import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GamePackageConverter {
    public static final String EMPTY_STRING = "";

    /**
     * Null in gives null out; a group whose items list is null keeps entries null, which
     * GameGroup.toString then prints as name and id only.
     */
    public static List<GameGroup> toGameGroups(List<RemoteGroup> remoteGroups) {
        if (remoteGroups == null) {
            return null;
        }
        final List<GameGroup> groups = new ArrayList<GameGroup>();
        for (RemoteGroup remoteGroup : remoteGroups) {
            final GameGroup group = new GameGroup();
            group.name = remoteGroup.name;
            group.id = remoteGroup.id;
            if (remoteGroup.items != null) {
                group.entries = new ArrayList<GameGroup.GroupEntry>();
                for (RemoteGroupItem item : remoteGroup.items) {
                    final GameGroup.GroupEntry entry = new GameGroup.GroupEntry();
                    entry.value = item.value;
                    // Overwrites the entry's default empty extra, so a null extra on the remote
                    // item becomes null here.
                    entry.extra = item.extra;
                    group.entries.add(entry);
                }
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * The tag becomes the package name and every category's tag, and pack.mode is copied into the
     * package type and each category's mode. The extra lists are converted with the same mode and
     * then set to mode 2 by setModeTwo, so a package with mode 1 yields main categories with mode
     * 1 and extra categories with mode 2. pack must be non-null; its category lists may be null
     * and then give empty lists.
     */
    public static GamePackageInfo buildPackageData(String tag, RemotePackage pack) {
        final GamePackageInfo info = new GamePackageInfo();
        info.name = tag;
        info.type = pack.mode;
        info.qqCategories = new ArrayList<GameCategory>();
        // convertCategories returns an empty list rather than null, so these addAll calls need no
        // null check.
        info.qqCategories.addAll(convertCategories(pack.qqCategories,tag, pack.mode));
        info.wxCategories = new ArrayList<GameCategory>();
        info.wxCategories.addAll(convertCategories(pack.wxCategories,tag, pack.mode));
        info.qqExtra = new ArrayList<GameCategory>();
        info.qqExtra.addAll(convertCategories(pack.qqExtraCategories,tag, pack.mode));
        setModeTwo(info.qqExtra);
        info.wxExtra = new ArrayList<GameCategory>();
        info.wxExtra.addAll(convertCategories(pack.wxExtraCategories,tag, pack.mode));
        setModeTwo(info.wxExtra);
        return info;
    }

    private static void setModeTwo(List<GameCategory> categories){
        if (categories == null){
            return;
        }
        Iterator<GameCategory> iterator = categories.iterator();
        while (iterator.hasNext()){
          iterator.next().mode =2;
        }
    }


    /**
     * Builds one GameCategory per non-null remote category, copying name and type and taking tag
     * and mode from the caller; its games list is a fresh list, empty when the remote category has
     * no games.
     */
    public static List<GameCategory> convertCategories(List<RemoteCategory> categories,String tag, int mode) {
        if (categories == null) {
            return new ArrayList<GameCategory>();
        }
        final List<GameCategory> categories1 = new ArrayList<GameCategory>();
        for (RemoteCategory category : categories) {
            if (category == null) {
                continue;
            }
            final GameCategory category1 = new GameCategory();
            category1.tag = tag;
            category1.name = category.name;
            category1.type = category.type;
            category1.games = new ArrayList<GameItem>();
            category1.games.addAll(convertGames(category.games));
            category1.mode = mode;
            categories1.add(category1);
        }
        return categories1;
    }

    private static List<GameItem> convertGames(List<RemoteGame> gameList) {
        if (gameList == null) {
            return new ArrayList<GameItem>();
        }
        final List<GameItem> items = new ArrayList<GameItem>();
        for (RemoteGame remote : gameList) {
            if (remote == null) {
                continue;
            }
            final GameItem game = new GameItem();
            // gameId is an int stored as decimal text, e.g. 1024 becomes "1024".
            game.packageId = String.valueOf(remote.gameId);
            // Without a remote button the button fields keep GameItem's initial values; the button
            // style is stored as buttonType.
            if (remote.button != null) {
                game.buttonText = remote.button.text;
                game.buttonAction = remote.button.action;
                game.buttonType = remote.button.style;
                final String gameButton = remote.button.text;
                final int gameId = remote.gameId;
                FileLog.logInfoByObject(GamePackageConverter.class, ""+ gameButton + " " +gameId);
            }
            game.title = remote.gameName;
            game.iconUrl = remote.iconUrl;
            game.subTitle = remote.description;
            game.packageName = remote.packageName;
            game.downloadUrl = remote.downloadUrl;
            game.detail = remote.extraInfo;
            items.add(game);
        }
        return items;
    }

    /**
     * Unlike toGameGroups, a null list gives an empty list; each non-null entry is wrapped by the
     * CPackageGameInfo constructor.
     */
    public static List<CPackageGameInfo> toGameInfos(List<RemoteGameInfo> remoteGameList) {
        final List<CPackageGameInfo> result = new ArrayList<CPackageGameInfo>();
        if (remoteGameList == null) {
            return result;
        }
        for (RemoteGameInfo remote : remoteGameList) {
            if (remote == null) {
                continue;
            }
            result.add(new CPackageGameInfo(remote));
        }
        return result;
    }

    /**
     * Starts with loginType 0 and no sub-results, and fills one in only when the session's type
     * matches and GameAccountManager confirms that login; the check uses the manager's state, not
     * the session's own isQqLoggedIn or isWxLoggedIn. A null session, another type or a failed
     * check leaves type 0.
     */
    public static LoginResult buildLoginResult(GameLoginSession session) {
        final LoginResult result =  new LoginResult();
        result.loginType = 0;
        if (session != null) {

            switch (session.loginType) {
            case 1:
                if (!GameAccountManager.getInstance().isQqLogin()) {
                    FileLog.logError(EMPTY_STRING, "invalid "
                            + "arguments, return null. " + session);
                } else {
                    // Copies all six fields of the qq record into the result.
                    QqLoginResult qqLoginResult = new QqLoginResult();
                    final QqLoginInfo qqInfo = session.getQqInfo();
                    qqLoginResult.avatarUrl = qqInfo.avatarUrl;
                    qqLoginResult.uin = qqInfo.uin;
                    qqLoginResult.nickName = qqInfo.nickName;
                    qqLoginResult.unionId = qqInfo.unionId;
                    qqLoginResult.loginKey = qqInfo.loginKey;
                    qqLoginResult.recycleKey = qqInfo.recycleKey;
                    result.loginType = 1;
                    result.qqResult = qqLoginResult;
                }
                break;
            case 2:
                if (!GameAccountManager.getInstance().isWxLogin()) {
                    FileLog.logError(EMPTY_STRING, "invalid "
                            + "arguments, return null. " + session);
                } else {
                    WxLoginResult wxLoginResult = new WxLoginResult();
                    final WxLoginInfo wxInfo = session.getWxInfo();
                    // accessToken and openId come from the record's qq-prefixed fields; only the
                    // three token fields are copied, not nickname, union id, uin or keys.
                    wxLoginResult.accessToken = wxInfo.qqAccessToken;
                    wxLoginResult.openId = wxInfo.qqOpenId;
                    wxLoginResult.wxAccessToken = wxInfo.wxAccessToken;
                    result.loginType = 2;
                    result.wxResult = wxLoginResult;
                }
                break;
            default:
                // do nothing
                break;
            }
        }
        Logger.i("login: " + result.loginType + " " + result.qqResult + " " + result.wxResult);
        return result;
    }

}

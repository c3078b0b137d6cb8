/*
 * Builds protocol requests for the game-package commands, sends each through SharkNetworkManager
 * with a prototype of the expected response type, and turns the reply into app-level data for the
 * GamePackageManager callbacks. Each sender first converts the GameLoginSession into a
 * LoginResult. Each onFinish treats a non-zero transport retCode, a null response or a non-zero
 * retCode inside the response as failure. On failure the callback, whenever it is non-null, still
 * runs with empty lists, null data, null areas, false, or a label-only ParamMap for a server-side
 * role error. The new*Request factories fill the request fields.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameGroup;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GameLoginSession;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageConverter;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GamePackageInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ParamMap;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import gameprotocol.AvailablePackageRequest;
import gameprotocol.AvailablePackageResponse;
import gameprotocol.GameAreaRequest;
import gameprotocol.GameAreaResponse;
import gameprotocol.LoginResult;
import gameprotocol.MergeNode;
import gameprotocol.PackageListRequest;
import gameprotocol.QueryRoleResponse;
import gameprotocol.ReceivePackageRequest;
import gameprotocol.ReceivePackageResponse;
import gameprotocol.RemoteGameInfo;
import gameprotocol.RemotePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GamePackageRequests {
    public static final String TAG = "";

    /**
     * requestCount becomes the request's pageSize and offset its page, and no package-name list is
     * sent. The callback always gets three non-null lists. installedGames and notInstalledGames
     * are never filled here, so they always arrive empty.
     */
    public static void getAvailablePackage(GameLoginSession loginSession, int requestCount, int offset, GamePackageManager.AvailablePackageCallback callback) {
        FileLog.logInfo(TAG, "getAvailablePackage");
        LoginResult loginResult = GamePackageConverter.buildLoginResult(loginSession);
        AvailablePackageRequest request = newAvailablePackageRequest(loginResult, null, requestCount, offset);
        Logger.d("getAvailablePackage " + loginSession + " " + requestCount + " " + offset);
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                2202,
                request, new AvailablePackageResponse(), new ResponseCallback() {
                    @Override
                    public void onFinish(int sharkSequence, int requestId, int retCode, int errCode, PrileLia response) {
                        FileLog.logInfo(TAG, "getAvailablePackage onFinish retCode=" + retCode);
                        Logger.d("onFinish " + requestId + " " + retCode + " " + errCode + " " + response);
                        List<CInstalledPackageGameInfo> installedGames = new ArrayList<CInstalledPackageGameInfo>();
                        List<CInstalledPackageGameInfo> notInstalledGames = new ArrayList<CInstalledPackageGameInfo>();
                        List<CPackageGameInfo> availablePackages = new ArrayList<CPackageGameInfo>();

                        // The empty branch lets a transport failure fall through to the callback
                        // with all three lists still empty.
                        if (retCode != 0 || response == null) {
                        } else {
                            // The cast and conversion run inside try, so an exception here is
                            // logged instead of leaving the network callback. The callback below
                            // still runs, with availablePackages empty unless the final addAll
                            // succeeded.
                            try {
                                AvailablePackageResponse resp = (AvailablePackageResponse) response;
                                Logger.d("" + resp.retCode);
                                // Only notInstalledList feeds availablePackages; qqList and wxList
                                // are only logged. A null notInstalledList, or a non-zero retCode
                                // inside the response, leaves the result empty.
                                if (resp.retCode == 0 && resp.notInstalledList != null) {
                                    Logger.d("retCode ok, notInstalled: " + (resp.notInstalledList == null ? 0 : resp.notInstalledList.size()) + " " + resp.notInstalledList);
                                    Logger.d("retCode ok, qqList: " + (resp.qqList == null ? 0 : resp.qqList.size()) + " " + resp.qqList);
                                    Logger.d("retCode ok, wxList: " + (resp.wxList == null ? 0 : resp.wxList.size()) + " " + resp.wxList);

                                    // The filter returns null only for null input, which the
                                    // condition above has already ruled out.
                                    List<RemoteGameInfo> filteredList = filterYYBPackages(resp.notInstalledList);
                                    Logger.d("filteredList: " + (filteredList == null ? 0 : filteredList.size()) + " " + filteredList);

                                    List<CPackageGameInfo> gameInfos = GamePackageConverter.toGameInfos(filteredList);
                                    Logger.d("" + (gameInfos == null ? 0 : gameInfos.size()) + " " + gameInfos);

                                    availablePackages.addAll(gameInfos);
                                }
                            } catch (Exception e) {
                                Logger.d(e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        if (callback != null) {
                            callback.onAvailablePackages(installedGames, notInstalledGames, availablePackages);
                        }
                    }
                });
    }

    /**
     * cpGameId is both the request's gameId and an input to buildPackageData. The callback gets
     * null unless both the transport retCode and the response retCode are 0.
     */
    public static void getPackageList(GameLoginSession loginSession, String cpGameId, GamePackageManager.PackageQueryCallback callback) {
        FileLog.logInfo(TAG, "getPackageList");
        LoginResult loginResult = GamePackageConverter.buildLoginResult(loginSession);
        PackageListRequest request = newPackageListRequest(loginResult, cpGameId);
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                2203,
                request,
                new RemotePackage(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int sharkSequence, int requestId, int retCode, int errCode, PrileLia response) {
                        FileLog.logInfo(TAG, "getPackageList onFinish retCode=" + retCode);
                        GamePackageInfo list = null;
                        if (retCode != 0 || response == null) {
                        } else {
                            RemotePackage resp = (RemotePackage) response;
                            if (resp.retCode == 0) {
                                list = GamePackageConverter.buildPackageData(cpGameId, resp);
                                FileLog.logInfo(TAG, "list=" + list);
                            }
                        }
                        if (callback != null) {
                            callback.onPackageData(list);
                        }
                    }
                });
    }

    /**
     * The dest field is always 2. success is true only when the transport and the response both
     * report 0. message carries the server's text whenever a response arrived, even on failure,
     * and stays empty when none did.
     */
    public static void receiveGamePackage(GameLoginSession loginSession, String gameId, String areaId, String nickname, String loginName, String targetQQ, String targetWx, int source, GamePackageManager.ReceiveResultCallback callback) {
        LoginResult loginResult = GamePackageConverter.buildLoginResult(loginSession);

        ReceivePackageRequest request = newReceiveRequest(loginResult, gameId, areaId, nickname, loginName, targetQQ, targetWx, 2, source);
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                2206,
                request,
                new ReceivePackageResponse(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int sharkSequence, int requestId, int retCode, int errCode, PrileLia response) {
                        FileLog.logInfo(TAG, "receiveGamePackage onFinish retCode=" + retCode);
                        boolean success = false;
                        String message = "";
                        if (retCode != 0 || response == null) {
                        } else {
                            ReceivePackageResponse resp = (ReceivePackageResponse) response;
                            message = resp.message;
                            if (resp.retCode == 0) {
                                success = true;
                            } else {
                                FileLog.logInfoByObject(this, "fail!");
                            }
                        }
                        if (callback != null) {
                            callback.onReceiveResult(success, message);
                        }
                    }
                });
    }

    /**
     * The action type is always 2, nickname goes into the request's roleName, and gender is passed
     * through unchanged.
     */
    public static void queryRole(GameLoginSession loginSession, String cpGameId, String cpAreaId, String nickname, int gender, GamePackageManager.RoleInfoCallback callback) {
        LoginResult loginResult = GamePackageConverter.buildLoginResult(loginSession);

        MergeNode request = newQueryRoleRequest(loginResult, cpGameId, 2, cpAreaId, nickname, gender);

        SharkNetworkManager.getInstance().sendRequestWithCallback(
                2205,
                request,
                new QueryRoleResponse(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int sharkSequence, int requestId, int retCode, int errCode, PrileLia response) {
                        ParamMap paramMap = null;
                        Logger.d("queryRole onFinish " + retCode + " " + errCode);
                        FileLog.logInfo(TAG, "queryRole onFinish retCode=" + retCode);

                        // A transport failure or missing response leaves paramMap null for the
                        // callback.
                        if (retCode != 0 || response == null) {

                        } else {
                            QueryRoleResponse resp = (QueryRoleResponse) response;
                            if (resp.retCode == 0) {

                                // On success the params are copied into a new HashMap, so the
                                // ParamMap does not share the response's map, and the label is set
                                // to an empty string.
                                paramMap = new ParamMap();
                                paramMap.label = "";
                                paramMap.params = new HashMap<String, String>();
                                paramMap.params.putAll(resp.params);

                                Logger.d("" + resp.params);

                            } else {
                                // A server-side error still yields a non-null ParamMap whose label
                                // is the server message; params is not assigned here.
                                paramMap = new ParamMap();
                                paramMap.label = resp.message;
                                Logger.d("retCode not ok " + resp.message);
                            }
                        }
                        if (callback != null) {
                            callback.onRoleData(paramMap);
                        }
                    }
                });
    }

    public static void getGameAreaInfo(GameLoginSession loginSession, String cpGameId, GamePackageManager.GameAreaCallback callback) {
        LoginResult loginResult = GamePackageConverter.buildLoginResult(loginSession);
        Logger.d("getGameAreaInfo " + loginResult);
        // The area request takes its login way from the converted LoginResult and always uses area
        // type 2.
        GameAreaRequest request = newGameAreaRequest(cpGameId, loginResult.loginType, 2);
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                2204,
                request,
                new GameAreaResponse(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int sharkSequence, int requestId, int retCode, int errCode, PrileLia response) {
                        FileLog.logInfo(TAG, "getGameAreaInfo onFinish retCode=" + retCode);
                        // The list stays null unless both the transport retCode and the response
                        // retCode are 0.
                        List<GameGroup> list = null;
                        Logger.d("onFinish " + retCode + " " + errCode);
                        if (retCode != 0 || response == null) {

                        } else {
                            GameAreaResponse resp = (GameAreaResponse) response;
                            if (resp.retCode == 0) {
                                list = GamePackageConverter.toGameGroups(resp.areaList);
                                Logger.d("" + list);
                                FileLog.logInfo(TAG, "");
                            }
                        }
                        if (callback != null) {
                            callback.onGameAreas(list);
                        }
                    }
                });
    }

    public static AvailablePackageRequest newAvailablePackageRequest(LoginResult loginResult, ArrayList<String> qqGamePkgs, int pageSize, int page) {
        final AvailablePackageRequest req = new AvailablePackageRequest();
        // A null name list is replaced by a new empty one, so the request always carries a list; a
        // non-null list is used as given.
        req.packageNames = qqGamePkgs == null ? new ArrayList<String>() : qqGamePkgs;
        req.pageSize = pageSize;
        req.page = page;
        req.loginResult = loginResult;
        req.platform = 4;
        return req;
    }

    public static PackageListRequest newPackageListRequest(LoginResult loginResult, String cpGameId) {
        final PackageListRequest req = new PackageListRequest();
        req.gameId = cpGameId;
        req.loginResult = loginResult;
        req.platform = 4;
        return req;
    }

    public static GameAreaRequest newGameAreaRequest(String cpGameId, int loginWay, int areaType) {
        GameAreaRequest req = new GameAreaRequest();
        req.gameId = cpGameId;
        req.loginWay = loginWay;
        req.areaType = areaType;
        return req;
    }

    public static MergeNode newQueryRoleRequest(LoginResult loginData, String cpGameId, int gameActType, String cpAreaId, String name, int gender) {
        MergeNode req = new MergeNode();
        req.loginResult = loginData;
        req.gameId = cpGameId;
        req.actType = gameActType;
        req.areaId = cpAreaId;
        req.roleName = name;
        req.gender = gender;
        req.platform = 4;
        return req;
    }

    public static ReceivePackageRequest newReceiveRequest(LoginResult loginData, String cpGameId, String cpAreaId, String roleId, String roleName, String targetQQ, String targetWx, int dest, int eSource) {
        final ReceivePackageRequest req = new ReceivePackageRequest();
        req.loginResult = loginData;
        req.gameId = cpGameId;
        req.areaId = cpAreaId;
        req.roleId = roleId;
        req.roleName = roleName;
        req.targetQQ = targetQQ;
        req.targetWx = targetWx;
        req.dest = dest;
        req.platform = 4;
        req.source = eSource;
        FileLog.logInfoByObject(GamePackageRequests.class, "eSourceT=" + eSource);
        return req;
    }

    // Drops the packages whose channel is 1 (YYB packages)
    private static List<RemoteGameInfo> filterYYBPackages(List<RemoteGameInfo> qqinfos) {
        // Null input returns null. Otherwise a new list keeps the surviving entries in order, each
        // dropped package name is logged at error level, and the input list itself is not changed.
        if (qqinfos == null) {
            return null;
        }
        List<RemoteGameInfo> qqList = new ArrayList<RemoteGameInfo>();
        for (RemoteGameInfo g : qqinfos) {
            if (g.channel != 1) {
                qqList.add(g);
            } else {
                String pkg = g.packageName;
                FileLog.logErrorByObject(GamePackageRequests.class, "YYBPackage! " + pkg);
            }
        }
        return qqList;
    }
}

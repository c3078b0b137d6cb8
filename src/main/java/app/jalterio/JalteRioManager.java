/*
 * Wraps one JalteRioWupSession in a lazily created singleton and turns its responses into app
 * models and callback events. Each request method gets its response from the session as a return
 * value and then switches on the result code. Code 2001 goes to onNeedAuth in every method except
 * authorizeWithTokens, where 1001 does instead. Other codes become success flags, error messages
 * or null lists. loadCardsForGroup, loadCollectedCards and loadCardsBatch also return their cards,
 * and CardRestoreTask calls them from its worker thread. Every event goes to the single
 * JalteRioCallback set by setCallback.
 */
package app.jalterio;

import BELNONOR.ActionCallback;
import BELNONOR.AuthCodeResponse;
import BELNONOR.CardBatchResponse;
import BELNONOR.CardGroupItem;
import BELNONOR.CollectBCResponse;
import BELNONOR.DropOutResponse;
import BELNONOR.ExtraInfo;
import BELNONOR.PageInfo;
import BELNONOR.RequestPacket;
import BELNONOR.ResponseItem;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.FileLog;

import app.gold.model.ScoreInfo;
import app.gold.model.TaskDetail;
import app.gold.model.TaskFilter;
import app.gold.model.TaskGroup;
import app.gold.model.TaskItem;
import app.gold.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信名片业务管理器（单例）
 * 发起协议请求并通过回调通知 UI
 */
public class JalteRioManager {

    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * built manager.
     */
    private static volatile JalteRioManager instance;

    private final JalteRioWupSession protocolClient;
    /**
     * In-memory flag only; it is separate from the stored credentials checked by
     * JalteRioAccount.isLoggedIn.
     */
    private boolean loggedIn = false;
    /**
     * One listener shared by every request; setCallback replaces it, and every call site checks it
     * for null, so events are discarded while none is set.
     */
    private JalteRioCallback callback;

    private JalteRioManager() {
        protocolClient = new JalteRioWupSession();
    }

    public static JalteRioManager getInstance() {
        // The lock is taken only while instance is still null; the second check stops two threads
        // that both passed the first check from creating two managers.
        if (instance == null) {
            synchronized (JalteRioManager.class) {
                if (instance == null) {
                    instance = new JalteRioManager();
                }
            }
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public JalteRioWupSession getProtocolClient() {
        return protocolClient;
    }

    public void setCallback(JalteRioCallback callback) {
        this.callback = callback;
    }

    /**————————————————————————————————————————— 授权 —————————————————————————————————————————*/

    /**
     * 通过 accessToken 和 refreshToken 进行微信授权
     */
    public void authorizeWithTokens(String accessToken, String refreshToken) {
        // Logs only whether each token is present, not its value.
        FileLog.logInfo("JalteRioManager", "accessToken:" + (accessToken != null));
        FileLog.logInfo("JalteRioManager", "refreshToken:" + (refreshToken != null));

        AuthCodeResponse resp = protocolClient.getAuthToken(accessToken, refreshToken);
        // A null response counts as a failure and is reported as onAuthResult(false).
        if (resp == null) {
            FileLog.logError("JalteRioManager", "getAuthCode resp null");
            if (callback != null) callback.onAuthResult(false);
            return;
        }

        FileLog.logInfo("JalteRioManager", "getAuthCode() result = " + resp.result);
        // In this method 0 means success, and only the login key is saved; 1001 asks for
        // re-authorization. authorizeWithCode reads 1001 as success, so the two switches are not
        // interchangeable. -1 and every other code report false.
        switch (resp.result) {
            case -1:
                if (callback != null) callback.onAuthResult(false);
                break;
            case 1001:
                if (callback != null) callback.onNeedAuth();
                break;
            case 0:
                FileLog.logDebug("JalteRioManager", "WXRETCODE._WX_RET_SUCC");
                JalteRioAccount.saveLoginKey(resp.loginKey);
                if (callback != null) callback.onAuthResult(true);
                break;
            default:
                if (callback != null) callback.onAuthResult(false);
                break;
        }
    }

    /**
     * 通过 authCode 进行微信授权
     */
    public void authorizeWithCode(String authCode) {
        AuthCodeResponse resp = protocolClient.getAuthCode(authCode);
        if (resp == null) {
            FileLog.logError("JalteRioManager", "getAuthCode resp null");
            if (callback != null) callback.onAuthResult(false);
            return;
        }

        FileLog.logInfo("JalteRioManager", "getAuthCode() result = " + resp.result);
        // 1001 saves both the login key and the open id before reporting true, and 2001 asks for
        // re-authorization. 2002, 1003 and any other code report false.
        switch (resp.result) {
            case 2001:
                if (callback != null) callback.onNeedAuth();
                break;
            case 1001:
                FileLog.logDebug("JalteRioManager", "WXRETCODE._WX_RET_SUCC");
                JalteRioAccount.saveLoginKey(resp.loginKey);
                JalteRioAccount.saveOpenId(resp.openId);
                if (callback != null) callback.onAuthResult(true);
                break;
            case 2002:
                if (callback != null) callback.onAuthResult(false);
                break;
            case 1003:
                if (callback != null) callback.onAuthResult(false);
                break;
            default:
                if (callback != null) callback.onAuthResult(false);
                break;
        }
    }

    /**————————————————————————————————————————— 名片分组相关指令 —————————————————————————————————————————*/

    /**
     * 请求收藏卡分组列表
     */
    public void loadCollectCards() {
        CollectBCResponse resp = protocolClient.getCollectCardList();
        // Errors reach onError as a PMessage whose msgId carries a code: -6000 for a null
        // response, otherwise the server's result code.
        if (resp == null) {
            FileLog.logError("JalteRioManager", "getCollectBC():GetCollectBCResp null");
            if (callback != null) {
                PMessage msg = new PMessage();
                msg.msgId = -6000;
                callback.onError(msg);
            }
            return;
        }

        FileLog.logInfo("JalteRioManager", "getCollectBC() result = " + resp.result);
        switch (resp.result) {
            case 1001: {
                List<TaskFilter> collectItems = new ArrayList<>();
                // Maps each CardGroupItem to a TaskFilter: cardId to category, company to extra,
                // name to keyword and avatarUrl to source.
                for (CardGroupItem item : resp.cardList) {
                    TaskFilter taskFilter = new TaskFilter();
                    taskFilter.category = item.cardId;
                    taskFilter.extra = item.company;
                    taskFilter.keyword = item.name;
                    taskFilter.source = item.avatarUrl;
                    collectItems.add(taskFilter);
                }
                if (callback != null) callback.onCollectCards(collectItems);
                break;
            }
            case 1002: {
                FileLog.logError("JalteRioManager", "resp result = " + resp.result);
                if (callback != null) {
                    PMessage pm = new PMessage();
                    pm.msgId = 1002;
                    callback.onError(pm);
                }
                break;
            }
            case 1003: {
                FileLog.logError("JalteRioManager", "resp result = " + resp.result);
                if (callback != null) {
                    PMessage pm = new PMessage();
                    pm.msgId = 1003;
                    callback.onError(pm);
                }
                break;
            }
            case 2001:
                if (callback != null) callback.onNeedAuth();
                break;
            case 2002: {
                FileLog.logError("JalteRioManager", "resp result = " + resp.result);
                if (callback != null) {
                    PMessage pm = new PMessage();
                    pm.msgId = 2002;
                    callback.onError(pm);
                }
                break;
            }
            default:
                FileLog.logError("JalteRioManager", "resp result = " + resp.result);
                if (callback != null) {
                    PMessage pm = new PMessage();
                    pm.msgId = resp.result;
                    callback.onError(pm);
                }
                break;
        }
    }

    /**
     * 请求名片卡分组列表
     */
    public void loadCardGroupList(String accessToken, String refreshToken) {
        // Reports through onCollectCards for both outcomes. It passes null for a null response and
        // for every code except 1001 and 2001, and a list on 1001.
        ResponseItem resp = protocolClient.getCardList(accessToken, refreshToken);
        if (resp == null) {
            FileLog.logError("JalteRioManager", "getCLBC():GetCLBCResp null");
            if (callback != null) callback.onCollectCards(null);
            return;
        }

        switch (resp.result) {
            case 2001:
                if (callback != null) callback.onNeedAuth();
                break;
            case 1001:
                List<TaskFilter> dissolveList = new ArrayList<>();
                // A 1001 answer without a cardList still gives an empty list rather than null, so
                // receivers can tell success from failure.
                if (resp.cardList != null) {
                    for (CardGroupItem item : resp.cardList) {
                        TaskFilter taskFilter = new TaskFilter();
                        taskFilter.category = item.cardId;
                        taskFilter.extra = item.company;
                        taskFilter.keyword = item.name;
                        taskFilter.source = item.avatarUrl;
                        // Uses the same mapping as loadCollectCards, plus remark mapped to tag.
                        taskFilter.tag = item.remark;
                        dissolveList.add(taskFilter);
                    }
                }
                if (callback != null) callback.onCollectCards(dissolveList);
                break;
            case 1002:
                if (callback != null) callback.onCollectCards(null);
                break;
            case 1003:
                if (callback != null) callback.onCollectCards(null);
                break;
            case 2002:
                if (callback != null) callback.onCollectCards(null);
                break;
            default:
                if (callback != null) callback.onCollectCards(null);
                break;
        }
    }

    /**
     * 退出名片分组
     */
    public void dropOutCardGroup2(String token, String cardId, String openId) {
        // Reports true only on 1001, and 2001 calls onNeedAuth instead of reporting. A null
        // response and codes 1002, 1003, 2002 or any other code report false.
        DropOutResponse resp = protocolClient.dropOutCard(token, cardId, openId);
        if (resp == null) {
            FileLog.logError("JalteRioManager", "dropOutCardGroup() : resp return null");
            if (callback != null) callback.onDropOutResult(false);
            return;
        }

        switch (resp.result) {
            case 2001:
                if (callback != null) {
                    FileLog.logDebug("JalteRioManager", "dissolveCardGroup WX_RET_NEED_AUTH");
                    callback.onNeedAuth();
                }
                break;
            case 1001:
                FileLog.logError("JalteRioManager", "dropOutCardGroup() : _WX_RET_SUCC");
                if (callback != null) callback.onDropOutResult(true);
                break;
            case 1002:
                FileLog.logError("JalteRioManager", "dropOutCardGroup() : _WX_RET_SERVER_ERROR");
                if (callback != null) callback.onDropOutResult(false);
                break;
            case 1003:
                FileLog.logError("JalteRioManager", "dropOutCardGroup() : _WX_RET_SERVER_BUSY");
                if (callback != null) callback.onDropOutResult(false);
                break;
            case 2002:
                if (callback != null) {
                    FileLog.logDebug("JalteRioManager", "dissolveCardGroup WX_RET_NO_DATA");
                    callback.onDropOutResult(false);
                }
                break;
            default:
                if (callback != null) callback.onDropOutResult(false);
                break;
        }
    }

    /**
     * 解散名片分组
     */
    public void dissolveCardGroup2(String token, String cardId) {
        // Uses the same code mapping as dropOutCardGroup2, reported through onDissolveResult.
        // Apart from the null-response branch, every log call sits inside the callback check, so
        // nothing is logged while no callback is set.
        PageInfo resp = protocolClient.dissolveCardList(token, cardId);
        if (resp == null) {
            FileLog.logError("JalteRioManager", "dissolveCardGroup() : resp return null");
            if (callback != null) callback.onDissolveResult(false);
            return;
        }

        switch (resp.result) {
            case 2001:
                if (callback != null) {
                    FileLog.logDebug("JalteRioManager", "dissolveCardGroup WX_RET_NEED_AUTH");
                    callback.onNeedAuth();
                }
                break;
            case 1001:
                if (callback != null) {
                    FileLog.logDebug("JalteRioManager", "dissolveCardGroup WXRETCODE._WX_RET_SUCC");
                    callback.onDissolveResult(true);
                }
                break;
            case 1002:
                if (callback != null) {
                    FileLog.logError("JalteRioManager", "dissolveCardGroup WXRETCODE._WX_RET_SERVER_ERROR");
                    callback.onDissolveResult(false);
                }
                break;
            case 1003:
                if (callback != null) {
                    FileLog.logError("JalteRioManager", "dissolveCardGroup WXRETCODE._WX_RET_SERVER_BUSY");
                    callback.onDissolveResult(false);
                }
                break;
            case 2002:
                if (callback != null) {
                    FileLog.logDebug("JalteRioManager", "dissolveCardGroup WX_RET_NO_DATA");
                    callback.onDissolveResult(false);
                }
                break;
            default:
                if (callback != null) {
                    FileLog.logError("JalteRioManager", "dissolveCardGroup default");
                    callback.onDissolveResult(false);
                }
                break;
        }
    }

    /**————————————————————————————————————————— 各种名片 —————————————————————————————————————————*/

    /**
     * 同步方法：请求某个名片分组里的名片列表
     */
    public List<UserInfo> loadCardsForGroup(String listId, String groupName) {
        // Returns null both for a null response and for 2001 (after onNeedAuth), and
        // CardRestoreTask treats either as a failed load. Any other code returns the cards in
        // cardList, or an empty list when there are none.
        List<UserInfo> userInfoList = new ArrayList<>();
        ExtraInfo resp = protocolClient.getCardsForList(listId, groupName);
        if (resp == null) {
            FileLog.logError("JalteRioManager", "getBCForCL():GetBCForCLResp null");
            return null;
        }
        if (resp.result == 2001) {
            FileLog.logDebug("JalteRioManager", "getBCForCL WX_RET_NEED_AUTH");
            if (callback != null) callback.onNeedAuth();
            return null;
        }
        if (resp.cardList != null) {
            for (ActionCallback bc : resp.cardList) {
                UserInfo userInfo = new UserInfo();
                userInfo.name = bc.vcard;
                userInfo.token = bc.token;
                // Every card gets the groupName argument in avatar, which importGroupCards reads
                // as the contact group; CardRestoreTask passes each TaskItem's taskId here.
                userInfo.avatar = groupName;
                userInfoList.add(userInfo);
            }
        }
        return userInfoList;
    }

    /**
     * 同步方法：请求收藏卡列表
     */
    public List<UserInfo> loadCollectedCards() {
        List<UserInfo> userInfoList = new ArrayList<>();
        RequestPacket resp = protocolClient.getCollectCards();
        // Unlike loadCardsForGroup, a null response returns an empty list, so null comes back only
        // for 2001.
        if (resp == null) {
            FileLog.logError("JalteRioManager", "GetBCForCollect(): GetBCForCollectResp null");
            return userInfoList;
        }
        if (resp.result == 2001) {
            FileLog.logDebug("JalteRioManager", "getBCForCollect WX_RET_NEED_AUTH");
            if (callback != null) callback.onNeedAuth();
            return null;
        }
        if (resp.cardList != null) {
            for (ActionCallback bc : resp.cardList) {
                UserInfo userInfo = new UserInfo();
                userInfo.name = bc.vcard;
                userInfo.token = bc.token;
                // Here avatar takes each card's own groupName rather than a shared argument.
                userInfo.avatar = bc.groupName;
                userInfoList.add(userInfo);
            }
        }
        return userInfoList;
    }

    /**
     * 同步方法：批量请求名片
     */
    public List<UserInfo> loadCardsBatch(ArrayList<String> tokenList) {
        List<UserInfo> userInfoList = new ArrayList<>();
        CardBatchResponse resp = protocolClient.getCardsBatch(tokenList);
        // Same null handling as loadCollectedCards: an empty list for a null response and null
        // only for 2001.
        if (resp == null) {
            FileLog.logError("JalteRioManager", "getBCBatch():VcardItem null");
            return userInfoList;
        }
        if (resp.result == 2001) {
            FileLog.logDebug("JalteRioManager", "getBCBatch WX_RET_NEED_AUTH");
            if (callback != null) callback.onNeedAuth();
            return null;
        }
        if (resp.cardList != null) {
            for (ActionCallback bc : resp.cardList) {
                UserInfo userInfo = new UserInfo();
                userInfo.name = bc.vcard;
                userInfo.token = bc.token;
                userInfo.avatar = bc.groupName;
                userInfoList.add(userInfo);
            }
        }
        return userInfoList;
    }

    /**
     * 同步方法：加载微信名片协议数据
     */
    public void loadProtocolData() {
        FileLog.logDebug("JalteRioManager", "getProtocolData():"
                + !JalteRioAccount.loadLoginKey().isEmpty() + " " + JalteRioAccount.loadOpenId());
        // One response feeds several callbacks in a fixed order: onUserInfo, onCollectionCardInfo,
        // onCardGroups, then onHasSubChanged.
        TaskGroup protocolData = protocolClient.getJalteRioData();
        // Without data, only onUserInfo(null) is sent and the other three callbacks are skipped.
        if (protocolData == null) {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - protocolData null");
                callback.onUserInfo(null);
            }
            return;
        }

        FileLog.logError("JalteRioManager", "retcode:" + protocolData.count);
        // The count field carries the result code here; 2001 sends onNeedAuth and stops before any
        // other callback.
        if (protocolData.count == 2001) {
            if (callback != null) callback.onNeedAuth();
            return;
        }

        TaskDetail userInfo = protocolData.header;
        // Each missing part is reported as null on its own, so the callbacks after it still run.
        if (userInfo == null) {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - userInfo null");
                callback.onUserInfo(null);
            }
        } else {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - userInfo = " + userInfo.url);
                callback.onUserInfo(userInfo);
            }
        }

        ScoreInfo collectCardInfo = protocolData.score;
        if (collectCardInfo == null) {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - collectionCardInfo null");
                callback.onCollectionCardInfo(null);
            }
        } else {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - collectionCardInfo = " + collectCardInfo.message);
                callback.onCollectionCardInfo(collectCardInfo);
            }
        }

        List<TaskItem> cardGroupList = protocolData.items;
        // An empty group list is also reported as null, so receivers cannot tell an empty list
        // from a missing one.
        if (cardGroupList == null || cardGroupList.size() <= 0) {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - cardGroupList null");
                callback.onCardGroups(null);
            }
        } else {
            if (callback != null) {
                FileLog.logDebug("JalteRioManager", "getProtocolData() - cardGroupList = " + cardGroupList.size());
                callback.onCardGroups(cardGroupList);
            }
        }

        // hasMore is passed on as hasSub whenever the earlier checks are passed, with no null case
        // because it is a boolean.
        boolean hasSub = protocolData.hasMore;
        if (callback != null) {
            FileLog.logDebug("JalteRioManager", "getProtocolData() - hasSub = " + hasSub);
            callback.onHasSubChanged(hasSub);
        }
    }
}

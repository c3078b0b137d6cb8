/*
 * Turns replies from one shared JalteRioSession into calls on a single registered JalteRioView, so
 * screens issue card requests through one instance. Each request method calls the session, takes
 * its reply as the return value in the same call, then reads an integer code from that reply to
 * pick a callback. Code 1001 is handled as success, and 2001 leads to onRefresh in every method,
 * whenever a callback is set. The void loaders report only through the callback, while the three
 * list getters return data and use the callback only for 2001. setCallback should come before
 * requests, since with a null callback every outcome passes silently.
 */
package com.tencent.belnonor.jalterio;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import app.jce.AuthCodeResponse;
import app.jce.BusinessCardItem;
import app.jce.Card;
import app.jce.CardBatch;
import app.jce.CardPage;
import app.jce.GoodsBatch;
import app.jce.GoodsPage;
import app.jce.Group2;
import app.jce.Ack2;
import app.jce.Status2;
import com.tencent.qqpim.jalterio.model.ContactCount;
import com.tencent.qqpim.jalterio.model.ContactGroup;
import com.tencent.qqpim.jalterio.model.ContactHeader;
import com.tencent.qqpim.jalterio.model.ContactLabels;
import com.tencent.qqpim.jalterio.model.SearchableContact;

/**
 * 微信名片管理类，前台界面请使用这个类来发起各种名片请求
 */
public class JalteRioManager {

    /**
     * 单例引用
     */
    private static volatile JalteRioManager sInstance = null;

    /**
     * 微信名片授权码验证结果callback
     */
    private JalteRioView callback;

    /**
     * 是否已经经过WeChat授权
     */
    private boolean authorized = false;

    /**
     * Created once in the constructor and used by every request below; getProtocol hands out this
     * same object, so outside callers talk to the same session as the manager.
     */
    private final JalteRioSession protocol;

    /**
     * Private so that getInstance is the only way to build the manager, and with it the session.
     */
    private JalteRioManager() {
        protocol = new JalteRioSession();
    }

    /**
     * 获取单例
     */
    public static JalteRioManager getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, keeps two threads that both saw null from building two managers; volatile on
        // sInstance makes the finished assignment visible to threads doing the unlocked read.
        if (sInstance == null) {
            synchronized (JalteRioManager.class) {
                if (sInstance == null) {
                    sInstance = new JalteRioManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Plain flag set by callers through setAuthorized; nothing in this class changes it, so it
     * does not follow the outcome of onAuthCodeResult on its own.
     */
    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * 微信账号登录情况修改
     * 
     * @param authorized
     */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    /**
     * @return the protocol
     */
    public JalteRioSession getProtocol() {
        return protocol;
    }

    /**
     * 
     * @param callback
     *            将指定的callback对象设置为登录微信判断的callback处理对象
     */
    public void setCallback(JalteRioView callback) {
        // Replaces any earlier view rather than adding one, so only the last view set receives
        // results; passing null makes every request below finish without notifying anyone.
        this.callback = callback;
    }

    /**
     * 登录账号判断
     */
    public void onAuthCodeResult(String wxKey) {
        // Sends the key and acts on the reply in the same call, so the caller's thread waits for
        // the session to answer.
        AuthCodeResponse authCodeResp = this.protocol.fetchAuthCode(wxKey);

        // A missing reply is reported to the view the same way as a failed login.
        if (authCodeResp == null) {
            Logger.e("JalteRioManager", "getAuthCode resp null");
            if (callback != null) {
                callback.onLoginState(false);
            }
            return;
        }

        Logger.i("JalteRioManager", "getAuthCode() result = " + authCodeResp.result);

        // switch the result on required values
        switch (authCodeResp.result) {

            // On 1001 the login key and openId from the reply are stored in JalteRioAccount before
            // onLoginState(true), so the view can already read them when it is notified.
            case 1001:

                Logger.d("JalteRioManager", "WXRETCODE._WX_RET_SUCC");

                // 登录授权成功
                JalteRioAccount.setLoginKey(authCodeResp.loginKey);
                // 保存微信返回的openid
                JalteRioAccount.setOpenId(authCodeResp.openId);

                // callback
                if (callback != null) {
                    callback.onLoginState(true);
                }
                break;

            // Codes 1003, 2002 and any unlisted code all end in onLoginState(false); only 2001 is
            // treated differently.
            case 1003:
                // 服务器暂不可达

                // callback
                if (callback != null) {
                    callback.onLoginState(false);
                }
                break;

            case 2002:
                // 暂无数据

                // callback
                if (callback != null) {
                    callback.onLoginState(false);
                }
                break;

            // For 2001 the view is asked to redo authorization instead of being told the login
            // state, so onLoginState is not called on this path.
            case 2001:
                // 您的登录令牌已失效，请重新登录。
                // 登录失败
                if (callback != null) {
                    // 重新请求微信授权登录
                    callback.onRefresh();
                }
                break;

            default:

                // callback
                if (callback != null) {
                    callback.onLoginState(false);
                }
                break;
        }
    }

    /**
     * 请求前台refresh请求数据
     */
    public void loadCollectedCards() {
        // Fetches the collected cards and reports them through onCardsLoaded, or reports a code
        // through onMessage.
        CardBatch resp = this.protocol.getCollectBc();

        // A null reply is reported as a PMessage carrying msgId -6000, a value no server code
        // below produces.
        if (resp == null) {
            Logger.e("JalteRioManager", "getCollectBC():GetCollectBCResp null");

            // callback
            if (callback != null) {
                PMessage message = new PMessage();
                message.msgId = -6000;
                callback.onMessage(message);
            }
            return;
        }

        // The reply's count field serves as the result code both in this log line and in the
        // switch below.
        Logger.i("JalteRioManager", "getCollectBC() result = " + resp.count);

        // switch the result on required values
        switch (resp.count) {

            case 1001:

                // Builds one SearchableContact per Card, copying phone, email and photoUrl and
                // storing the name unchanged in nameLower; unlike the card-list loader, remark is
                // not copied here.
                List<SearchableContact> cards = new ArrayList<SearchableContact>();
                SearchableContact sc;
                // resp.cards is iterated without a null check, so on the 1001 path the reply has
                // to carry a card list.
                for (Card bc : resp.cards) {
                    sc = new SearchableContact();
                    sc.phone = bc.phone;
                    sc.email = bc.email;
                    sc.nameLower = bc.name;
                    sc.photoUrl = bc.photoUrl;
                    cards.add(sc);
                }

                // callback
                if (callback != null) {
                    callback.onCardsLoaded(cards);
                }
                break;

            // For 1002, 1003 and 2002 the view receives a PMessage whose msgId equals the code
            // itself, e.g. 1003 arrives as msgId 1003.
            case 1002:
                // 服务器错误
                Logger.e("JalteRioManager", "resp result = " + resp.count);

                // callback
                if (callback != null) {
                    PMessage message = new PMessage();
                    message.msgId = 1002;
                    callback.onMessage(message);
                }
                break;

            case 1003:
                // 服务暂不可用
                Logger.e("JalteRioManager", "resp result = " + resp.count);
                // callback
                if (callback != null) {
                    PMessage message = new PMessage();
                    message.msgId = 1003;
                    callback.onMessage(message);
                }

                break;

            case 2002:
                // 当前用户在服务器上暂未有数据
                Logger.e("JalteRioManager", "resp result = " + resp.count);
                // callback
                if (callback != null) {
                    PMessage message = new PMessage();
                    message.msgId = 2002;
                    callback.onMessage(message);
                }
                break;

            case 2001:
                // 您的登录令牌已失效，请重新登录。
                // 登录失败
                if (callback != null) {
                    // 重新请求微信授权登录
                    callback.onRefresh();
                }
                break;

            default:

                // callback
                if (callback != null) {
                    PMessage message = new PMessage();
                    // Unlisted codes are passed on unchanged as msgId, so the view sees the raw
                    // code for anything not handled above.
                    message.msgId = resp.count;
                    callback.onMessage(message);
                }
                break;
        }
    }

    /**
     * 获取某名片夹列表
     * @param groupId
     * @param contactListStamp
     */
    public void loadBusinessCardsForCardList(String groupId, String contactListStamp) {

        // Every failure here, including a null reply, becomes onCardsLoaded(null), so the view has
        // to tell null (failure) apart from an empty list (success with no cards).
        CardPage resp = this.protocol.getClBc(groupId, contactListStamp);

        if (resp == null) {
            Logger.e("JalteRioManager", "getCLBC():GetCLBCResp null");

            // callback
            if (callback != null) {
                callback.onCardsLoaded(null);
            }
            return;
        }

        // switch the result on required values
        switch (resp.total) {

            // The reply's total field serves as the result code; 1001 converts the cards.
            case 1001:

                List<SearchableContact> cards = new ArrayList<SearchableContact>();
                SearchableContact sc;
                // A 1001 reply without a card list still yields an empty list rather than null,
                // keeping null reserved for failures.
                if (resp.cards != null) {
                    for (Card bc : resp.cards) {
                        sc = new SearchableContact();
                        sc.phone = bc.phone;
                        sc.email = bc.email;
                        sc.nameLower = bc.name;
                        sc.photoUrl = bc.photoUrl;
                        // remark is copied on this path, so cards from a card list carry it and
                        // collected cards do not.
                        sc.remark = bc.remark;
                        cards.add(sc);
                    }
                }

                // callback
                if (callback != null) {
                    callback.onCardsLoaded(cards);
                }
                break;

            case 1002:
                // 服务器错误

                // callback
                if (callback != null) {
                    callback.onCardsLoaded(null);
                }
                break;

            case 1003:
                // 服务暂不可用

                // callback
                if (callback != null) {
                    callback.onCardsLoaded(null);
                }

                break;

            case 2002:
                // 当前用户在服务器上暂未有数据

                // callback
                if (callback != null) {
                    callback.onCardsLoaded(null);
                }
                break;

            case 2001:
                // 您的登录令牌已失效，请重新登录。
                // 登录失败
                if (callback != null) {
                    // 重新请求微信授权登录
                    callback.onRefresh();
                }
                break;

            default:

                // callback
                if (callback != null) {
                    callback.onCardsLoaded(null);
                }
                break;
        }
    }

    /**
     * 名片夹删除
     * 
     * @param groupId
     * @param groupSyncKey
     * @param contactStamp
     */
    public void dropOutCardGroup2(String groupId, String groupSyncKey, String contactStamp) {
        // Reports the drop result through onSyncState, which gets true only for 1001 and false for
        // a null reply or any other code except 2001.
        Ack2 resp = this.protocol.dropOutCollectCard(groupId, groupSyncKey, contactStamp);
        if (resp == null) {
            Logger.e("JalteRioManager", "dropOutCardGroup() : resp return null");

            // callback
            if (callback != null) {
                callback.onSyncState(false);
            }
            return;
        }

        // check result
        switch (resp.result) {

            case 1001:
                // wx success
                Logger.e("JalteRioManager", "dropOutCardGroup() : _WX_RET_SUCC");

                // callback
                if (callback != null) {
                    callback.onSyncState(true);
                }
                break;

            case 1002:
                Logger.e("JalteRioManager", "dropOutCardGroup() : _WX_RET_SERVER_ERROR");

                // callback
                if (callback != null) {
                    callback.onSyncState(false);
                }
                break;

            case 1003:
                Logger.e("JalteRioManager", "dropOutCardGroup() : _WX_RET_SERVER_BUSY");

                // callback
                if (callback != null) {
                    callback.onSyncState(false);
                }
                break;

            // The log call sits inside the callback check, so with no callback set a 2002 reply
            // leaves no log line.
            case 2002:
                // callback
                if (callback != null) {
                    Logger.d("JalteRioManager", "dissolveCardGroup WX_RET_NO_DATA");
                    callback.onSyncState(false);
                }
                break;

            case 2001:
                // 您的登录令牌已失效，请重新登录。
                // 登录失败
                if (callback != null) {
                    Logger.d("JalteRioManager", "dissolveCardGroup WX_RET_NEED_AUTH");
                    // 重新请求微信授权登录
                    callback.onRefresh();
                }
                break;

            default:

                // callback
                if (callback != null) {
                    callback.onSyncState(false);
                }
                break;
        }
    }

    /**
     * 名片夹解散
     * 
     * @param groupId
     * @param groupSyncKey
     */
    public void dissolveCardGroup2(String groupId, String groupSyncKey) {
        // Reports the dissolve result through onBusyState, true only for 1001; because every log
        // call in this switch sits inside the callback check, replies leave no log when no
        // callback is set.
        Status2 resp = this.protocol.dissolveCollectCard(groupId, groupSyncKey);
        if (resp == null) {
            Logger.e("JalteRioManager", "dissolveCardGroup() : resp return null");

            // callback
            if (callback != null) {
                callback.onBusyState(false);
            }
            return;
        }

        // check result
        switch (resp.status) {
            case 1001:
                if (callback != null) {

                    Logger.d("JalteRioManager", "dissolveCardGroup WXRETCODE._WX_RET_SUCC");

                    callback.onBusyState(true);
                }
                break;

            case 1002:
                if (callback != null) {

                    Logger.e("JalteRioManager", "dissolveCardGroup WXRETCODE._WX_RET_SERVER_ERROR");

                    callback.onBusyState(false);
                }
                break;

            case 1003:
                if (callback != null) {

                    Logger.e("JalteRioManager", "dissolveCardGroup WXRETCODE._WX_RET_SERVER_BUSY");

                    callback.onBusyState(false);
                }
                break;

            case 2002:
                if (callback != null) {
                    // callback when _WX_RET_NO_DATA
                    Logger.d("JalteRioManager", "dissolveCardGroup WX_RET_NO_DATA");
                    callback.onBusyState(false);
                }
                break;

            case 2001:
                // 您的登录令牌已失效，请重新登录。
                // 登录失败
                if (callback != null) {
                    Logger.d("JalteRioManager", "dissolveCardGroup WX_RET_NEED_AUTH");
                    // 重新请求微信授权登录
                    callback.onRefresh();
                }
                break;
            default:
                if (callback != null) {
                    Logger.e("JalteRioManager", "dissolveCardGroup default");
                    callback.onBusyState(false);
                }
                break;
        }
    }

    /**
     * getBCforCL
     * 获取指定名片夹下所有的名片信息(名片夹内筛选)。
     * 
     * @param sCardName
     * @param groupSyncKey
     * @return 名片列表，未授权或请求失败时为null
     */
    public List<ContactLabels> getBusinessCardsForCardList(String sCardName, String groupSyncKey) {
        // The list is created before the request so the conversion below can fill it; a null reply
        // and a 2001 reply both return null instead.
        List<ContactLabels> cardList = new ArrayList<ContactLabels>();

        GoodsPage resp = this.protocol.getBcForCollectCard(sCardName, groupSyncKey);

        if (resp == null) {
            Logger.e("JalteRioManager", "getBCForCL():GetBCForCLResp null");
            return null;
        }

        // Only 2001 is singled out; any other code, including error codes, falls through and
        // returns whatever items the reply holds, often an empty list.
        if (resp.total == 2001) {
            Logger.d("JalteRioManager", "getBCForCL WX_RET_NEED_AUTH");

            // callback
            if (callback != null) {
                // 重新请求微信授权登录
                callback.onRefresh();
            }
            // Returns null after asking the view to refresh, so the caller sees the same value as
            // for a missing reply.
            return null;
        }

        // BusinessCardItem得到指定名片夹下面的成员信息
        if (resp.items != null) {

            // 取得完整的vcard列表(完整名称)
            ContactLabels sc;
            for (BusinessCardItem vi : resp.items) {
                sc = new ContactLabels();
                sc.displayName = vi.displayName;
                sc.pinyin = vi.pinyin;
                // Each entry's group is set from the groupSyncKey argument, not from the item, so
                // all results carry the key of the card list that was asked for.
                sc.group = groupSyncKey;
                cardList.add(sc);
            }
        }
        return cardList;
    }

    /**
     * getBCforCollect 获取收藏名片的具体信息
     * 
     * @return 名片列表，未授权时为null
     */
    public List<ContactLabels> loadCollectedBusinessCards() {
        // Returns collected cards directly; a null reply gives an empty list here, unlike
        // getBusinessCardsForCardList, while 2001 gives null.
        List<ContactLabels> cardList = new ArrayList<ContactLabels>();

        GoodsBatch resp = this.protocol.getBcForCollect();

        if (resp == null) {
            Logger.e("JalteRioManager", "GetBCForCollect(): GetBCForCollectResp null");
            // Returning the empty list makes a missing reply look the same to callers as a reply
            // with no entries.
            return cardList;
        }

        if (resp.count == 2001) {
            Logger.d("JalteRioManager", "getBCForCollect WX_RET_NEED_AUTH");
            // callback
            if (callback != null) {
                // 重新请求微信授权登录
                callback.onRefresh();
            }
            return null;
        }

        // 获取完整的vcard列表
        if (resp.entries != null) {
            ContactLabels sc;
            for (BusinessCardItem vi : resp.entries) {
                sc = new ContactLabels();
                sc.displayName = vi.displayName;
                sc.pinyin = vi.pinyin;
                // group comes from each item, since collected cards may come from different card
                // lists.
                sc.group = vi.group;
                cardList.add(sc);
            }
        }
        return cardList;
    }

    /**
     * 批量获取VCARD信息
     * GetBCBatch
     * 
     * @param uNames
     * @return List<ContactLabels>，未授权时为null
     */
    public List<ContactLabels> loadBusinessCardsBatch(ArrayList<String> uNames) {
        // Fetches cards for the given names in one request, with the same return rules as
        // loadCollectedBusinessCards: empty list for a null reply, null for 2001, converted items
        // otherwise.
        List<ContactLabels> cardList = new ArrayList<ContactLabels>();

        Group2 resp = this.protocol.getBcBatch(uNames);

        if (resp == null) {
            Logger.e("JalteRioManager", "getBCBatch():VcardItem null");
            return cardList;
        }

        // The reply's groupId field serves as the result code for the 2001 check.
        if (resp.groupId == 2001) {
            Logger.d("JalteRioManager", "getBCBatch WX_RET_NEED_AUTH");
            // callback
            if (callback != null) {
                // 重新请求微信授权登录
                callback.onRefresh();
            }
            return null;
        }

        // 取得完整的vcard列表
        if (resp.members != null) {
            ContactLabels sc;
            for (BusinessCardItem vi : resp.members) {
                sc = new ContactLabels();
                sc.displayName = vi.displayName;
                sc.pinyin = vi.pinyin;
                sc.group = vi.group;
                cardList.add(sc);
            }
        }
        return cardList;
    }

    /**
     * 加载所有名片基本信息
     */
    public void loadProtocolData() {

        Logger.d("JalteRioManager", "getProtocolData()");

        // One reply fans out to up to four callbacks in a fixed order: onCardInfo, onAccountInfo,
        // onGroupsLoaded, then onErrorState.
        ContactGroup protocolData = this.protocol.getJalteRioProtocolData2();

        // validate results
        if (protocolData == null) {
            // A null reply sends only onCardInfo(null); none of the other three callbacks fire on
            // this path.
            if (callback != null) {
                Logger.d("JalteRioManager", "getProtocolData() - protocolData null");
                callback.onCardInfo((ContactHeader) null);
            }
            return;
        }
        else if (protocolData.position == 2001) {
            if (callback != null) {
                // 重新请求微信授权登录
                callback.onRefresh();
            }
            return;
        }

        // userInfo
        ContactHeader userInfo = protocolData.header;
        // Each part of the reply is checked on its own, so a missing header still lets the count,
        // groups and expanded flag reach the view.
        if (userInfo == null) {
            if (callback != null) {
                Logger.d("JalteRioManager", "getProtocolData() - userInfo null");
                callback.onCardInfo((ContactHeader) null);
            }
        }
        else if (callback != null) {
            Logger.d("JalteRioManager", "getProtocolData() - userInfo = " + userInfo.title);
            // callback.userInfo
            callback.onCardInfo(userInfo);
        }

        // collectionCardInfo
        ContactCount collectionCardInfo = protocolData.count;
        if (collectionCardInfo == null) {
            if (callback != null) {
                Logger.d("JalteRioManager", "getProtocolData() - collectionCardInfo null");
                callback.onAccountInfo((ContactCount) null);
            }
        }
        else if (callback != null) {
            Logger.d("JalteRioManager", "getProtocolData() - collectionCardInfo = " + collectionCardInfo.count);
            // callback.collectionCardInfo
            callback.onAccountInfo(collectionCardInfo);
        }

        // cardGroupList
        List cardGroupList = protocolData.contacts;
        // An empty group list is treated like a missing one, so the view receives null and never
        // an empty list from this method.
        if (cardGroupList == null || cardGroupList.size() <= 0) {
            if (callback != null) {
                Logger.d("JalteRioManager", "getProtocolData() - cardGroupList null");
                callback.onGroupsLoaded(null);
            }
        }
        else if (callback != null) {
            Logger.d("JalteRioManager", "getProtocolData() - cardGroupList = " + cardGroupList.size());
            // callback.cardGroupList
            callback.onGroupsLoaded(cardGroupList);
        }

        // hasSub
        boolean hasSub = protocolData.expanded;
        // The expanded flag is forwarded to onErrorState on every reply that passes the 2001
        // check, whether or not the parts above were null.
        if (callback != null) {
            Logger.d("JalteRioManager", "getProtocolData() - hasSub = " + hasSub);
            // callback.hasSub
            callback.onErrorState(hasSub);
        }
    }

}

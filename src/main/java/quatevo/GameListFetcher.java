/*
 * Issues two requests through SharkNetworkManager and turns the decoded replies into app-level
 * records. fetch(GameListCallback) sends an AccessRequest and maps the RecordList items to
 * GameInfoItem. fetch(names, GameDetailCallback) sends the names as a deflated StringList inside
 * an AuthInfo, then inflates and decodes a TokenSetList into SyncRecord entries. Both attach the
 * same LoginInfo from buildCommonParams and give the callback null on failure and a list, possibly
 * empty, on success.
 */
package quatevo;

import android.os.Build;
import android.text.TextUtils;

import account.AccountApiProvider;
import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.protocol.AccessRequest;
import app.protocol.AuthInfo;
import app.protocol.BinaryData;
import app.protocol.ConfigItem;
import app.protocol.LoginInfo;
import app.protocol.RecordList;
import app.protocol.StringList;
import app.protocol.TokenSet;
import app.protocol.TokenSetList;
import app.syncdata.GameInfoItem;
import app.syncdata.SyncRecord;
import app.util.ZipUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

public class GameListFetcher {
    public static final String TAG = "";

    public interface GameListCallback {
        void onResult(List<GameInfoItem> list);
    }

    public interface GameDetailCallback {
        void onResult(List<SyncRecord> list);
    }

    /**
     * The callback gets null when resultCode is non-zero or the response is missing; otherwise it
     * gets a list of the items that map to a GameInfoItem, empty when the reply has none.
     */
    public void fetch(final GameListCallback callback) {
        AccessRequest request = buildHeader();
        SharkNetworkManager.getInstance().sendRequestWithCallback(7507, request, new RecordList(), new ResponseCallback() {
            @Override
            public void onFinish(int type, int subType, int resultCode, int extraCode, PrileLia response) {
                FileLog.logInfo(TAG, resultCode + "");
                List<GameInfoItem> rec = null;
                if (resultCode == 0 && response != null) {
                    // The response is cast to RecordList, the same type passed to the request
                    // above.
                    RecordList data = (RecordList) response;
                    rec = new ArrayList();
                    if (data.items != null) {
                        for (ConfigItem c : data.items) {
                            // Items with no name are dropped by toGameInfo.
                            GameInfoItem g = toGameInfo(c);
                            if (g != null) {
                                rec.add(g);
                            }
                        }
                    }
                } else {
                    FileLog.logError(TAG, "");
                }
                // callback may be null; the request is still sent and its result only logged.
                if (callback != null) {
                    callback.onResult(rec);
                }
            }
        });
    }

    /**
     * A null or empty names list answers null at once, without sending a request.
     */
    public void fetch(ArrayList<String> names, final GameDetailCallback callback) {
        if (names == null || names.size() <= 0) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        AuthInfo req = buildEncodedRequest(buildNameRequest(names));
        SharkNetworkManager.getInstance().sendRequestWithCallback(7539, req, new BinaryData(), new ResponseCallback() {
            @Override
            public void onFinish(int type, int subType, int resultCode, int extraCode, PrileLia response) {
                FileLog.logInfo(TAG, "onFinish " + type + " " + subType + " " + resultCode);
                List<SyncRecord> rec = null;
                // Success is judged by subType being 0 and the reply's version being 1, not by
                // resultCode; any other version yields null.
                if (subType == 0 && response != null && ((BinaryData) response).version == 1) {
                    TokenSetList data = null;
                    try {
                        // The reply payload is deflate-compressed like the request, so it is
                        // inflated before the Jce stream reads a TokenSetList with UTF-8 strings.
                        // If inflating fails, data stays null and the callback gets null.
                        byte[] b = ZipUtils.inflate(((BinaryData) response).data);
                        JceInputStream is = new JceInputStream(b);
                        is.setServerEncoding("UTF-8");
                        data = new TokenSetList();
                        data.readFrom(is);
                    } catch (Exception e) {
                        FileLog.logError(TAG, e.toString());
                    }
                    if (data != null) {
                        rec = new ArrayList();
                        for (TokenSet t : data.items) {
                            // Entries with no third part are skipped; createTime takes sequence
                            // and updateTime takes flags.
                            if (!(t == null || t.third == null)) {
                                SyncRecord r = new SyncRecord();
                                r.payload = t.third.payload;
                                r.name = t.third.name;
                                r.createTime = t.third.sequence;
                                r.updateTime = t.third.flags;
                                rec.add(r);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(rec);
                }
            }
        });
    }

    /**
     * The StringList holds the caller's list object itself rather than a copy.
     */
    private StringList buildNameRequest(ArrayList<String> names) {
        if (names == null || names.size() <= 0) {
            return null;
        }
        StringList request = new StringList();
        request.items = names;
        return request;
    }

    /**
     * Serializes the StringList, deflates the bytes and adds the common login parameters. Null
     * input gives null, a case fetch never reaches because it returns early on empty names.
     */
    private AuthInfo buildEncodedRequest(StringList request) {
        if (request == null) {
            return null;
        }
        AuthInfo auth = new AuthInfo();
        auth.data = ZipUtils.deflate(request.toByteArray());
        auth.info = buildCommonParams();
        return auth;
    }

    /**
     * Returns null for a missing item or an empty name. detail and detail.extra are optional:
     * without detail only name, count and status are set, and without extra the sign, time and
     * encrypted fields keep their defaults.
     */
    private GameInfoItem toGameInfo(ConfigItem item) {
        if (item == null || TextUtils.isEmpty(item.name)) {
            return null;
        }
        GameInfoItem g = new GameInfoItem();
        g.name = item.name;
        g.count = item.count;
        g.status = item.limit;
        if (item.detail != null) {
            g.itemId = item.detail.deviceId;
            g.coverUrl = item.detail.channel;
            if (item.detail.extra != null) {
                g.encrypted = item.detail.debug;
                g.sign = item.detail.extra.name;
                g.signBytes = item.detail.extra.payload;
                FileLog.logInfo(TAG, "signs:" + item.detail.extra.sequence + " " + item.detail.extra.flags);
                g.startTime = item.detail.extra.sequence;
                g.validTime = item.detail.extra.flags;
            }
        }
        return g;
    }

    /**
     * Header for the list request: type and accessType are both 0, plus the common parameters.
     */
    private AccessRequest buildHeader() {
        AccessRequest request = new AccessRequest();
        request.type = 0;
        request.info = buildCommonParams();
        request.accessType = 0;
        return request;
    }

    /**
     * Fills LoginInfo from account, device and build data, but the field names do not describe the
     * values. For example, password carries the IMEI from PlatformInfo, signature the SDK string,
     * clientIp the device brand and platform the code from getNetworkType2. Go by the right-hand
     * side when changing a field.
     */
    private LoginInfo buildCommonParams() {
        LoginInfo info = new LoginInfo();
        info.appId = 1;
        info.platform = getNetworkType2();
        info.account = AccountApiProvider.getAccount().getAccount();
        info.password = PlatformInfo.getImei();
        info.nickname = SharkNetworkManager.getInstance().getGuidLegacy();
        info.avatar = AccountApiProvider.getAccount().getAvatarUrl();
        info.sessionKey = ConfigFacade.getSyncedText();
        info.loginMode = 1;
        info.accessToken = "";
        info.signature = Build.VERSION.SDK;
        info.loginType = DeviceInfoFacade.getVersionCode(AppContext.context);
        info.clientIp = Build.BRAND;
        info.clientVersion = DeviceInfoFacade.getBuildString();
        return info;
    }

    /**
     * Maps the current network to 1 for Wi-Fi, 0 for unavailable or a null type, and 2 for any
     * other type.
     */
    private int getNetworkType2() {
        int ret;
        NetworkType nt = NetworkUtil.getNetworkType();
        if (nt != null) {
            if (nt == NetworkType.WIFI) {
                ret = 1;
            } else if (nt == NetworkType.UNAVAILABLE) {
                ret = 0;
            } else {
                ret = 2;
            }
        } else {
            ret = 0;
        }
        FileLog.logInfo(TAG, "getNetworkType()=" + ret);
        return ret;
    }
}

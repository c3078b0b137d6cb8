/*
 * Sends one post, a title plus description with account and device details attached, to the base
 * URL and maps the server's reply to an integer status. buildRequest fills an item and its contact
 * record, encodes them as the "req" entry of an AddPost packet and encrypts the bytes. send posts
 * those bytes, decodes the reply packet and reads its "resp" entry. Every failure along that path
 * becomes status 2.
 */
package app.ids;

import BELNONOR.ActivityItem;
import BELNONOR.AddPostResponse;
import BELNONOR.ContactItem;

import android.content.pm.PackageInfo;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import com.qq.jce.wup.UniPacket;
import app.recommend.fetch.SharkNetworkManager;
import app.rpc.RequestSender;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class AddPostSender implements RequestSender {

    /**
     * Log Tag
     */
    private static final String TAG = "b";

    /**
     * Returns 1 for any errType other than -1 or -2, 2 for errType -1 or for any failure before
     * the response is read, and 3 for errType -2.
     */
    @Override
    public int send(String title, String description) {
        // A null result means there is nothing to send, so the method returns 2 without touching
        // the network.
        byte[] reqData = buildRequest(title, description);

        if (reqData == null) {
            return 2;
        }
        // NetworkUtil fills in the HTTP status through this holder, but send never reads it
        // afterwards; only the response bytes count.
        AtomicInteger statusCode = new AtomicInteger();
        byte[] respData = NetworkUtil.sendDataWithStatus(reqData, ConfigFacade.getBaseUrl(), statusCode);

        if (respData == null) {
            FileLog.logInfo(TAG, "respData = null");
            return 2;
        }
        UniPacket revPacket = WupUtils.decodePacket(respData);
        if (revPacket == null) {
            FileLog.logInfo(TAG, "revPacket = null");
            return 2;
        }
        // A failure to read "resp" is only printed, so it takes the same resp == null path below
        // and yields 2.
        AddPostResponse resp = null;
        try {
            resp = revPacket.getByClass("resp", new AddPostResponse());
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (resp == null) {
            FileLog.logInfo(TAG, "resp = null");
            return 2;
        }
        FileLog.logInfo(TAG, "resp.errType = " + resp.errType);
        // Example: errType -2 gives 3, errType -1 gives 2, and errType 0 or any other value gives
        // 1.
        switch (resp.errType) {
            case -1: {
                return 2;
            }
            case -2: {
                return 3;
            }
            default:
                return 1;
        }
    }

    /**
     * Every optional string goes through nullToEmpty, so the encoder never sees a null text field;
     * the account object must not be null.
     */
    private byte[] buildRequest(String title, String description) {
        AccountInfoApi info = AccountApiProvider.getAccount();
        ActivityItem add = new ActivityItem();
        add.title = StringUtil.nullToEmpty(title);
        add.description = StringUtil.nullToEmpty(description);
        add.account = info.getAccount();
        ContactItem contact = new ContactItem();
        contact.cloudId = StringUtil.nullToEmpty(ImeiUtil.getImei());
        contact.account = info.getAccount();
        // notWxLogin is false only when the account type is 10, and true for every other type.
        contact.notWxLogin = info.getAccountType() == 10 ? false : true;
        contact.channelId = StringUtil.nullToEmpty(DeviceInfoFacade.getChannel());
        contact.syncedText = ConfigFacade.getSyncedText();
        contact.loginKey = StringUtil.nullToEmpty(info.getLoginKey());
        contact.imei = StringUtil.nullToEmpty(PlatformInfo.getImei());
        contact.type = 2;

        // If the package lookup fails, versionName and versionCode keep the defaults of a new
        // ContactItem and the request is still built.
        try {
            PackageInfo pinfo = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0);
            contact.versionName = StringUtil.nullToEmpty(pinfo.versionName);
            contact.versionCode = pinfo.versionCode;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        contact.osVersion = StringUtil.nullToEmpty(PlatformInfo.getOsVersion());
        contact.guid = SharkNetworkManager.getInstance().getGuidLegacy();
        add.contact = contact;
        // The servant and function names choose the remote call, and the reply is read from the
        // "resp" key, to match the "req" key used here.
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("supportapi");
        packet.setFuncName("AddPost");
        packet.put("req", add);
        byte[] reqData = packet.encode();
        //enc
        reqData = EncryptTool.encryptBytesWithDefaultKey(reqData);
        return reqData;
    }
}

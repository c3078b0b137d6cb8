/*
 * Wraps the account-security calls to the server. Each public method builds a request body, sends
 * it with NetworkUtil.send to PreferenceStore.getServerUrl(), and decodes the reply. The five
 * modify wrappers all share buildModifyRequest and parseCheckLoginResult and differ only in the
 * operation number. queryLoginState and verifyCodeReq each have their own builder and parser.
 * Failures come back as status codes, not exceptions: 400 when the body could not be built, 602
 * when the HTTP status is not 200, and 601 when the reply does not decode; otherwise the server's
 * own code is passed through, and no state is kept between calls.
 */
package com.tencent.belnonor.sdk.apps.security;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.model.ItemMeta;
import com.tencent.qqpim.sdk.model.RawEntry;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import app.model.AccountInfo;
import app.model.Credentials;
import app.model.ListRequest;
import protocol.ModifyRequest;
import app.model.ResultCode;
import protocol.VerifyCodeRequest;
import protocol.VerifyCodeResult;

/**
 * 安全保护相关功能 网络协议封装
 */

public class SecurityProtectProtocol implements AccountSecurityService {

    /**
     * Sends operation 5 through the shared modify request. Any exception while building leaves
     * modifyReq null, so the method returns 400 without touching the network.
     */
    @Override
    public int accountSecurityCheck(AccInfoObject account, RawEntry itemMeta) {
        byte[] modifyReq = null;
        try {
            modifyReq = buildModifyRequest(account, itemMeta, 5);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }

        if (modifyReq == null) {
            return 400;
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            // httpCode is an out-parameter that starts at 0, so if send never sets it the call
            // counts as failed and returns 602. resp is parsed only when the status is exactly
            // 200.
            byte[] resp = NetworkUtil.send(modifyReq, PreferenceStore.getServerUrl(), httpCode);

            // 解析响应
            if (httpCode.get() != 200) {
                return 602;
            } else {
                return parseCheckLoginResult(resp);
            }
        }
    }

    /**
     * Here the status travels in the returned ItemMeta's kind instead of an int: 400 if the
     * request could not be built, 602 on a non-200 reply, otherwise whatever parseLoginStateResult
     * sets, including 601 when decoding fails.
     */
    public ItemMeta queryLoginState(AccInfoObject account) {
        ItemMeta st_ret = new ItemMeta();

        byte[] checkLoginStateReq = null;
        try {
            checkLoginStateReq = buildCheckLoginRequest(account);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }
        if (checkLoginStateReq == null) {
            st_ret.setKind(400);
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            byte[] resp = NetworkUtil.send(checkLoginStateReq, PreferenceStore.getServerUrl(), httpCode);
            // 解析响应
            if (httpCode.get() != 200) {
                st_ret.setKind(602);
            } else {
                // Replaces the placeholder object entirely, so on success nothing from st_ret's
                // earlier state survives.
                st_ret = parseLoginStateResult(resp);
            }
        }
        return st_ret;
    }

    /**
     * Sends the given code through getVerifyCode with a fixed type. The result is the server's
     * code, or 400, 602 or 601 for build, HTTP and decode failures.
     */
    @Override
    public int verifyCodeReq(AccInfoObject accountObj, String verifyCode) {
        byte[] checkLoginStateReq = null;
        try {
            checkLoginStateReq = buildVerifyCodeRequest(accountObj, verifyCode);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }
        if (checkLoginStateReq == null) {
            return 400;
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            byte[] resp = NetworkUtil.send(checkLoginStateReq, PreferenceStore.getServerUrl(), httpCode);
            // 解析响应
            if (httpCode.get() != 200) {
                return 602;
            } else {
                return parseVerifyCodeResult(resp);
            }
        }
    }

    /**
     * Same flow as accountSecurityCheck but with operation 1. accountSecurityUnBind passes 2,
     * accountSecurityMdfLevel 3 and accountSecurityRecover 4, and all of them decode the reply
     * with parseCheckLoginResult.
     */
    @Override
    public int accountSecurityBind(AccInfoObject account, RawEntry itemMeta) {
        byte[] modifyReq = null;
        try {
            modifyReq = buildModifyRequest(account, itemMeta, 1);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }
        if (modifyReq == null) {
            return 400;
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            byte[] resp = NetworkUtil.send(modifyReq, PreferenceStore.getServerUrl(), httpCode);
            // 解析响应
            if (httpCode.get() != 200) {
                return 602;
            } else {
                return parseCheckLoginResult(resp);
            }
        }
    }

    @Override
    public int accountSecurityUnBind(AccInfoObject account, RawEntry itemMeta) {
        byte[] modifyReq = null;
        try {
            modifyReq = buildModifyRequest(account, itemMeta, 2);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }

        if (modifyReq == null) {
            return 400;
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            byte[] resp = NetworkUtil.send(modifyReq, PreferenceStore.getServerUrl(), httpCode);

            // 解析响应
            if (httpCode.get() != 200) {
                return 602;
            } else {
                return parseCheckLoginResult(resp);
            }
        }
    }

    @Override
    public int accountSecurityMdfLevel(AccInfoObject account, RawEntry itemMeta) {
        byte[] modifyReq = null;
        try {
            modifyReq = buildModifyRequest(account, itemMeta, 3);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }

        if (modifyReq == null) {
            return 400;
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            byte[] resp = NetworkUtil.send(modifyReq, PreferenceStore.getServerUrl(), httpCode);
            // 解析响应
            if (httpCode.get() != 200) {
                return 602;
            } else {
                return parseCheckLoginResult(resp);
            }

        }
    }

    @Override
    public int accountSecurityRecover(AccInfoObject account, RawEntry itemMeta) {
        byte[] modifyReq = null;
        try {
            modifyReq = buildModifyRequest(account, itemMeta, 4);
        } catch (Exception e) {
            Logger.i("SecurityProtectProtocol", "checkLoginState constructCheckLoginStateData exception e=" + e.toString());
        }

        if (modifyReq == null) {
            return 400;
        } else {
            // 网络层
            AtomicInteger httpCode = new AtomicInteger(0);
            byte[] resp = NetworkUtil.send(modifyReq, PreferenceStore.getServerUrl(), httpCode);

            // 解析响应
            if (httpCode.get() != 200) {
                return 602;
            } else {
                return parseCheckLoginResult(resp);
            }
        }
    }

    // 构造登录状态查询相关网络请求包体
    private byte[] buildCheckLoginRequest(AccInfoObject accountObj) {

        // account 账户信息
        AccountInfo account = new AccountInfo(accountObj.getAccType(), accountObj.getLoginedAccount(), accountObj.getLoginKey(),
                accountObj.getLcString(), accountObj.getLanguageID());
        // Credentials carries only the account, so the query takes no other parameters.
        Credentials check_login = new Credentials();
        {
            check_login.account = account;
        }

        // Every request uses the same encoder setup and "norvano" name. Only the function name and
        // payload differ, so keep these steps matching across the three builders.
        UniPacket encoder = new UniPacket(true);
        ((UniAttribute) encoder).setEncodeName("UTF-8");
        encoder.setRequestId(1);
        encoder.setServantName("norvano");
        // This is the only builder using accSecurityQuery, and its reply is decoded as a
        // ListRequest rather than a ResultCode.
        encoder.setFuncName("accSecurityQuery");
        encoder.put("req", check_login);

        // The encoded packet is Base64-encoded before sending, so the body handed to NetworkUtil
        // is ASCII text, not raw packet bytes.
        byte[] reqbase64 = Base64Util.encode(encoder.encode());

        return reqbase64;
    }

    // 构造安全设置修改网络请求包体
    private byte[] buildModifyRequest(AccInfoObject accountObj, RawEntry entry, int ope) {
        // ope is the operation number chosen by the public wrapper (1 to 5). Every other field
        // comes from the account and the RawEntry.
        ModifyRequest modifyRequest = new ModifyRequest();
        {
            modifyRequest.account = new AccountInfo(accountObj.getAccType(), accountObj.getLoginedAccount(), accountObj.getLoginKey(),
                    accountObj.getLcString(), accountObj.getLanguageID());
            modifyRequest.operation = ope;
            modifyRequest.name = entry.name;
            modifyRequest.value = entry.value;
            // label is copied only when present, so a null entry label leaves the request's
            // default value in place.
            if (entry.label != null) {
                modifyRequest.label = entry.label;
            }
            // flag is sent for every entry kind except 2; for kind 2 the request keeps its default
            // flag.
            if (entry.kind != 2) {
                modifyRequest.flag = entry.flag;
            }

        }

        UniPacket encoder = new UniPacket(true);
        ((UniAttribute) encoder).setEncodeName("UTF-8");
        encoder.setRequestId(1);
        encoder.setServantName("norvano");
        // One function name serves all five modify operations, so the operation field is the only
        // thing that tells them apart in the request.
        encoder.setFuncName("accSecurityMdf");
        encoder.put("req", modifyRequest);

        byte[] reqbase64 = Base64Util.encode(encoder.encode());

        return reqbase64;
    }

    // 构造获取验证码网络请求包体
    private byte[] buildVerifyCodeRequest(AccInfoObject accountObj, String verifyCode) {

        // account 账户信息
        AccountInfo account = new AccountInfo(accountObj.getAccType(), accountObj.getLoginedAccount(), accountObj.getLoginKey(),
                accountObj.getLcString(), accountObj.getLanguageID());
        VerifyCodeRequest verify = new VerifyCodeRequest();
        {
            verify.account = account;
            verify.verifyCode = verifyCode;
            // type is fixed at 1, so callers cannot choose it.
            verify.type = 1;
        }

        UniPacket encoder = new UniPacket(true);
        ((UniAttribute) encoder).setEncodeName("UTF-8");
        encoder.setRequestId(1);
        encoder.setServantName("norvano");
        encoder.setFuncName("getVerifyCode");
        encoder.put("req", verify);
        byte[] reqbase64 = Base64Util.encode(encoder.encode());
        return reqbase64;
    }

    // 解析验证码响应
    private int parseVerifyCodeResult(byte[] resp) {
        // A null from decodeResponse is treated as a decode failure and mapped to 601. Otherwise
        // the server's code is returned unchanged, so local and server codes share one int result.
        VerifyCodeResult code = (VerifyCodeResult) PacketCodec.decodeResponse(resp, new VerifyCodeResult());
        if (code == null) {
            // 解析失败
            return 601;
        } else {
            return code.code;
        }
    }

    // 解析安全设置修改响应
    private int parseCheckLoginResult(byte[] resp) {
        int result;

        // 解析
        ResultCode result_get = new ResultCode();
        // The fresh ResultCode is the template that decodeResponse fills. The variable is
        // reassigned to whatever comes back, which may be null.
        result_get = (ResultCode) PacketCodec.decodeResponse(resp, result_get);

        if (result_get == null) {
            // 解析失败
            result = 601;
        } else {
            result = result_get.code;
            Logger.i("SecurityProtectProtocol", "handleCheckLoginStateResp result=" + result);
        }

        return result;
    }

    // 解析登录状态响应
    private ItemMeta parseLoginStateResult(byte[] resp) {
        ItemMeta result = new ItemMeta();

        // 解析
        ListRequest result_get = new ListRequest();
        // As in parseCheckLoginResult, a null return here means the reply could not be decoded.
        result_get = (ListRequest) PacketCodec.decodeResponse(resp, result_get);

        if (result_get == null) {
            // 解析失败
            result.setKind(601);
        } else {
            // Fields are mapped across names: offset becomes kind (the status callers check),
            // keyword becomes name, kind becomes flag, and tag becomes value.
            result.setKind(result_get.offset);
            result.setName(result_get.keyword);
            result.setFlag(result_get.kind);
            result.setValue(result_get.tag);
            // Only the first id becomes the label; a null or empty list leaves the label unset.
            if (result_get.ids != null && result_get.ids.size() > 0) {
                result.setLabel(result_get.ids.get(0));
            }
        }
        return result;
    }
}

/*
 * Builds the address of a payment service-center page for the current account and hands it back
 * through the Labeled object. launchServiceCenter picks the account entry matching the Labeled's
 * account type, requests credentials from the a_2 service found through ServiceLocator, and in the
 * b_2 callback assembles the query string from those credentials, sandbox mode, configured ids and
 * the Labeled's current text. Each early exit reports through a Labeled method instead:
 * unsupported type, not logged in, or token failure.
 */
package vip;

import android.os.Bundle;
import android.text.TextUtils;

import service.ServiceLocator;
import app.view.Labeled;
import app.vip.VipManager;
import app.vip.info.AccountInfoProvider;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import java.util.ArrayList;

public class PayServiceLauncher {
    public static final String logTag = "VIP-" + PayServiceLauncher.class.getSimpleName();

    /**
     * The page address is delivered only inside the callback, through setText or onTokenFailed;
     * this method itself returns nothing.
     */
    public static void launchServiceCenter(final Labeled labeled) {
        int accountType = labeled.getAccountType();
        if (accountType == 3) {
            labeled.onAccountTypeUnsupported();
            return;
        }
        MainAccountInfo mainAccount = AccountInfoProvider.getMainAccount();
        if (!hasAccount(mainAccount)) {
            labeled.onNotLoggedIn();
            return;
        }
        // Types 1 and 4 use field b of the main account and type 2 uses field c; any other type
        // leaves accountInfo null and ends in onNotLoggedIn, so only types 1, 2 and 4 reach the
        // request.
        AccountInfo accountInfo = null;
        if (accountType == 4 || accountType == 1) {
            accountInfo = mainAccount.b;
        } else if (accountType == 2) {
            accountInfo = mainAccount.c;
        }
        if (accountInfo == null) {
            labeled.onNotLoggedIn();
            return;
        }
        // Maps 4 and 1 to 1 and 2 to 2, so i is 1 or 2 here; for accountType 4 the request carries
        // 4 as its second argument and 1 as its third.
        final int i = accountType == 4 ? 1 : accountType == 1 ? 1 : accountType == 2 ? 2 : accountType;
        ServiceLocator.get(com.tencent.ep.common.adapt.iservice.account.a_2.class)
                .a(accountInfo.c, accountType, i, true, new com.tencent.ep.common.adapt.iservice.account.b_2() {
                    @Override
                    public void a(int i, String str, int i2, ArrayList<Bundle> arrayList) {
                        if (i == 0 && arrayList != null && arrayList.size() > 0) {
                            String token = arrayList.get(0).getString("token_value");
                            StringBuilder stringBuilder = new StringBuilder("https://pay.qq.com/h5/myservice.shtml?");
                            if (VipManager.getInstance().isSandbox()) {
                                stringBuilder.append("env=");
                                stringBuilder.append("sandbox");
                                stringBuilder.append("&");
                            }
                            // The Labeled's existing text, when non-empty, goes into the services
                            // parameter before setText replaces it with the finished address.
                            if (!TextUtils.isEmpty(labeled.getText())) {
                                stringBuilder.append("services=");
                                stringBuilder.append(labeled.getText());
                                stringBuilder.append("&");
                            }
                            stringBuilder.append("aid=");
                            stringBuilder.append(VipManager.getInstance().config.getAid());
                            stringBuilder.append("&");
                            stringBuilder.append("pf=");
                            stringBuilder.append(PfCalculator.buildPf("ar", i2, ""));
                            stringBuilder.append("&");
                            stringBuilder.append("openid=");
                            stringBuilder.append(str);
                            stringBuilder.append("&");
                            stringBuilder.append("openkey=");
                            stringBuilder.append(token);
                            stringBuilder.append("&");
                            // i2 values 4, 1 and 2 each add their own sessionid/sessiontype pair,
                            // and 2 also adds the configured wxAppid; any other value adds no
                            // session parameters.
                            if (i2 == 4) {
                                stringBuilder.append("sessionid=");
                                stringBuilder.append("uin");
                                stringBuilder.append("&");
                                stringBuilder.append("sessiontype=");
                                stringBuilder.append("skey");
                                stringBuilder.append("&");
                            } else if (i2 == 1) {
                                stringBuilder.append("sessionid=");
                                stringBuilder.append("openid");
                                stringBuilder.append("&");
                                stringBuilder.append("sessiontype=");
                                stringBuilder.append("kp_accesstoken");
                                stringBuilder.append("&");
                            } else if (i2 == 2) {
                                stringBuilder.append("sessionid=");
                                stringBuilder.append("hy_gameid");
                                stringBuilder.append("&");
                                stringBuilder.append("sessiontype=");
                                stringBuilder.append("wc_actoken");
                                stringBuilder.append("&");
                                stringBuilder.append("wxAppid=");
                                stringBuilder.append(VipManager.getInstance().config.getWxAppId());
                                stringBuilder.append("&");
                            }
                            // Every parameter before this point ends with "&"; the final flag has
                            // none, so the address never ends in a separator.
                            stringBuilder.append("hbtn=");
                            stringBuilder.append(1);
                            stringBuilder.append("&");
                            stringBuilder.append("hlink=");
                            stringBuilder.append(1);
                            stringBuilder.append("&");
                            stringBuilder.append("hideswitchqq=");
                            stringBuilder.append(1);
                            labeled.setText(stringBuilder.toString());
                        } else {
                            labeled.onTokenFailed();
                        }
                    }
                });
    }

    /**
     * True when a main account exists and at least one of its c and b fields is set; the per-type
     * check in launchServiceCenter then decides which one is needed.
     */
    private static boolean hasAccount(MainAccountInfo mainAccountInfo) {
        return mainAccountInfo != null && (mainAccountInfo.c != null || mainAccountInfo.b != null);
    }
}

/*
 * Opens the app install promotion screen with a fixed set of texts, an icon, a download link, a
 * package name and three feature cards. All of these go to AppInstallActivity.jumpToMe with the
 * application context and the MORE entry scene. isRecommendEnabled separately reads the enabled
 * flag from the recommend command parameters and gives false when no parameters are returned. The
 * two methods share no state, so showInstallPromo runs whether or not that flag is set.
 */
package app.obterel.helper;

import app.AppContext;

import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.galrodor.business.ObteRelRecommend.ObteRelRecommendForEndObvs;
import com.tencent.belnonor.common.galrodor.business.ObteRelRecommend.ObteRelRecommendParam;
import com.tencent.belnonor.ui.synccontact.AppInstallActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;

import java.util.ArrayList;

public class InstallPromoLauncher {

    public static String sourceId = "222";
    /**
     * Package name sent to the install screen along with the download link.
     */
    private static String downloaderPackage = "com.tencent.android.qqdownloader";

    public static boolean isRecommendEnabled(){
        ObteRelRecommendParam obteRelRecommendParam = ObteRelRecommendForEndObvs.getCmd();
        if (obteRelRecommendParam != null)
        return obteRelRecommendParam.enabled;
        return false;
    }

    public static void showInstallPromo(){
        String title = "应用宝";
        String desc = "发现更多好应用";
        String icon = "http://icons.example/store/icon/256";
        String dlink = "http://download.example/store-down?g_f=1005003";//应用宝的下载链接
        String downloadTitle = "立即下载使用";
        // These empty strings are passed as they are for the toast, source and work id arguments.
        String toast = "";
        String s = "应用宝";
        String s2 = "http://icons.example/store/icon/256";
        String shoutUUID = "5000140";
        String src = "";
        String workid = "";
        Boolean isprivate = false;
        // Each card holds a title, a message and an image URL; the three cards are added in the
        // order item1, item2, item3.
        ArrayList<InstallItemInfo> shoutitem = new ArrayList<>();
        InstallItemInfo item1 = new InstallItemInfo();

        item1.title = "示例王卡免流下载";
        item1.message = "省流量\u00A0更省钱";
        String w1 = "http://images.example/promo/card-01.jpg";
        item1.iconUrl = w1;

        InstallItemInfo item2 = new InstallItemInfo();
        item2.title = "独家福利送不停";
        item2.message = "下应用和游戏\u00A0送Q币红包";
        String cc = "http://images.example/promo/game-01.jpg";
        item2.iconUrl = cc;

        InstallItemInfo item3 = new InstallItemInfo();
        item3.title = "长辈关怀\u00A0双屏同步操作";
        item3.message = "一键远程解决爸妈手机困扰";
        String cc2 = "http://images.example/promo/parents-01.jpg";
        item3.iconUrl = cc2;

        shoutitem.add(item1);
        shoutitem.add(item2);
        shoutitem.add(item3);

        // All arguments are positional, and several are plain Strings the compiler cannot tell
        // apart, so their order must match the jumpToMe signature exactly.
        AppInstallActivity.jumpToMe(AppContext.context,
                title,
                desc,
                icon,
                dlink,
                downloaderPackage,
                downloadTitle,
                ObterelEntryScene.MORE,
                toast,
                s,
                s2,
                shoutUUID,
                src,
                workid,
                isprivate,
                shoutitem);
    }
}

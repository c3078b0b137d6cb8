/*
 * Supplies the list of recommendation cards for the sync result page. getConfigData and
 * getSyncRecommendConfig read the backup config from ConfigParserManager; a missing or empty list
 * is swapped for two built-in cards, and a list that fails isConfigValid has its items replaced
 * the same way. isConfigValid checks each card and, only when all of them pass, has removeExpired
 * drop cards outside their time windows, so the returned list can be shorter than the parsed one
 * or even empty. execute forwards to the strategy the registry builds for code 40640.
 */
package app.config.strategy;

import android.text.SpannableString;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.configfile.parse.ConfigParserManager;
import app.jump.DataAction;
import app.sync2.ResultCard;
import app.sync2.ResultCardList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SyncRecommendConfigStrategy2 implements ConfigFileStrategy {

    /**
     * Canonical class names stored as the imageUrl of the default cards.
     */
    private static final String otherDataSyncActivityName = OtherDataSyncActivity.class.getCanonicalName();
    public static final String softwareBoxActivityName = SoftwareBoxActivityV3.class.getCanonicalName();

    @Override
    public void execute() {
        FileLog.logInfo("SyncRecommendConfigFileStrategy", "execConfigFileStrategy()");
        // The registry may return null, in which case nothing runs.
        ConfigFileStrategy mainRecommendStrategy = ConfigStrategyRegistry.createStrategy(40640);
        if (null != mainRecommendStrategy) {
            FileLog.logInfo("SyncRecommendConfigFileStrategy", "处理MainRecommendConfigFileStrategy的execConfigFileStrategy函数");
            mainRecommendStrategy.execute();
        }
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo("SyncRecommendConfigFileStrategy", "getSyncRecommendConfigFromDoctorConfigFile()");
        ResultCardList syncRecommendParam = ConfigParserManager.getBackupConfig();

        if (syncRecommendParam == null || syncRecommendParam.items == null || syncRecommendParam.items.size() <= 0) {
            FileLog.logInfo("SyncRecommendConfigFileStrategy", "syncRecommendParam=null");
            syncRecommendParam = new ResultCardList();
            syncRecommendParam.items = createDefaultRecommendList();
        } else if (!isConfigValid(syncRecommendParam)) {
            FileLog.logInfo("SyncRecommendConfigFileStrategy", "syncRecommendParam!=null");
            // A config that fails validation keeps its ResultCardList object but gets the default
            // items.
            syncRecommendParam.items = createDefaultRecommendList();
        }

        return syncRecommendParam;
    }

    /**
     * 获取入口推荐配置
     */
    @NonNull
    public ResultCardList getSyncRecommendConfig() {
        // Same checks as getConfigData with a typed result; every branch leaves a non-null list
        // object.
        FileLog.logInfo("SyncRecommendConfigFileStrategy", "getSyncRecommendConfigFromDoctorConfigFile()");
        ResultCardList syncRecommendParam = ConfigParserManager.getBackupConfig();

        if (syncRecommendParam == null || syncRecommendParam.items == null || syncRecommendParam.items.size() <= 0) {//config的接口解析失败或者从来没有过
            FileLog.logInfo("SyncRecommendConfigFileStrategy", "syncRecommendParam == null");
            syncRecommendParam = new ResultCardList();
            syncRecommendParam.items = createDefaultRecommendList();
        } else if (!isConfigValid(syncRecommendParam)) {//config数据不合法
            FileLog.logInfo("SyncRecommendConfigFileStrategy", "syncRecommendParam != null");
            syncRecommendParam.items = createDefaultRecommendList();
        }
        return syncRecommendParam;
    }

    /**
     * Returns false at the first card that fails a check. On success it also mutates param by
     * removing expired cards, so calling it is not read-only.
     */
    private boolean isConfigValid(ResultCardList param) {
        List<ResultCard> items = param.items;
        int paramSize = items.size();

        for (int i = 0; i < paramSize; i++) {
            ResultCard card = items.get(i);
            try {
                // A card with no imageUrl, info, cardAction or cardHandler that is also not
                // visible carries nothing to show, so it fails.
                if (TextUtils.isEmpty(card.imageUrl) && card.info == null && card.cardAction == null && card.cardHandler == null && !card.visible) {
                    return false;
                } else if (card.imageUrl != null) {//检查跳转的Activity是否存在
                    // An empty but non-null imageUrl still reaches this lookup, since only null
                    // skips it. The name must resolve and the class must load; Class.forName
                    // throws ClassNotFoundException otherwise, which the catch turns into false.
                    String activityName = JumpUriBuilder.getFullActivityName(card.imageUrl);
                    if (activityName == null) {
                        return false;
                    }
                    Class clazz = Class.forName(activityName);
                    FileLog.logInfo("SyncRecommendConfigFileStrategy", "isActivityFullNameLegal() clazz=" + clazz);
                }
                // Visible cards need an extra action; each default card sets one.
                if (card.visible && card.extra == null) {
                    return false;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        removeExpired(param);
        return true;
    }

    /**
     * Keeps a card only while now lies within [startTime, endTime] of its listener and of its
     * cardHandler, whichever are present. Example: startTime 1000, endTime 2000 and now 2500
     * remove the card.
     */
    private void removeExpired(ResultCardList param) {
        List<ResultCard> items = param.items;
        long now = System.currentTimeMillis();
        int i = 0;
        // The index advances only when nothing is removed, because a removal shifts the next card
        // into slot i; size() is read again on each pass for the same reason.
        while (i < items.size()) {
            ResultCard card = items.get(i);
            if (card != null && card.listener != null && (now < card.listener.startTime || now > card.listener.endTime)) {
                items.remove(card);
            } else if (card != null && card.cardHandler != null && (now < card.cardHandler.startTime || now > card.cardHandler.endTime)) {
                items.remove(card);
            } else {
                i++;
            }
        }
    }

    /**
     * Builds the SMS card first but adds the app card first, so the list order is app card, then
     * SMS card. AppContext.context must be set, since all texts come from string resources.
     */
    private List<ResultCard> createDefaultRecommendList() {
        ArrayList<ResultCard> defaultRecommendList = new ArrayList<ResultCard>();

        ResultCard smsRecommendCard = new ResultCard();
        smsRecommendCard.selected = false;
        smsRecommendCard.iconRes = R.drawable.sync_result_sms_icon;
        smsRecommendCard.text = null;
        smsRecommendCard.styledText = new SpannableString(AppContext.context.getString(R.string.sync_recommend_jump_to_sms_backup));
        smsRecommendCard.subText = AppContext.context.getString(R.string.sync_recommend_jump_to_sms_backup_desc);
        smsRecommendCard.moreText = AppContext.context.getString(R.string.sync_result_page_sms_btn_wording);
        smsRecommendCard.imageUrl = otherDataSyncActivityName;
        smsRecommendCard.params = null;
        smsRecommendCard.listener = null;
        smsRecommendCard.enabled = false;
        smsRecommendCard.clickCount = 0;
        DataAction dataAction = new DataAction();
        dataAction.type = 0;
        dataAction.url = "sms_backup";
        smsRecommendCard.extra = dataAction;

        ResultCard appRecommendCard = new ResultCard();
        appRecommendCard.selected = false;
        appRecommendCard.iconRes = R.drawable.sync_result_soft_icon;
        appRecommendCard.text = null;
        appRecommendCard.styledText = new SpannableString(AppContext.context.getString(R.string.sync_recommend_jump_to_obterel_new_more));
        appRecommendCard.subText = AppContext.context.getString(R.string.sync_recommend_jump_to_obterel_desc);
        appRecommendCard.moreText = AppContext.context.getString(R.string.sync_result_page_software_btn_wording);
        appRecommendCard.imageUrl = softwareBoxActivityName;
        // Cleared here and then filled by attachJumpExtras below; moving that call above this line
        // would lose the FROM map.
        appRecommendCard.params = null;
        appRecommendCard.listener = null;
        appRecommendCard.enabled = false;
        DataAction dataAction2 = new DataAction();
        dataAction2.type = 0;
        dataAction2.url = "soft_recover";
        appRecommendCard.extra = dataAction2;
        // 跳转参数
        attachJumpExtras(appRecommendCard);
        defaultRecommendList.add(appRecommendCard);

        defaultRecommendList.add(smsRecommendCard);

        return defaultRecommendList;
    }

    private void attachJumpExtras(ResultCard info) {
        // actionUrl and params both carry the same FROM value, the SYNC_RESULT scene as an int.
        info.actionUrl = "FROM=" + ObterelEntryScene.SYNC_RESULT.toInt();
        info.params = new HashMap<String, String>();
        info.params.put("FROM", String.valueOf(ObterelEntryScene.SYNC_RESULT.toInt()));
    }
}

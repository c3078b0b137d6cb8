/*
 * Turns a parsed config file into a list of result cards. getConfig takes the file's "item"
 * records, and parseItems sends each record by its jumpType to a handler. Each handler checks the
 * time window, copies fields into a ResultCard and drops cards that filterByAction or
 * filterByLocalTask reject. sortAndPickRandom then orders the cards by position. For each position
 * shared by several cards, it keeps one card drawn by weight and removes the rest. The draw reads
 * and increments per-title show counts in SharedPrefsSettings, so cards that have been shown more
 * often carry less weight on later parses.
 */
package app.sync2;

import account.AccountInfo2;
import accountsecurity.AccountBindChecker;
import executor.BackgroundExecutor;
import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import app.jump.DataAction;
import app.ui.util.MiuiJumpUtil;
import app.util3.ResultWaiter;
import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.common.configfile.localtask.task.ConfigLocalTaskFactory;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import configfile.util.ConfigFileUtil;
import prefs.SharedPrefsSettings;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SyncResultConfigParser extends AbsConfigFileParserV2 {
    /**
     * Only the "item" record list of the parsed file is used. A null parse, an empty map, or a
     * missing or empty "item" list all yield null. parseItems itself also returns null when a
     * handler or the sort throws.
     */
    @Override
    public ConfigResult getConfig(int configID) {
        FileLog.logInfo("SyncResultConfigFileParserV2", "parseConfigFile() fileId = " + configID);
        Map<String, List<Map<String, String>>> result = parseConfigFile2(configID);

        if (result != null && result.size() > 0 && result.get("item") != null && result.get("item").size() > 0) {
            return parseItems(result.get("item"));
        }

        return null;
    }

    /**
     * Works in two phases: each record goes through its handler, which appends at most one card,
     * and then the whole list is sorted and thinned per position. Null records are skipped. A
     * NumberFormatException drops only its own record, but any other exception from a handler or
     * the sort discards the whole list and returns null.
     */
    private ResultCardList parseItems(List<Map<String, String>> datas) {
        ResultCardList resultCardList = new ResultCardList();
        resultCardList.items = new ArrayList<>();
        try {
            for (Map<String, String> item : datas) {
                if (item == null) {
                    continue;
                }

                FileLog.logInfo("SyncResultConfigFileParserV2", item.toString());

                // Integer.valueOf throws NumberFormatException on a missing or non-numeric value.
                // The same holds for position, weight and recommandType in the handlers, and the
                // catch below then skips only this item.
                try {
                // jumpType selects the handler. A value outside 0 to 6 is ignored and yields no
                // card, and type 2 reaches a handler that adds nothing.
                int jumpType = Integer.valueOf(item.get("jumpType"));
                switch (jumpType) {
                    case 0:
                        handleActivityItem(item, resultCardList);
                        break;

                    case 1:
                        handleShareItem(item, resultCardList);
                        break;

                    case 2:
                        handleUnsupportedItem(item, resultCardList);
                        break;

                    case 3:
                        handleRouteItem(item, resultCardList);
                        break;

                    case 4:
                        handleDownloadItem(item, resultCardList);
                        break;

                    case 5:
                        handleBannerItem(item, resultCardList);
                        break;

                    case 6:
                        handleTipItem(item, resultCardList);
                        break;

                    default:
                        break;
                }
                } catch (NumberFormatException e) {
                    FileLog.logError("SyncResultConfigFileParserV2", "item skipped : " + e.getMessage());
                }
            }

            // Must run after every record has been handled, because grouping by position needs the
            // complete list.
            sortAndPickRandom(resultCardList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return resultCardList;
    }

    /**
     * Builds a jumpType 0 card. The validity window is inclusive at both ends: with start 1000 and
     * end 2000, the times 1000 and 2000 pass and 2001 is rejected. Record keys land in differently
     * named fields (icon into text, pic into title, localTask into summary), and the rest of this
     * class reads the cards through those field names.
     */
    private void handleActivityItem(Map<String, String> activityItem, ResultCardList resultCardList) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(activityItem.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(activityItem.get("endTime"));
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError("SyncResultConfigFileParserV2", "business config expired !!!");
            return;
        }

        ResultCard item = new ResultCard();
        // imageUrl carries jumpTo because filterByAction chooses its rule by comparing imageUrl
        // with fixed action names.
        item.imageUrl = activityItem.get("jumpTo");
        item.text = activityItem.get("icon");
        item.subText = StringUtil.nullToEmpty(activityItem.get("desc"));
        // styledText serves three roles: it is the displayed title, part of the show-counter key,
        // and the text that both filters may rewrite.
        item.styledText = new SpannableString(StringUtil.nullToEmpty(activityItem.get("title")));
        item.decorationUrl = activityItem.get("title");
        item.actionUrl = activityItem.get("jumpParm");
        item.moreText = activityItem.get("actionButton");
        // type is the display position used for sorting and grouping; order is the weight used in
        // the random draw.
        item.type = Integer.valueOf(activityItem.get("position"));
        item.order = Integer.valueOf(activityItem.get("weight"));
        item.tag = activityItem.get("recommandParam");
        // params is parsed here only when jumpParm is present.
        if (item.actionUrl != null) {
            item.params = JumpUriBuilder.parseSemicolonParams(item.actionUrl);
        }

        item.jumpType = 0;
        item.selected = true;
        item.clickCount = Integer.valueOf(activityItem.get("recommandType"));
        item.title = activityItem.get("pic");
        // summary holds the local task name that filterByLocalTask looks up.
        item.summary = StringUtil.nullToEmpty(activityItem.get("localTask"));
        item.enabled = Boolean.parseBoolean(activityItem.get("closeEnable"));
        DataAction additional = new DataAction();
        additional.url = activityItem.get("jumpTo");
        additional.params = JumpUriBuilder.parseSemicolonParams(activityItem.get("jumpParm"));
        additional.type = Integer.valueOf(activityItem.get("jumpType"));
        item.extra = additional;

        // Because of the ||, filterByLocalTask runs only when filterByAction keeps the card. Both
        // can rewrite styledText, so the action rule formats the title before local task
        // placeholders are filled.
        boolean ifFilterOut = filterByAction(item);
        if (ifFilterOut || filterByLocalTask(item)) {
            FileLog.logError("SyncResultConfigFileParserV2", "_handleActivity ifFilterOut true");
            return;
        }

        resultCardList.items.add(item);
    }

    /**
     * Builds a jumpType 1 card with the same inclusive time window. jumpTo goes into info rather
     * than imageUrl and filterByAction is not called, so only the local task filter can drop the
     * card.
     */
    private void handleShareItem(Map<String, String> shareInfo, ResultCardList resultCardList) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(shareInfo.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(shareInfo.get("endTime"));
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError("SyncResultConfigFileParserV2", "business config expired !!!");
            return;
        }

        ResultCard item = new ResultCard();
        item.text = shareInfo.get("icon");
        item.subText = StringUtil.nullToEmpty(shareInfo.get("desc"));
        item.styledText = new SpannableString(StringUtil.nullToEmpty(shareInfo.get("title")));
        item.decorationUrl = shareInfo.get("title");
        item.info = shareInfo.get("jumpTo");
        item.order = Integer.valueOf(shareInfo.get("weight"));
        item.type = Integer.valueOf(shareInfo.get("position"));
        item.moreText = shareInfo.get("actionButton");

        item.jumpType = 1;
        item.selected = true;
        item.clickCount = Integer.valueOf(shareInfo.get("recommandType"));
        item.title = shareInfo.get("pic");
        item.enabled = Boolean.parseBoolean(shareInfo.get("closeEnable"));

        final String shareTitle = shareInfo.get("shareTitle");
        final String shareDesc = shareInfo.get("shareDesc");
        final String shareUrl = shareInfo.get("shareUrl");
        final String shareIcon = shareInfo.get("shareIcon");
        item.tag = shareInfo.get("recommandParam");
        // Share data is attached only when all four share fields are non-empty. If any one is
        // missing, the card keeps a null listener and is still added.
        if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareDesc) && !TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareIcon)) {
            item.listener = new ShareInfo();
            item.listener.startTime = startTime;
            item.listener.endTime = endTime;
            item.listener.shareTitle = shareTitle;
            item.listener.shareDesc = shareDesc;
            item.listener.shareUrl = shareUrl;
            item.listener.shareIcon = shareIcon;
        }

        item.summary = StringUtil.nullToEmpty(shareInfo.get("localTask"));
        boolean ifFilterOut = filterByLocalTask(item);
        if (ifFilterOut) {
            FileLog.logError("SyncResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(item.styledText.toString()) + "  ifFilterOut true");
            return;
        }

        // extra is built only after the filter passes; the activity handler builds it before
        // filtering.
        DataAction additional = new DataAction();
        additional.url = shareInfo.get("jumpTo");
        additional.params = JumpUriBuilder.parseSemicolonParams(shareInfo.get("jumpParm"));
        additional.type = Integer.valueOf(shareInfo.get("jumpType"));
        item.extra = additional;

        resultCardList.items.add(item);
    }

    /**
     * Increments the persisted show count of a card. The key is a fixed prefix plus the current
     * title text, so cards with the same final title share one counter, and a title changed by
     * placeholder substitution gets a counter of its own.
     */
    private static void recordShown(@NonNull ResultCard item) {
        int oldShowTimes = SharedPrefsSettings.getInstance().getInt("S_R_R_S_I" + item.styledText.toString(), 0);
        FileLog.logInfo("SyncResultConfigFileParserV2", "Choose " + item.styledText + "  showTimes : " + oldShowTimes);
        SharedPrefsSettings.getInstance().putInt("S_R_R_S_I" + item.styledText.toString(), oldShowTimes + 1);
    }

    /**
     * Reads the counter that recordShown writes, defaulting to 0 for a title never shown.
     */
    private static int getShowTimes(@NonNull ResultCard item) {
        return SharedPrefsSettings.getInstance().getInt("S_R_R_S_I" + item.styledText.toString(), 0);
    }

    /**
     * Draws one card from a position group with probability proportional to its decayed weight.
     * Returns null in four cases: for a null list or one with fewer than two cards, when the
     * weights sum to zero or less, or when float rounding leaves the running choice above every
     * share.
     */
    private ResultCard pickWeighted(List<ResultCard> list) {
        if (list == null || list.size() <= 1) {
            return null;
        }

        int weightSum = 0;
        for (ResultCard item : list) {
            FileLog.logInfo("SyncResultConfigFileParserV2", " item : " + item.styledText + "  weight : " + item.order);
            // 每展示过一次，权重约减半
            int showTimes = getShowTimes(item);
            // Each past show halves the weight, rounding down, and adds one: weight 10 shown twice
            // becomes 10/2+1=6, then 6/2+1=4. The decayed value is written back into order, so the
            // card keeps it after this call.
            for (int i = 0; i < showTimes; i++) {
                item.order = item.order / 2 + 1;
            }
            FileLog.logInfo("SyncResultConfigFileParserV2", "hasShowTimes : " + showTimes + "   finally weight : " + item.order);
            weightSum += item.order;
        }

        // A zero or negative total leaves no card to choose.
        if (weightSum <= 0) {
            return null;
        }

        // Roulette selection: choice lies in [0, 1), and each card's share d is subtracted until
        // choice fits within one. With weights 4 and 6 (sum 10) and choice 0.5, the first share
        // 0.4 is too small, choice drops to 0.1, and the second card with share 0.6 is picked.
        float choice = (float) Math.random();
        FileLog.logDebug("SyncResultConfigFileParserV2", "choice=" + choice
                + ", weightSum=");
        for (ResultCard item : list) {
            float d = item.order * 1.0f / weightSum;
            if (choice <= d) {
                return item;
            }
            choice -= d;
        }

        return null;
    }

    /**
     * Builds a jumpType 3 card. Besides the common fields, it stores the validity window and jump
     * target in a TimedJumpInfo attached as cardHandler. No action filter is applied.
     */
    private void handleRouteItem(Map<String, String> item, ResultCardList resultCardList) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError("SyncResultConfigFileParserV2", "business config expired !!!");
            return;
        }

        ResultCard newItem = new ResultCard();
        newItem.text = item.get("icon");
        newItem.subText = StringUtil.nullToEmpty(item.get("desc"));
        newItem.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
        newItem.decorationUrl = item.get("title");
        newItem.type = Integer.valueOf(item.get("position"));
        newItem.order = Integer.valueOf(item.get("weight"));
        newItem.moreText = item.get("actionButton");
        newItem.enabled = Boolean.parseBoolean(item.get("closeEnable"));

        newItem.jumpType = 3;
        DataAction additional = new DataAction();
        additional.url = item.get("jumpTo");
        additional.params = JumpUriBuilder.parseSemicolonParams(item.get("jumpParm"));
        additional.type = Integer.valueOf(item.get("jumpType"));
        newItem.extra = additional;
        TimedJumpInfo itemBusiness = new TimedJumpInfo();
        itemBusiness.startTime = startTime;
        itemBusiness.endTime = endTime;
        itemBusiness.jumpTarget = item.get("jumpTo");
        newItem.cardHandler = itemBusiness;
        newItem.title = item.get("pic");
        newItem.selected = true;
        newItem.clickCount = Integer.valueOf(item.get("recommandType"));
        newItem.tag = item.get("recommandParam");

        newItem.summary = StringUtil.nullToEmpty(item.get("localTask"));
        boolean ifFilterOut = filterByLocalTask(newItem);
        if (ifFilterOut) {
            FileLog.logError("SyncResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(newItem.styledText.toString()) + "  ifFilterOut true");
            return;
        }

        resultCardList.items.add(newItem);
    }

    /**
     * Builds a card for jumpType 4 records, although the card itself is marked jumpType 0. Its
     * AppData is filled first from the record fields, then from the jumpParm parameters and the
     * detail string.
     */
    private void handleDownloadItem(Map<String, String> item, ResultCardList resultCardList) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError("SyncResultConfigFileParserV2", "business config expired !!!");
            return;
        }

        ResultCard newItem = new ResultCard();
        newItem.text = item.get("icon");
        newItem.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
        newItem.subText = StringUtil.nullToEmpty(item.get("desc"));
        newItem.decorationUrl = item.get("title");
        newItem.actionUrl = item.get("jumpParm");
        newItem.type = Integer.valueOf(item.get("position"));
        newItem.order = Integer.valueOf(item.get("weight"));
        newItem.moreText = item.get("actionButton");
        if (newItem.actionUrl != null) {
            newItem.params = JumpUriBuilder.parseSemicolonParams(newItem.actionUrl);
        }

        newItem.enabled = Boolean.parseBoolean(item.get("closeEnable"));
        newItem.jumpType = 0;
        newItem.selected = true;
        newItem.clickCount = Integer.valueOf(item.get("recommandType"));
        newItem.title = item.get("pic");
        DataAction additional = new DataAction();
        additional.url = item.get("jumpTo");
        additional.params = JumpUriBuilder.parseSemicolonParams(item.get("jumpParm"));
        additional.type = Integer.valueOf(item.get("jumpType"));
        newItem.extra = additional;

        newItem.packageName = item.get("title");
        AppData cardAction = new AppData();
        cardAction.iconUrl = item.get("icon");
        cardAction.title = item.get("title");
        cardAction.desc = item.get("desc");
        cardAction.jumpTo = item.get("jumpTo");
        cardAction.actionButton = item.get("actionButton");
        newItem.tag = item.get("recommandParam");
        // PICURL from the parameters replaces the iconUrl that was just copied from the record's
        // icon.
        try {
            if (newItem.params != null) {
                cardAction.downloadNow = Boolean.parseBoolean(newItem.params.get("DOWNLOADNOW"));
                cardAction.iconUrl = newItem.params.get("PICURL");
                cardAction.icon = newItem.params.get("ICON");
                cardAction.appName = newItem.params.get("APPNAME");
            }
        } catch (Exception e) {
            FileLog.logError("SyncResultConfigFileParserV2", "downloadNow parse exception");
        }

        if (newItem.params != null) {
            cardAction.packageName = newItem.params.get("PACKAGENAME");
        }
        cardAction.detailEntries = new ArrayList<>();
        // detail holds entries separated by "@@@", and each entry is split by ";" into title,
        // subtitle and URL. Entries with fewer than three fields are dropped and fields past the
        // third are ignored, so "A;B;u1@@@C;D" yields one TextItem (A, B, u1).
        String detail = item.get("detail");
        if (!TextUtils.isEmpty(detail)) {
            String[] detailItems = detail.split("@@@");
            if (detailItems != null && detailItems.length > 0) {
                for (String i : detailItems) {
                    String[] title_subTitle = i.split(";");
                    if (title_subTitle != null && title_subTitle.length >= 3) {
                        TextItem textItem = new TextItem();
                        textItem.title = title_subTitle[0];
                        textItem.subtitle = title_subTitle[1];
                        textItem.url = title_subTitle[2];
                        cardAction.detailEntries.add(textItem);
                    }
                }
            }
        }

        newItem.cardAction = cardAction;
        // downloadNow is set to false after the card is assembled, overriding any DOWNLOADNOW
        // value read above.
        newItem.cardAction.downloadNow = false;

        // The action filter runs before summary is set and the local task filter after it, so the
        // local task matters only for cards that pass the action rule.
        boolean ifFilterOut = filterByAction(newItem);
        if (ifFilterOut) {
            FileLog.logError("SyncResultConfigFileParserV2", "_handleActivity ifFilterOut true");
            return;
        }

        newItem.summary = StringUtil.nullToEmpty(item.get("localTask"));
        ifFilterOut = filterByLocalTask(newItem);
        if (ifFilterOut) {
            FileLog.logError("SyncResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(newItem.styledText.toString()) + "  ifFilterOut true");
            return;
        }

        resultCardList.items.add(newItem);
    }

    /**
     * Builds a jumpType 5 card and marks it visible; only the time window and the local task
     * filter can drop it.
     */
    private void handleBannerItem(Map<String, String> item, ResultCardList resultCardList) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError("SyncResultConfigFileParserV2", "business config expired !!!");
            return;
        }

        ResultCard newItem = new ResultCard();
        newItem.text = item.get("icon");
        newItem.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
        newItem.decorationUrl = item.get("title");
        newItem.subText = StringUtil.nullToEmpty(item.get("desc"));
        newItem.type = Integer.valueOf(item.get("position"));
        newItem.order = Integer.valueOf(item.get("weight"));
        newItem.moreText = item.get("actionButton");

        newItem.jumpType = 5;
        newItem.selected = true;
        newItem.title = item.get("pic");
        newItem.enabled = Boolean.parseBoolean(item.get("closeEnable"));
        newItem.clickCount = Integer.valueOf(item.get("recommandType"));
        newItem.tag = item.get("recommandParam");
        DataAction additional = new DataAction();
        additional.url = item.get("jumpTo");
        additional.params = JumpUriBuilder.parseSemicolonParams(item.get("jumpParm"));
        additional.type = Integer.valueOf(item.get("jumpType"));
        newItem.extra = additional;
        newItem.visible = true;

        newItem.summary = StringUtil.nullToEmpty(item.get("localTask"));
        boolean ifFilterOut = filterByLocalTask(newItem);
        if (ifFilterOut) {
            FileLog.logError("SyncResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(newItem.styledText.toString()) + "  ifFilterOut true");
            return;
        }

        resultCardList.items.add(newItem);
    }

    /**
     * Builds a jumpType 6 card. Apart from the jumpType value, it fills the same fields as the
     * banner handler.
     */
    private void handleTipItem(Map<String, String> item, ResultCardList resultCardList) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError("SyncResultConfigFileParserV2", "business config expired !!!");
            return;
        }

        ResultCard newItem = new ResultCard();
        newItem.text = item.get("icon");
        newItem.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
        newItem.decorationUrl = item.get("title");
        newItem.subText = StringUtil.nullToEmpty(item.get("desc"));
        newItem.type = Integer.valueOf(item.get("position"));
        newItem.order = Integer.valueOf(item.get("weight"));
        newItem.moreText = item.get("actionButton");

        newItem.jumpType = 6;
        newItem.selected = true;
        newItem.title = item.get("pic");
        newItem.enabled = Boolean.parseBoolean(item.get("closeEnable"));
        newItem.clickCount = Integer.valueOf(item.get("recommandType"));
        newItem.tag = item.get("recommandParam");
        DataAction additional = new DataAction();
        additional.url = item.get("jumpTo");
        additional.params = JumpUriBuilder.parseSemicolonParams(item.get("jumpParm"));
        additional.type = Integer.valueOf(item.get("jumpType"));
        newItem.extra = additional;
        newItem.visible = true;

        newItem.summary = StringUtil.nullToEmpty(item.get("localTask"));
        boolean ifFilterOut = filterByLocalTask(newItem);
        if (ifFilterOut) {
            FileLog.logError("SyncResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(newItem.styledText.toString()) + "  ifFilterOut true");
            return;
        }

        resultCardList.items.add(newItem);
    }

    /**
     * Sorts the cards by ascending type. As a side effect, the comparator collects into groups
     * every card compared with another card of the same type. For each group, one card is drawn by
     * weight, its show count is incremented, and all other members are removed from the list.
     * Cards whose type no other card shares are never grouped and stay.
     */
    private void sortAndPickRandom(ResultCardList resultCardList) {
        final SparseArray<List<ResultCard>> groups = new SparseArray<List<ResultCard>>();
        Collections.sort(resultCardList.items, new Comparator<ResultCard>() {
            @Override
            public int compare(ResultCard lhs, ResultCard rhs) {
                return compareItems(lhs, rhs);
            }

            public int compareItems(ResultCard lhs, ResultCard rhs) {
                if (lhs == null && rhs != null) {
                    return -1;
                }

                if (lhs != null && rhs == null) {
                    return 1;
                }

                if (lhs == null && rhs == null) {
                    return 0;
                }

                if (lhs.type == rhs.type) {
                    // The contains checks keep a card from being added twice, since the sort
                    // compares a card many times. SparseArray keeps its keys sorted, so valueAt
                    // below walks the groups in ascending type order.
                    List<ResultCard> group = groups.get(lhs.type);
                    if (group == null) {
                        group = new ArrayList<ResultCard>();
                    }

                    if (!group.contains(lhs)) {
                        group.add(lhs);
                    }

                    if (!group.contains(rhs)) {
                        group.add(rhs);
                    }

                    groups.put(lhs.type, group);
                }

                // Subtraction orders the cards by ascending type.
                return lhs.type - rhs.type;
            }
        });
        int size = groups.size();
        if (size <= 0) {
            return;
        }

        for (int i = 0; i < size; i++) {
            List<ResultCard> group = groups.valueAt(i);
            FileLog.logInfo("SyncResultConfigFileParserV2", "position : " + i);
            // When no card is drawn, the whole group stays in the list, so that position keeps
            // several cards.
            ResultCard randomChoice = pickWeighted(group);
            if (randomChoice == null || group == null) {
                continue;
            }
            FileLog.logInfo("SyncResultConfigFileParserV2",
                    "randomChoice : " + StringUtil.nullToEmpty(randomChoice.styledText.toString()) + "   local task : " + StringUtil.nullToEmpty(randomChoice.summary));

            // The count is recorded here, so the next parse sees this card with one more show and
            // a smaller weight.
            recordShown(randomChoice);
            // The chosen card leaves the group first, so removeAll drops only its competitors from
            // the list.
            group.remove(randomChoice);
            resultCardList.items.removeAll(group);
        }
    }

    /**
     * Uses the named local task to decide whether a card is hidden and, for a shown card, fills
     * placeholders in its title and description. A blank summary keeps the card, and a name for
     * which getTask returns null also keeps it unchanged.
     */
    private static boolean filterByLocalTask(@NonNull ResultCard item) {
        boolean ifFilterOut = false;
        if (StringUtil.isBlank(item.summary)) {
            return false;
        }

        AbConfigLocalTask fileTask = ConfigLocalTaskFactory.getTask(item.summary);
        if (fileTask != null) {
            ifFilterOut = !fileTask.ifShow();
            FileLog.logInfo("SyncResultConfigFileParserV2", "filter task : " + fileTask.getClass().getSimpleName() + "  isFiltered : " + ifFilterOut);
            if (!ifFilterOut && fileTask.getLocalParam() != null && fileTask.getLocalParam().size() > 0) {
                int index = 0;
                while (index < fileTask.getLocalParam().size()) {
                    String localParam = fileTask.getLocalParam().get(index);
                    index++;
                    // index is incremented before the placeholder is built, so the first local
                    // parameter fills "%1s", the second "%2s", and so on.
                    String placeHolder = "%" + Integer.toString(index) + "s";

                    FileLog.logInfo("SyncResultConfigFileParserV2", "localParam : " + localParam);
                    FileLog.logInfo("SyncResultConfigFileParserV2", "placeHolder : " + placeHolder);
                    FileLog.logInfo("SyncResultConfigFileParserV2", "title : " + item.styledText);
                    FileLog.logInfo("SyncResultConfigFileParserV2", "desc : " + item.subText);
                    if (!StringUtil.isBlank(item.styledText.toString())
                            && item.styledText.toString().contains(placeHolder)) {
                        // Every occurrence in the title is replaced, and the search resumes after
                        // the inserted text so the inserted value is not scanned again. With the
                        // title "Backup %1s contacts" and the parameter "12", the result is
                        // "Backup 12 contacts".
                        SpannableStringBuilder builder = new SpannableStringBuilder(item.styledText);
                        int from = builder.toString().indexOf(placeHolder);
                        while (from >= 0) {
                            builder.replace(from, from + placeHolder.length(), localParam);
                            from = builder.toString().indexOf(placeHolder, from + localParam.length());
                        }
                        item.styledText = new SpannableString(builder);
                        // The colour span covers the first occurrence of the parameter in the new
                        // title; in the example above that is indices 7 up to 9.
                        int start = item.styledText.toString().indexOf(localParam);
                        item.styledText.setSpan(new ForegroundColorSpan(0xFF488EFA), start, localParam.length() + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        FileLog.logInfo("SyncResultConfigFileParserV2", "replace title : " + item.styledText);
                    }

                    if (!StringUtil.isBlank(item.subText)
                            && item.subText.contains(placeHolder)) {
                        // The description is plain text, so String.replace swaps every occurrence
                        // and no span is added.
                        item.subText = item.subText.replace(placeHolder, localParam);
                        FileLog.logInfo("SyncResultConfigFileParserV2", "replace desc : " + item.subText);
                    }
                }
            }
        }

        return ifFilterOut;
    }

    /**
     * Applies a rule chosen by the card's imageUrl and returns true to drop the card. A null card
     * is dropped, and an imageUrl that matches no rule keeps the card. Only the activity and
     * download handlers call it.
     */
    private static boolean filterByAction(ResultCard item) {
        boolean ifFilterOut = false;
        if (item == null) {
            return true;
        }

        // bind_phone cards are dropped unless the account type is 10. Otherwise an account bind
        // check runs on a background thread and hands its bound flag to a ResultWaiter, and this
        // thread returns the value of waitResult(true).
        if ("bind_phone".equals(item.imageUrl)) {
            if (AccountInfo2.getInstance().getAccountType() != 10) {
                return true;
            }

            final ResultWaiter waiter = new ResultWaiter();
            waiter.setMaxPolls(3);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    new AccountBindChecker().checkAccountBound(new AccountBindChecker.BindCheckListener() {
                        @Override
                        public void onBindChecked(boolean bound) {
                            waiter.addResult2(bound);
                        }
                    });
                }
            });
            return waiter.waitResult(true);
        } else if ("merge_contact".equals(item.imageUrl)) {
            // merge_contact cards are dropped on MIUI and whenever the stored duplicate count is
            // zero or less.
            if (MiuiJumpUtil.isMiuiVersion()) {
                return true;
            }

            int duplicateCount = SharedPrefsSettings.getInstance().getInt("me_c_d_c", 0);
            if (duplicateCount > 0) {
                try {
                    // The title is used as a format string for the count: "Found %d duplicates"
                    // with a count of 3 becomes "Found 3 duplicates". If the title does not fit
                    // the count, it keeps its old text after the logged IllegalFormatException,
                    // and the card is still kept.
                    item.styledText = new SpannableString(StringUtil.nullToEmpty(String.format(Locale.getDefault(), item.styledText.toString(), duplicateCount)));
                } catch (IllegalFormatException e) {
                    FileLog.logError("SyncResultConfigFileParserV2", "title format exception");
                }
            }

            ifFilterOut = duplicateCount > 0 ? false : true;
        } else if ("multiple_contact".equals(item.imageUrl)) {
            // multiple_contact follows the same rule with its own stored count, but has no MIUI
            // check.
            int duplicateCount = SharedPrefsSettings.getInstance().getInt("mu_c_d_c", 0);
            if (duplicateCount > 0) {
                try {
                    item.styledText = new SpannableString(StringUtil.nullToEmpty(String.format(Locale.getDefault(), item.styledText.toString(), duplicateCount)));
                } catch (IllegalFormatException e) {
                    FileLog.logError("SyncResultConfigFileParserV2", "title format exception");
                }
            }

            ifFilterOut = duplicateCount > 0 ? false : true;
        }

        return ifFilterOut;
    }

    /**
     * jumpType 2 records are sent here and produce no card.
     */
    private void handleUnsupportedItem(Map<String, String> item, ResultCardList resultCardList) {
    }
}

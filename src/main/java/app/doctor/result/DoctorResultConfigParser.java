/*
 * Turns the "item" records of a config file into a ResultCardList of recommendation cards.
 * getConfig fetches the records and hands them to parseItems, which sends each record, by its
 * jumpType, to one of six builders. Each builder drops records outside their start to end window,
 * fills a ResultCard, and then lets shouldFilterOut and shouldFilterByTask drop the card or
 * rewrite its title and desc. selectPerPosition then sorts the cards by position and, where
 * several share a position, keeps one drawn at random by weight. Show counts stored in shared
 * preferences under a title-based key lower the weight of cards drawn before.
 */
package app.doctor.result;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import app.jump.JumpChecker;
import app.sync2.ResultCard;
import app.sync2.ResultCardList;
import app.sync2.ShareInfo;
import app.sync2.TimedJumpInfo;
import app.ui.util.MiuiJumpUtil;
import app.util3.ResultWaiter;
import accountsecurity.AccountBindChecker;
import account.AccountInfo2;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.common.configfile.localtask.task.ConfigLocalTaskFactory;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DoctorResultConfigParser extends AbsConfigFileParserV2 {


    @Override
    public ConfigResult getConfig(final int fileId) {
        FileLog.logInfo("DoctorResultConfigFileParserV2", "parseConfigFile() fileId = " + fileId);
        // Only the list stored under the "item" key is read; a missing map, an empty map, or a
        // missing or empty "item" list yields null.
        Map<String, List<Map<String, String>>> keyValue = parseConfigFile2(fileId);
        if (keyValue != null && keyValue.size() > 0) {
            if (keyValue.get("item") != null && keyValue.get("item").size() > 0) {
                return parseItems(keyValue.get("item"));
            }
        }
        return null;
    }

    /**
     * Builds every card and then trims the list to one card per position. Any exception from a
     * builder aborts the whole list and returns null, not just the bad record; a missing or
     * non-numeric jumpType, position, weight or recommandType is one such case.
     */
    private ResultCardList parseItems(List<Map<String, String>> items) {
        try {
            ResultCardList list = new ResultCardList();
            list.items = new ArrayList<ResultCard>();
            // Null records are skipped and do not abort the list.
            for (Map<String, String> item : items) {
                if (item == null) {
                    continue;
                }
                FileLog.logInfo("DoctorResultConfigFileParserV2", item.toString());
                // jumpType picks the builder. Values other than 0, 1, 2, 3, 4 and 6 match no case,
                // so such a record adds nothing and is skipped without logging.
                int jumpType = Integer.valueOf(item.get("jumpType"));
                switch (jumpType) {
                    case 0://responseType0 = Activity方式
                        addNormalItem(item, list);
                        break;
                    case 1:
                        addShareItem(item, list);
                        break;
                    case 2:
                        addLinkShareItem(item, list);
                        break;
                    case 3:
                        addWidgetItem(item, list);
                        break;
                    case 4:
                        addJumpParamItem(item, list);
                        break;
                    case 6:
                        addFallbackItem(item, list);
                }
            }
            // Runs only after every record is built, so cards of the same position compete even
            // when they come from different jump types.
            selectPerPosition(list);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds a type-0 card. Both window ends are inclusive: with startTime 100 and endTime 200,
     * current times 100 through 200 keep the record. The jumpTo value goes into imageUrl, which
     * shouldFilterOut matches against special targets. jumpParm goes into actionUrl and, when
     * present, is also split into params.
     */
    private void addNormalItem(Map<String, String> item, ResultCardList list) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime >= startTime && currentTime <= endTime) {
            ResultCard resultCard = new ResultCard();
            resultCard.imageUrl = item.get("jumpTo");
            resultCard.text = item.get("icon");
            resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
            resultCard.decorationUrl = item.get("title");
            resultCard.moreText = item.get("actionButton");
            resultCard.subText = StringUtil.nullToEmpty(item.get("desc"));
            resultCard.actionUrl = item.get("jumpParm");
            // position becomes type, which selectPerPosition groups on, and weight becomes order,
            // which chooseByWeight draws on.
            resultCard.type = Integer.valueOf(item.get("position"));
            resultCard.order = Integer.valueOf(item.get("weight"));

            if (resultCard.actionUrl != null) {
                resultCard.params = JumpUriBuilder.parseSemicolonParams(resultCard.actionUrl);
            }
            resultCard.jumpType = 0;
            resultCard.selected = true;
            resultCard.clickCount = Integer.valueOf(item.get("recommandType"));
            resultCard.extra = JumpChecker.parseJumpInfo(item);
            // shouldFilterOut may replace the title with a count-formatted one, and the task
            // filter below then works on that replaced title.
            if (shouldFilterOut(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "_handleActivity ifFilterOut true");
                return;
            }
            // localTask names a local task that shouldFilterByTask looks up; that task can hide
            // the card or fill placeholders in its title and desc.
            resultCard.summary = StringUtil.nullToEmpty(item.get("localTask"));
            if (shouldFilterByTask(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(resultCard.styledText.toString()) + "  ifFilterOut true");
                return;
            }
            list.items.add(resultCard);
        } else {
            FileLog.logError("DoctorResultConfigFileParserV2", "business config expired !!!");
        }
    }

    /**
     * Follows the same steps, field mapping and both filters as addNormalItem, but marks the card
     * with jumpType 6.
     */
    private void addFallbackItem(Map<String, String> item, ResultCardList list) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime >= startTime && currentTime <= endTime) {
            ResultCard resultCard = new ResultCard();
            resultCard.imageUrl = item.get("jumpTo");
            resultCard.text = item.get("icon");
            resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
            resultCard.decorationUrl = item.get("title");
            resultCard.moreText = item.get("actionButton");
            resultCard.subText = StringUtil.nullToEmpty(item.get("desc"));
            resultCard.actionUrl = item.get("jumpParm");
            resultCard.type = Integer.valueOf(item.get("position"));
            resultCard.order = Integer.valueOf(item.get("weight"));

            if (resultCard.actionUrl != null) {
                resultCard.params = JumpUriBuilder.parseSemicolonParams(resultCard.actionUrl);
            }
            resultCard.jumpType = 6;
            resultCard.selected = true;
            resultCard.clickCount = Integer.valueOf(item.get("recommandType"));
            resultCard.extra = JumpChecker.parseJumpInfo(item);
            if (shouldFilterOut(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "_handleActivity ifFilterOut true");
                return;
            }
            resultCard.summary = StringUtil.nullToEmpty(item.get("localTask"));
            if (shouldFilterByTask(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(resultCard.styledText.toString()) + "  ifFilterOut true");
                return;
            }
            list.items.add(resultCard);
        } else {
            FileLog.logError("DoctorResultConfigFileParserV2", "business config expired !!!");
        }
    }

    /**
     * Builds a type-1 card. Here jumpTo goes into info rather than imageUrl, and shouldFilterOut
     * is not consulted, so only the time window and the local task can drop this card.
     */
    private void addShareItem(Map<String, String> item, ResultCardList list) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime >= startTime && currentTime <= endTime) {
            ResultCard resultCard = new ResultCard();
            resultCard.text = item.get("icon");
            resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
            resultCard.decorationUrl = item.get("title");
            resultCard.moreText = item.get("actionButton");
            resultCard.subText = StringUtil.nullToEmpty(item.get("desc"));
            resultCard.info = item.get("jumpTo");
            resultCard.type = Integer.valueOf(item.get("position"));
            resultCard.order = Integer.valueOf(item.get("weight"));

            resultCard.subText = item.get("desc");
            resultCard.moreText = item.get("actionButton");
            resultCard.jumpType = 1;
            resultCard.selected = true;
            resultCard.clickCount = Integer.valueOf(item.get("recommandType"));
            String shareTitle = item.get("shareTitle");
            String shareDesc = item.get("shareDesc");
            String shareUrl = item.get("shareUrl");
            String shareIcon = item.get("shareIcon");

            // Share data is attached only when all four share fields are non-empty; a partial set
            // leaves listener as this method found it.
            if (!TextUtils.isEmpty(shareTitle)
                    && !TextUtils.isEmpty(shareDesc)
                    && !TextUtils.isEmpty(shareUrl)
                    && !TextUtils.isEmpty(shareIcon)) {
                resultCard.listener = new ShareInfo();
                // The ShareInfo is given the same window as the record it came from.
                resultCard.listener.startTime = startTime;
                resultCard.listener.endTime = endTime;
                resultCard.listener.shareTitle = shareTitle;
                resultCard.listener.shareDesc = shareDesc;
                resultCard.listener.shareUrl = shareUrl;
                resultCard.listener.shareIcon = shareIcon;
            }
            resultCard.extra = JumpChecker.parseJumpInfo(item);
            resultCard.summary = StringUtil.nullToEmpty(item.get("localTask"));

            if (shouldFilterByTask(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(resultCard.styledText.toString()) + "  ifFilterOut true");
                return;
            }
            list.items.add(resultCard);
        } else {
            FileLog.logError("DoctorResultConfigFileParserV2", "business config expired !!!");
        }
    }

    /**
     * Builds a type-2 card with the same field mapping, share data rule and filters as
     * addShareItem.
     */
    private void addLinkShareItem(Map<String, String> item, ResultCardList list) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime >= startTime && currentTime <= endTime) {
            ResultCard resultCard = new ResultCard();
            resultCard.text = item.get("icon");
            resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
            resultCard.decorationUrl = item.get("title");
            resultCard.moreText = item.get("actionButton");
            resultCard.subText = StringUtil.nullToEmpty(item.get("desc"));
            resultCard.info = item.get("jumpTo");
            resultCard.type = Integer.valueOf(item.get("position"));
            resultCard.order = Integer.valueOf(item.get("weight"));
            resultCard.moreText = item.get("actionButton");
            resultCard.jumpType = 2;
            resultCard.selected = true;
            resultCard.clickCount = Integer.valueOf(item.get("recommandType"));
            String shareTitle = item.get("shareTitle");
            String shareDesc = item.get("shareDesc");
            String shareUrl = item.get("shareUrl");
            String shareIcon = item.get("shareIcon");
            if (!TextUtils.isEmpty(shareTitle)
                    && !TextUtils.isEmpty(shareDesc)
                    && !TextUtils.isEmpty(shareUrl)
                    && !TextUtils.isEmpty(shareIcon)) {
                resultCard.listener = new ShareInfo();
                resultCard.listener.startTime = startTime;
                resultCard.listener.endTime = endTime;
                resultCard.listener.shareTitle = shareTitle;
                resultCard.listener.shareDesc = shareDesc;
                resultCard.listener.shareUrl = shareUrl;
                resultCard.listener.shareIcon = shareIcon;
            }
            resultCard.extra = JumpChecker.parseJumpInfo(item);
            resultCard.summary = StringUtil.nullToEmpty(item.get("localTask"));
            if (shouldFilterByTask(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(resultCard.styledText.toString()) + "  ifFilterOut true");
                return;
            }
            list.items.add(resultCard);
        } else {
            FileLog.logError("DoctorResultConfigFileParserV2", "business config expired !!!");
        }
    }

    /**
     * Builds a type-3 card. jumpTo goes into a TimedJumpInfo cardHandler that carries the record's
     * window. No actionUrl or params are set, and shouldFilterOut is not consulted.
     */
    private void addWidgetItem(Map<String, String> item, ResultCardList list) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime >= startTime && currentTime <= endTime) {
            ResultCard resultCard = new ResultCard();
            resultCard.text = item.get("icon");
            resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
            resultCard.decorationUrl = item.get("title");
            resultCard.moreText = item.get("actionButton");
            resultCard.subText = StringUtil.nullToEmpty(item.get("desc"));
            resultCard.type = Integer.valueOf(item.get("position"));
            resultCard.order = Integer.valueOf(item.get("weight"));
            resultCard.moreText = item.get("actionButton");
            resultCard.jumpType = 3;
            resultCard.cardHandler = new TimedJumpInfo();
            resultCard.cardHandler.startTime = startTime;
            resultCard.cardHandler.endTime = endTime;
            resultCard.cardHandler.jumpTarget = item.get("jumpTo");
            resultCard.selected = true;
            resultCard.clickCount = Integer.valueOf(item.get("recommandType"));
            resultCard.extra = JumpChecker.parseJumpInfo(item);
            resultCard.summary = StringUtil.nullToEmpty(item.get("localTask"));
            if (shouldFilterByTask(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(resultCard.styledText.toString()) + "  ifFilterOut true");
                return;
            }
            list.items.add(resultCard);
        } else {
            FileLog.logError("DoctorResultConfigFileParserV2", "business config expired !!!");
        }
    }

    /**
     * Builds a type-4 card with the mapping and both filters of addNormalItem. desc is stored as
     * given, so a missing desc leaves subText null.
     */
    private void addJumpParamItem(Map<String, String> item, ResultCardList list) {
        long currentTime = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateTimeToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateTimeToMillis(item.get("endTime"));
        if (currentTime >= startTime && currentTime <= endTime) {
            ResultCard resultCard = new ResultCard();
            resultCard.imageUrl = item.get("jumpTo");
            resultCard.text = item.get("icon");
            resultCard.styledText = new SpannableString(StringUtil.nullToEmpty(item.get("title")));
            resultCard.decorationUrl = item.get("title");
            resultCard.actionUrl = item.get("jumpParm");
            resultCard.type = Integer.valueOf(item.get("position"));
            resultCard.order = Integer.valueOf(item.get("weight"));
            resultCard.subText = item.get("desc");
            resultCard.moreText = item.get("actionButton");

            if (resultCard.actionUrl != null) {
                resultCard.params = JumpUriBuilder.parseSemicolonParams(resultCard.actionUrl);
            }
            resultCard.jumpType = 4;
            resultCard.selected = true;
            resultCard.clickCount = Integer.valueOf(item.get("recommandType"));
            resultCard.extra = JumpChecker.parseJumpInfo(item);

            if (shouldFilterOut(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "_handleActivity ifFilterOut true");
                return;
            }
            resultCard.summary = StringUtil.nullToEmpty(item.get("localTask"));
            if (shouldFilterByTask(resultCard)) {
                FileLog.logError("DoctorResultConfigFileParserV2", "item : " + StringUtil.nullToEmpty(resultCard.styledText.toString()) + "  ifFilterOut true");
                return;
            }
            list.items.add(resultCard);
        } else {
            FileLog.logError("DoctorResultConfigFileParserV2", "business config expired !!!");
        }
    }

    //选出每个position下的一个推荐项
    private void selectPerPosition(ResultCardList list) {
        // positionMap is filled as a side effect of the sort comparator. Whenever two cards with
        // the same type are compared, both are added to that type's group. A position therefore
        // gets a group only when it holds at least two cards.
        final SparseArray<List<ResultCard>> positionMap = new SparseArray<List<ResultCard>>();
        // Comparator is used raw here, which is why compare casts its arguments before delegating.
        Collections.sort(list.items, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareResultCards((ResultCard) o1, (ResultCard) o2);
            }

            public int compareResultCards(ResultCard resultCard1, ResultCard resultCard2) {
                if (resultCard1 == null && resultCard2 != null) {
                    return -1;
                } else if (resultCard1 != null && resultCard2 == null) {
                    return 1;
                } else if (resultCard1 != null && resultCard2 != null) {
                    if (resultCard1.type == resultCard2.type) {
                        List<ResultCard> PositionList = positionMap.get(resultCard1.type);
                        if (PositionList == null) {
                            PositionList = new ArrayList<ResultCard>();
                        }
                        if (!PositionList.contains(resultCard1)) {
                            PositionList.add(resultCard1);
                        }
                        if (!PositionList.contains(resultCard2)) {
                            PositionList.add(resultCard2);
                        }
                        positionMap.put(resultCard1.type, PositionList);
                    }
                    // Subtracting types puts lower positions first; for example, types 1 and 3
                    // give -2.
                    return resultCard1.type - resultCard2.type;
                } else {
                    return 0;
                }
            }
        });
        // Each group is resolved on its own: the drawn card stays and the group's other cards are
        // removed from list.items. When chooseByWeight returns null, for instance when the weights
        // sum to zero or less, all cards of that group stay.
        int size = positionMap.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                List<ResultCard> PositionList = positionMap.valueAt(i);
                ResultCard randomChoice = chooseByWeight(PositionList);
                if (randomChoice != null && PositionList != null) {
                    FileLog.logInfo("DoctorResultConfigFileParserV2", "position : " + i + "    randomChoice : " + StringUtil.nullToEmpty(randomChoice.styledText.toString()) +
                            "   local task : " + StringUtil.nullToEmpty(randomChoice.summary));
                    // The count grows each time this card wins a draw here, which lowers its
                    // weight in later parses.
                    recordShowTimes(randomChoice);
                    // Removing the winner from its group first leaves only the losers for
                    // removeAll.
                    PositionList.remove(randomChoice);
                    list.items.removeAll(PositionList);
                }
            }
        }

    }

    /**
     * Draws one card with probability proportional to its decayed weight, and a null or
     * single-card list returns null without a draw. Each previous show halves the weight and adds
     * one, rewriting item.order in place. For example, weight 10 shown twice goes 10, 6, 4.
     * Weights of 2 or more settle at 2 and never drop below it.
     */
    private ResultCard chooseByWeight(List<ResultCard> list) {
        if (list == null || list.size() <= 1) {
            return null;
        }
        int weightSum = 0;
        for (ResultCard item : list) {
            FileLog.logInfo("DoctorResultConfigFileParserV2", " item : " + item.styledText + "  weight : " + item.order);
            int hasShowTimes = getShowTimes(item);
            for (int i = 0; i < hasShowTimes; i++) {
                item.order = item.order / 2 + 1;
            }
            FileLog.logInfo("DoctorResultConfigFileParserV2", "hasShowTimes : " + hasShowTimes + "   finally weight : " + item.order);
            weightSum += item.order;
        }
        if (weightSum <= 0) {//防止权重有负数或0的情况
            return null;
        }

        // Roulette walk: choice lies in [0,1); it is compared to each card's share of weightSum
        // and then reduced by that share. With decayed weights 6 and 2 (sum 8), a choice of 0.7
        // falls within 0.75 and picks the first card. A choice of 0.8 leaves 0.05, which falls
        // within 0.25 and picks the second card.
        float choice = (float) Math.random();
        FileLog.logDebug("DoctorResultConfigFileParserV2", "choice=" + choice + ", weightSum=");
        for (ResultCard item : list) {
            float choiceWeight = item.order * 1.0f / weightSum;
            if (choice <= choiceWeight) {
                return item;
            }
            choice -= choiceWeight;
        }

        // Reached only when the running choice stays above every card's share.
        return null;
    }

    /**
     * Returns true to drop the card. Cards are told apart by imageUrl, which holds the record's
     * jumpTo value. Any target other than the three checked here is kept.
     */
    private static boolean shouldFilterOut(ResultCard resultCard) {
        if (resultCard == null) {
            return true;
        }
        if ("bind_phone".equals(resultCard.imageUrl)) {
            // A bind_phone card is dropped for any account type other than 10; for type 10 the
            // answer depends on a bind check.
            if (AccountInfo2.getInstance().getAccountType() != 10) {
                return true;
            } else {
                // The bind check runs on the background executor and passes its bound flag into
                // the waiter; the return value is whatever waitResult(true) yields from that
                // waiter.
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
            }
        } else if ("merge_contact".equals(resultCard.imageUrl)) {
            // merge_contact cards are dropped outright whenever the isMiuiVersion check is true.
            if (MiuiJumpUtil.isMiuiVersion()) {
                return true;
            }
            // The count defaults to 0. A count above zero keeps the card, and the title text is
            // used as a String.format pattern with the count as its argument. A zero or missing
            // count drops the card.
            int contactCount = SharedPrefsSettings.getInstance().getInt("me_c_d_c", 0);
            if (contactCount > 0) {
                resultCard.styledText = new SpannableString(String.format(Locale.getDefault(), resultCard.styledText.toString(), contactCount));
            }
            return !(contactCount > 0);
        } else if ("multiple_contact".equals(resultCard.imageUrl)) {
            // Follows the same count rule as merge_contact, but without the version check.
            int contactCount = SharedPrefsSettings.getInstance().getInt("mu_c_d_c", 0);
            if (contactCount > 0) {
                resultCard.styledText = new SpannableString(String.format(Locale.getDefault(), resultCard.styledText.toString(), contactCount));
            }
            return !(contactCount > 0);
        }
        return false;
    }

    /**
     * Returns true to drop the card. A blank localTask, or a task name the factory does not know,
     * keeps the card unchanged. Otherwise the task's ifShow decides, and placeholders are filled
     * only in cards that stay.
     */
    private static boolean shouldFilterByTask(@NonNull ResultCard resultCard) {
        if (!StringUtil.isBlank(resultCard.summary)) {
            AbConfigLocalTask task = ConfigLocalTaskFactory.getTask(resultCard.summary);
            if (task == null) {
                return false;
            }
            boolean ret = !task.ifShow();
            FileLog.logInfo("DoctorResultConfigFileParserV2", "filter task : " + task.getClass().getSimpleName()
                    + "  isFiltered : " + ret);
            if (!ret
                    && task.getLocalParam() != null
                    && task.getLocalParam().size() > 0) {
                int index;
                // The param at index i replaces the placeholder %{i+1}s in both title and desc, so
                // the first param fills %1s and the second fills %2s. For example, params ["3"]
                // turn the title "Clean %1s files" into "Clean 3 files".
                for (index = 0; index < task.getLocalParam().size(); index++) {
                    String localParam = task.getLocalParam().get(index);
                    String placeHolder = "%" + Integer.toString(index + 1) + "s";
                    FileLog.logInfo("DoctorResultConfigFileParserV2", "localParam : " + localParam);
                    FileLog.logInfo("DoctorResultConfigFileParserV2", "placeHolder : " + placeHolder);
                    FileLog.logInfo("DoctorResultConfigFileParserV2", "title : " + resultCard.styledText);
                    FileLog.logInfo("DoctorResultConfigFileParserV2", "desc : " + resultCard.subText);
                    if (!StringUtil.isBlank(resultCard.styledText.toString()) && resultCard.styledText.toString().contains(placeHolder)) {
                        // Replacing within a builder keeps any highlight set in an earlier pass.
                        SpannableStringBuilder builder = new SpannableStringBuilder(resultCard.styledText);
                        int at = builder.toString().indexOf(placeHolder);
                        while (at >= 0) {
                            builder.replace(at, at + placeHolder.length(), localParam);
                            // The search resumes after the inserted text, so a param that itself
                            // contains the placeholder cannot make the loop run forever.
                            at = builder.toString().indexOf(placeHolder, at + localParam.length());
                        }
                        resultCard.styledText = new SpannableString(builder);
                        // The span covers the first occurrence of the param text anywhere in the
                        // title, searched after all replacements for this placeholder.
                        int startIndex = resultCard.styledText.toString().indexOf(localParam);
                        resultCard.styledText.setSpan(new ForegroundColorSpan(0xff488efa), startIndex, startIndex + localParam.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        FileLog.logInfo("DoctorResultConfigFileParserV2", "replace title : " + resultCard.styledText);
                    }
                    if (!StringUtil.isBlank(resultCard.subText) && resultCard.subText.contains(placeHolder)) {
                        // desc is plain text, so every occurrence is replaced and nothing is
                        // highlighted.
                        resultCard.subText = resultCard.subText.replace(placeHolder, localParam);
                        FileLog.logInfo("DoctorResultConfigFileParserV2", "replace desc : " + resultCard.subText);
                    }
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    /**
     * Increments the per-card counter that chooseByWeight reads through getShowTimes. The key is
     * D_R_S_I plus the title text after placeholders are filled. Two cards with the same final
     * title therefore share a count, and a title that changes with its params starts a fresh
     * count.
     */
    private static void recordShowTimes(@NonNull ResultCard resultCard) {
        int showTimes = SharedPrefsSettings.getInstance().getInt("D_R_S_I" + resultCard.styledText.toString(), 0);
        FileLog.logInfo("DoctorResultConfigFileParserV2", "Choose " + resultCard.styledText + "  showTimes : " + showTimes);
        SharedPrefsSettings.getInstance().putInt("D_R_S_I" + resultCard.styledText.toString(), showTimes + 1);
    }

    /**
     * Reads the same key that recordShowTimes writes; a card never drawn reads 0.
     */
    public static int getShowTimes(@NonNull ResultCard resultCard) {
        return SharedPrefsSettings.getInstance().getInt("D_R_S_I" + resultCard.styledText.toString(), 0);
    }

}

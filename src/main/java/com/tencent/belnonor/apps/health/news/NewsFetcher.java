/*
 * Requests news cards and card details from the network manager and turns each returned GroupInfo
 * into a Task that is delivered through NewsCallback. Both fetch methods build a request, send it
 * with a command id and an empty response object, and handle the result in onFinish. On success
 * they map every card through wrapCardInfo and pass the id, timestamp and list to the callback.
 * Any failure gives onResult(0, "", null), so callers must accept a null list.
 */
package com.tencent.belnonor.apps.health.news;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.jce.model.GroupInfo;
import app.jce.model.ItemDetail;
import app.jce.model.ItemTag;
import app.jce.model.NewsCardListResponse;
import app.jce.model.NewsCardRequest;
import app.jce.model.NewsDetailRequest;
import app.jce.model.NewsDetailResponse;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.steps.model.StepItem;
import app.tasks.MonthTask;
import app.tasks.Task;
import app.tasks.WeekTask;

public class NewsFetcher {

    /**
     * Sends one card-list request and answers the callback once, either with the filtered cards or
     * with the failure values.
     */
    public static void fetchCards(NewsCallback callback) {
        NewsCardRequest req = new NewsCardRequest();
        req.businessId = 1000501L;
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                1206,
                req,
                new NewsCardListResponse(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int cmd, int seq, int result, int reason, PrileLia rsp) {
                        FileLog.logInfoByObject(NewsFetcher.class, "onFinish " + result + " " + reason);
                        // Only a non-null response with result 0 is parsed; otherwise result and
                        // reason go only to the log.
                        if (rsp != null && result == 0) {
                            // The cast assumes rsp has the response type that was handed to
                            // sendRequestWithCallback above.
                            NewsCardListResponse resp = (NewsCardListResponse) rsp;
                            FileLog.logInfoByObject(NewsFetcher.class, "succ");
                            if (resp.cards != null) {
                                List<Task> cards = new ArrayList<>();
                                for (GroupInfo cardInfo : resp.cards) {
                                    Task item = wrapCardInfo(cardInfo);
                                    // A card is kept only if wrapCardInfo gives a Task and isValid
                                    // accepts it, so unsupported display types are dropped here.
                                    if (item != null && item.isValid()) {
                                        cards.add(item);
                                    }
                                }
                                // An empty cards array still takes this branch and delivers an
                                // empty, non-null list; only a null array falls through to the
                                // failure call.
                                callback.onResult(resp.id, resp.timeStamp, cards);
                                return;
                            }
                        }
                        // This is reached on a non-zero result, a null rsp or a null cards array,
                        // and all three look the same to the callback.
                        callback.onResult(0, "", null);
                    }
                });
    }

    /**
     * Asks for the cards of one item, named by id and timeStamp, and answers the callback once in
     * the same form as fetchCards.
     */
    public static void fetchNewsDetail(final long id, String timeStamp, NewsCallback callback) {
        NewsDetailRequest req = new NewsDetailRequest();
        req.id = id;
        req.timeStamp = timeStamp;
        SharkNetworkManager.getInstance().sendRequestWithCallback(
                1208,
                req,
                new NewsDetailResponse(),
                new ResponseCallback() {
                    @Override
                    public void onFinish(int cmd, int seq, int result, int reason, PrileLia rsp) {
                        FileLog.logInfoByObject(NewsFetcher.class, "onFinish " + result);
                        if (rsp != null && result == 0) {
                            NewsDetailResponse resp = (NewsDetailResponse) rsp;
                            FileLog.logInfoByObject(NewsFetcher.class, "succ");
                            if (resp.cards != null) {
                                List<Task> cards = new ArrayList<>();
                                for (GroupInfo cardInfo : resp.cards) {
                                    Task item = wrapCardInfo(cardInfo);
                                    // Unlike fetchCards, every non-null Task is kept here, with no
                                    // isValid filter.
                                    if (item != null) {
                                        cards.add(item);
                                    }
                                }
                                // The requested id is echoed back, not an id from the response,
                                // while the timestamp comes from the response.
                                callback.onResult(id, resp.timeStamp, cards);
                                return;
                            }
                        }
                        callback.onResult(0, "", null);
                    }
                });
    }

    /**
     * Maps one card to a Task by its detail type. Type 1 gives a WeekTask and type 2 a MonthTask,
     * each holding one StepItem per tag. Any other type returns null. The card's own id and score
     * are only logged.
     */
    public static Task wrapCardInfo(GroupInfo cardInfo) {
        int id = cardInfo.id;
        int score = cardInfo.score;
        FileLog.logInfoByObject(NewsFetcher.class, "wrapNewsCardInfo " + id + " " + score);
        // cardInfo and its detail must both be non-null, since both are dereferenced before any
        // check.
        ItemDetail item = cardInfo.detail;
        // card display type: 1 cover, 2 month cover, 3 big bar, 4 text only, 6 full big bar
        switch (item.type) {
            case 1:
                FileLog.logInfoByObject(NewsFetcher.class, "_ENNDS_COVER");
                WeekTask weekTask = new WeekTask();
                weekTask.taskName = item.name;
                weekTask.taskDesc = item.desc;
                weekTask.taskId = item.itemId;
                weekTask.stepCount = item.count;
                // The list is always created, so a card with null tags yields an empty steps list,
                // not null.
                weekTask.steps = new ArrayList<>();
                if (item.tags != null) {
                    // Each tag copies date, steps and goal in order, e.g. three tags give a
                    // WeekTask whose steps list holds three StepItems.
                    for (ItemTag tag : item.tags) {
                        StepItem stepItem = new StepItem();
                        stepItem.date = tag.date;
                        stepItem.steps = tag.steps;
                        stepItem.goal = tag.goal;
                        weekTask.steps.add(stepItem);
                    }
                }
                return weekTask;
            // Types 6, 3 and 4 are only logged and then break out to the final null.
            case 6:
                FileLog.logInfoByObject(NewsFetcher.class, "_ENNDS_FULL_BIG_BAR");
                break;
            case 3:
                FileLog.logInfoByObject(NewsFetcher.class, "_ENNDS_BIG_BAR");
                break;
            case 4:
                FileLog.logInfoByObject(NewsFetcher.class, "_ENNDS_TEXT_ONLY");
                break;
            case 2:
                MonthTask monthTask = new MonthTask();
                monthTask.taskName = item.name;
                monthTask.taskDesc = item.desc;
                monthTask.taskId = item.itemId;
                // For month cards the item count becomes dayCount, where week cards store it as
                // stepCount.
                monthTask.dayCount = item.count;
                monthTask.days = new ArrayList<>();
                if (item.tags != null) {
                    for (ItemTag tag : item.tags) {
                        StepItem stepItem = new StepItem();
                        stepItem.date = tag.date;
                        stepItem.steps = tag.steps;
                        stepItem.goal = tag.goal;
                        monthTask.days.add(stepItem);
                    }
                }
                return monthTask;
            default:
                break;
        }
        // Null tells both fetch methods to skip this card.
        return null;
    }

    /**
     * Receives either (id, timestamp, cards) on success or (0, "", null) on failure.
     */
    public interface NewsCallback {
        void onResult(long id, String timeStamp, List<Task> cards);
    }


}

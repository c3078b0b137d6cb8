/*
 * Picks quantity images from a candidate list by scoring them with four rules and taking the best.
 * scoreItems wraps the images, lets each rule add to the scores and sorts them highest first.
 * select then takes every item scoring above the score at position quantity - 1. It fills the
 * remaining places at random from the items tied at that score.
 */
package app.select;

import app.gallery.ImageInfo;
import app.gallery.MediaUtils;
import app.rank.model.ScoredItem;
import app.rank.rules.DcimFolderRule;
import app.rank.rules.LongGapRule;
import app.rank.rules.ShortGapRule;
import app.rank.rules.ValidFileRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 照片选择（智能挑选照片）
 */
public class FileSelector {

    /**
     * Expects quantity to be at least 1. A quantity above the list size is cut to the size, so
     * every item is returned.
     */
    public static ArrayList<ImageInfo> select(ArrayList<ImageInfo> items, int quantity) {

        if (MediaUtils.isEmpty(items)) {
            return items;
        }

        // 如果新选中照片数量比候选照片数量大，则挑选的照片数量等于候选照片数量
        if (quantity > items.size()) {
            quantity = items.size();
        }

        // 挑选结果列表
        ArrayList<ImageInfo> results = new ArrayList<ImageInfo>();

        // 将照片集列表进行评分排序
        ArrayList<ScoredItem> scoredItems = scoreItems(items);

        // 第quantity张照片的得分，即入选照片的最低分
        int lowestScore = scoredItems.get(quantity - 1).score;

        // 得分高于lowestScore的最后一个的索引
        int topScore = -1;

        // 得分等于lowestScore的最后一个的索引
        int bottomScore = scoredItems.size() - 1;

        int currentScore = scoredItems.get(0).score;
        // Walks the sorted list. On entering the run of lowestScore it sets topScore to the index
        // before that run; on leaving the run it sets bottomScore to the run's last index and
        // stops. For example, scores 5,5,3,3,3,1 with quantity 3 give lowestScore 3, topScore 1
        // and bottomScore 4. If the first item already scores lowestScore, topScore stays -1.
        for (int i = 0; i < scoredItems.size(); i++) {

            ScoredItem scoredItem = scoredItems.get(i);
            if (currentScore != scoredItem.score) {
                if (scoredItem.score == lowestScore) {
                    topScore = i - 1;
                }
                if (currentScore == lowestScore) {
                    bottomScore = i - 1;
                    break;
                }
            }

            currentScore = scoredItem.score;
        }

        // 高分照片全部选取，剩余名额在得分等于lowestScore的照片中随机选取
        if (topScore < quantity - 1) {

            for (int i = 0; i <= topScore; i++) {
                results.add(scoredItems.get(i).item);
            }

            // subList is a view, so each remove also drops the item from scoredItems, and no item
            // can be picked twice. In the example, selectNum is 3 - 1 - 1 = 1 pick from the three
            // items scoring 3.
            List<ScoredItem> leftItems = scoredItems
                    .subList(topScore + 1, bottomScore + 1);
            ArrayList<ScoredItem> list = new ArrayList<ScoredItem>();
            int selectNum = quantity - topScore - 1;
            for (int i = 0; i < selectNum; i++) {
                int luckyIndex = MediaUtils.randomInt(0,
                        leftItems.size() - 1);
                list.add(leftItems.get(luckyIndex));
                leftItems.remove(luckyIndex);
            }

            for (int i = 0; i < list.size(); i++) {
                results.add(list.get(i).item);
            }
        } else {
            // Not normally reached, since the item at quantity - 1 scores lowestScore.
            for (int i = 0; i < quantity; i++) {
                results.add(scoredItems.get(i).item);
            }
        }

        return results;
    }

    /**
     * 依据规则评分
     */
    private static ArrayList<ScoredItem> scoreItems(ArrayList<ImageInfo> items) {

        ArrayList<ScoredItem> scoredItems = ScoredItem.wrapAll(items);

        if (MediaUtils.isEmpty(items)) {
            return scoredItems;
        }

        // 规则1，无效的照片不推荐
        new ValidFileRule().apply(scoredItems);
        // 规则2，连拍的照片不推荐
        new ShortGapRule().apply(scoredItems);
        // 规则3，相机文件夹下照片推荐
        new DcimFolderRule().apply(scoredItems);
        // 规则4，时间间隔近的照片不推荐
        new LongGapRule().apply(scoredItems);

        // 得分最高的排在最前
        Collections.sort(scoredItems, new ScoredItem.ScoreComparator());
        return scoredItems;
    }
}

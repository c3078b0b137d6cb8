/*
 * Builds a card of gold-score task rows from a list of GoldScoreItem. A ScoreHeaderItem holding
 * GoldScoreManager's total score comes first, then one GoldAppItem per task in input order, each
 * carrying that task's status, app and mission details. The card type is always 2.
 */
package app.obterel.card;

import com.tencent.belnonor.apps.goldscore.GoldScoreItem;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;

import java.util.ArrayList;
import java.util.List;

import app.obterel.item.GoldAppItem;
import app.obterel.item.ListItem;
import app.obterel.item.ScoreHeaderItem;

/** 卡片描述：金币任务项卡片 */

public class GoldScoreCard implements CardData {
    private List<ListItem> items;

    public GoldScoreCard(List<GoldScoreItem> infos) {
        items = new ArrayList<>();
        ScoreHeaderItem header = new ScoreHeaderItem();
        header.score = GoldScoreManager.getInstance().getTotalScore();
        items.add(header);
        // With no tasks the card holds only the header, marked empty and given cornerType 7. infos
        // must not be null, since size() is called on it.
        if (infos.size() == 0) {
            header.cornerType = 7;
            header.empty = true;
            return;
        }
        for (int i = 0; i < infos.size(); ++i) {
            GoldScoreItem item = infos.get(i);
            GoldAppItem goldAppItem = new GoldAppItem();
            goldAppItem.state = item.status;
            goldAppItem.softItem = item.softItem;
            goldAppItem.info = item.missionDetail;
            // Only the last row gets cornerType 5, and earlier rows keep the default 6. For three
            // tasks, rows 0 and 1 stay at 6 and row 2 becomes 5.
            if (i == infos.size() - 1) {
                goldAppItem.cornerType = 5;
            }
            items.add(goldAppItem);
        }
    }


    @Override
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getType() {
        return 2;
    }
}

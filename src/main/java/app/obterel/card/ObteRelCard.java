/*
 * Builds and refreshes a recommended-app card whose items depend on its type: 16, 17, 18 or 19, as
 * listed above the constructor. The constructor runs initItems once to create the header, the app
 * list and the button. updateCard later rewrites the header and app list objects in place and
 * rebuilds the button. Headers are always built hidden, and only type 16 gets a button.
 */
package app.obterel.card;

import android.text.Html;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendCardData;

import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;
import app.AppContext;
import app.obterel.item.AppListItem;
import app.obterel.item.ButtonItem;
import app.obterel.item.CardHeaderItem;
import app.obterel.item.ListItem;
import app.report2.SoftUseUploadController;

/** 卡片描述：推荐的应用卡片 */

public class ObteRelCard implements CardData {
    private List<SoftItem> softItems;
    private List<ListItem> items;

    private String extraInfo = "";

    private int cardType;

    // 卡片类型：16 未恢复，17 已恢复，18 下载中，19 数据加载中
    public ObteRelCard(RecommendCardData data, int type) {
        // Type 16 keeps the top soft items, and every other type keeps the full list.
        if (type == 16) {
            softItems = data.topSoftItems;
        } else {
            softItems = data.softItems;
        }
        cardType = type;
        initItems(data, this.cardType);
    }

    /**
     * Items are added in the order header, app list (when one is built), button. updateCard keeps
     * the button at the end by appending it last.
     */
    private void initItems(RecommendCardData data, int cardType) {
        items = new ArrayList<>();
        addHeader(data, cardType);
        addAppList(data, cardType);
        addButton(data, cardType);
    }

    /**
     * Refreshes the existing items for new data and a new type. The header and any app list are
     * updated in place through their copy methods. For type 18, buildAppList returns null, so an
     * existing app list keeps its old contents. All ButtonItems are then removed, and a new one is
     * appended only for type 16. Returns that new button, or null when none was added.
     */
    public ListItem updateCard(RecommendCardData data, int cardType) {
        for (ListItem listItem : items) {
            if (listItem instanceof CardHeaderItem) {
                // update header
                CardHeaderItem desc = (CardHeaderItem) listItem;
                CardHeaderItem data1 = buildHeader(data, cardType);
                CardHeaderItem.copy(desc, data1);
            } else if (listItem instanceof AppListItem) {
                // update app list
                AppListItem desc1 = (AppListItem) listItem;
                AppListItem list = buildAppList(data, cardType);
                if (list != null) {
                    AppListItem.copy(desc1, list);
                }
            }
        }
        ListItem listItem = null;
        if (cardType == 16) {
            listItem = buildButton(data, cardType);
        }
        // Iterating backwards means removing an element does not shift the indices still to be
        // checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ButtonItem) {
                items.remove(i);
            }
        }
        if (listItem != null) {
            items.add(listItem);
        }
        return listItem;
    }

    private void addHeader(RecommendCardData data, int cardType) {
        ListItem headerItem = buildHeader(data, cardType);
        items.add(headerItem);
    }

    /**
     * Builds a fresh header for the type, and any unlisted type leaves the title empty. Only type
     * 18 changes the corner to 7 and sets highlighted.
     */
    private CardHeaderItem buildHeader(RecommendCardData data, int cardType) {
        CardHeaderItem title = new CardHeaderItem();
        title.visible = false;
        title.subtitle = "5000005";
        title.cornerType = 4;
        switch (cardType) {
            case 16:
                title.title = AppContext.context.getString(
                        R.string.soft_box_unrecover_title, data.count);
                break;
            case 17:
                title.title = AppContext.context.getString(R.string.soft_box_recover_title, data.count);
                break;
            case 18:
                // Html.fromHtml followed by toString drops any markup in the downloading string
                // and keeps only its plain text.
                title.title = Html.fromHtml(AppContext.context.getString(R.string.recommend_app_is_downloading, data.count)).toString();
                title.cornerType = 7;
                title.highlighted = true;
                break;
            case 19:
                title.title = AppContext.context.getString(R.string.backup_data_is_loading);
                break;
        }
        return title;
    }

    private void addAppList(RecommendCardData data, int cardType) {
        AppListItem appListItem = buildAppList(data, cardType);
        if (appListItem != null) {
            items.add(appListItem);
        }
    }

    /**
     * Returns null for type 18. Types 16 and 17 take at most four summaries, from topSoftItems and
     * softItems respectively; with six items only the first four appear. Type 19 sets the names to
     * null and uses corner 5.
     */
    private AppListItem buildAppList(RecommendCardData data, int cardType) {
        //下载中的卡片不显示应用列表
        if (cardType == 18) {
            return null;
        }
        AppListItem appListItem = new AppListItem();
        appListItem.appNames = new ArrayList<>();
        switch (cardType) {
            case 16:
                for (SoftItem item : data.topSoftItems) {
                    if (appListItem.appNames.size() >= 4) {
                        break;
                    }
                    appListItem.appNames.add(item.summary);
                }
                break;
            case 17:
                for (SoftItem item : data.softItems) {
                    if (appListItem.appNames.size() >= 4) {
                        break;
                    }
                    appListItem.appNames.add(item.summary);
                    // This is set inside the loop, so corner 5 applies only when at least one name
                    // was added. An empty softItems list leaves the default 6.
                    appListItem.cornerType = 5;
                }
                break;
            case 19:
                appListItem.appNames = null;
                appListItem.cornerType = 5;
                break;
        }
        return appListItem;
    }

    private void addButton(RecommendCardData data, int cardType) {
        ListItem buttonItem = buildButton(data, cardType);
        if (buttonItem != null) {
            items.add(buttonItem);
        }
    }

    /**
     * Only type 16 yields a button; every other type returns null. The label starts as the
     * count-based string. It is replaced by the Wi-Fi text on Wi-Fi, or otherwise by the JalmeRex
     * text when JalmeRexUtils.isJalmeRex is true.
     */
    private ListItem buildButton(RecommendCardData data, int cardType) {
        ListItem buttonItem = null;
        switch (cardType) {
            case 18:
            case 17:
            case 19:
                break;
            case 16:
                ButtonItem item = new ButtonItem();
                item.extra = getExtraInfo();
                item.type = 16;
                item.label = AppContext.context.getString(R.string.soft_box_recover_btn, data.count);
                // A count is reported every time a button is built, both at construction and on
                // each type-16 updateCard. One more count follows for whichever label branch is
                // taken.
                SoftUseUploadController.reportCount(36410, false);
                if (NetworkChecker.isWifi(AppContext.context)) {
                    SoftUseUploadController.reportCount(36414, false);
                    item.label = AppContext.context.getString(R.string.soft_box_recover_btn_wifi);
                } else if (JalmeRexUtils.isJalmeRex()) {
                    SoftUseUploadController.reportCount(36416, false);
                    item.label = AppContext.context.getString(R.string.soft_box_recover_btn_jalmerex);
                } else {
                    SoftUseUploadController.reportCount(36412, false);
                }
                buttonItem = item;
                break;
        }
        return buttonItem;
    }

    @Override
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns the constructor type, which updateCard does not change.
     */
    @Override
    public int getType() {
        return cardType;
    }

}

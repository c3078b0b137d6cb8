/*
 * Builds a topic card once, in the constructor: a header, the topic's apps laid out as rows or as
 * a grid, then an optional footer. Card type 1 forces a two-column grid and ends with an install
 * button. Card type 2 ends with a FooterItem only in grid mode. The layout mode and column count
 * decide how many apps are shown and how grid rows are padded.
 */
package app.obterel.card;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.jalmerex.JalmeRexUtils;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendTopicItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;
import app.AppContext;
import app.obterel.item.AppGridItem;
import app.obterel.item.AppRowItem;
import app.obterel.item.ButtonItem;
import app.obterel.item.CardHeaderItem;
import app.obterel.item.FooterItem;
import app.obterel.item.ListItem;
import app.obterel.item.PlaceholderItem;

public class TopicCard implements CardData {
    // 列表模式
    private static final int LAYOUT_MODE_LIST = 0;
    // 表格模式
    private static final int LAYOUT_MODE_GRID = 1;

    private String topicId;
    public int cardType;

    private int layoutMode = LAYOUT_MODE_LIST;
    private int columnCount = 1;

    private int itemStyle = 0;

    private List<ListItem> items;

    public TopicCard(RecommendTopicItem item, int cardType, int layoutModel, int itemStyle) {
        topicId = item.topicId;

        // Card type 1 ignores layoutModel and uses grid mode with two columns, allowing up to
        // eight cells. Other types take the given mode and keep one column.
        if(cardType == 1){
            layoutMode = 1;
            columnCount = 2;
        } else {
            layoutMode = layoutModel;
        }

        this.cardType = cardType;
        this.itemStyle = itemStyle;

        items = new ArrayList<>();

        addNavHeader(item);
        addTopicItems(item, layoutMode, this.itemStyle);
        addFooterButton(item);
    }

    @Override
    public List<ListItem> getItems() {
        return items;
    }

    @Override
    public int getType() {
        return cardType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void addNavHeader(RecommendTopicItem item) {
        CardHeaderItem header = new CardHeaderItem();
        header.title = StringUtil.isBlank(item.title) ? AppContext.context.getString(R.string.software_box_recommend_nav_label) : item.title;
        header.subtitle = topicId;

        // The header is hidden for sortOrder 1 with at most four apps, or for sortOrder 0 with at
        // most three. A null softItems list or any other sortOrder keeps it visible.
        if ((item.sortOrder == 1 && item.softItems != null && item.softItems.size() <= 4)
                || (item.sortOrder == 0 && item.softItems != null && item.softItems.size() <= 3)) {
            header.visible = false;
        } else {
            header.visible = true;
        }

        items.add(header);
    }

    private void addTopicItems(RecommendTopicItem item, int mode, int style) {
        if (item.softItems == null) {
            return;
        }
        // A mode other than list or grid adds no app items.
        switch (mode) {
            case LAYOUT_MODE_LIST:
                // Shows at most three rows: five apps give three rows, and two apps give two.
                // Every row uses corner 6 except the last, which uses 5.
                int count = item.softItems.size() >= 4 ? 3 : item.softItems.size();
                for (int i = 0; i < count; i++) {
                    AppRowItem itemApp = new AppRowItem();
                    // 卡片样式
                    itemApp.style = style;
                    itemApp.app = item.softItems.get(i);
                    itemApp.cornerType = 6;
                    if(i == count - 1){
                        itemApp.cornerType = 5;
                    }
                    items.add(itemApp);
                }
                break;
            case LAYOUT_MODE_GRID:
                // Caps the cells at four per column. With two columns and ten apps, gridCount is
                // 8.
                int gridCount = item.softItems.size() > columnCount * 4 ? columnCount * 4 : item.softItems.size();
                for (int i = 0; i < gridCount; i++) {
                    AppGridItem itemApp = new AppGridItem();
                    itemApp.app = item.softItems.get(i);
                    itemApp.topicType = style;

                    // The corner is set by position in a row of four: 1 for the first, 3 for the
                    // last, 2 for the middle two.
                    if(i % 4 == 0){
                        itemApp.cornerType = 1;
                    } else if (i % 4 == 3) {
                        itemApp.cornerType = 3;
                    } else{
                        itemApp.cornerType = 2;
                    }

                    items.add(itemApp);
                }

                // When the last row is only partly filled, placeholders fill every cell up to
                // columnCount times four. With two columns and five apps, cells 5, 6 and 7 become
                // placeholders with corners 2, 2 and 3. With three apps, cells 3 through 7 are
                // filled, which also adds a whole second row. A full last row adds none.
                if(gridCount < columnCount * 4 && gridCount % 4 != 0){
                    for (int i = gridCount; i < columnCount * 4; i++) {
                        PlaceholderItem itemApp = new PlaceholderItem();

                        if(i % 4 == 0){
                            itemApp.cornerType = 1;
                        } else if(i % 4 == 3){
                            itemApp.cornerType = 3;
                        } else {
                            itemApp.cornerType = 2;
                        }

                        items.add(itemApp);
                    }
                }

                break;
        }
    }

    private void addFooterButton(RecommendTopicItem item) {
        // Type 1 gets an install button carrying the topic id. Its label changes to the Wi-Fi text
        // on Wi-Fi, or otherwise to the king-card text when isJalmeRex is true. Types other than 1
        // and 2 add nothing.
        if (cardType == 1) {
            ButtonItem buttonItem = new ButtonItem();
            buttonItem.extra = topicId;
            buttonItem.cornerType = 5;

            buttonItem.type = 1;
            buttonItem.label = AppContext.context.getString(R.string.belnonor_onekey_install);

            if (NetworkChecker.isWifi(AppContext.context)) {
                buttonItem.label = AppContext.context.getString( R.string.belnonor_onekey_install_wifi);
            } else if (JalmeRexUtils.isJalmeRex()) {
                buttonItem.label = AppContext.context.getString( R.string.belnonor_onekey_install_king_card);
            }

            items.add(buttonItem);
        }

        else if (cardType == 2) {

            if (layoutMode == LAYOUT_MODE_GRID) {
                // 表格模式下，在底部添加尾部项
                FooterItem paddingItem = new FooterItem();
                items.add(paddingItem);
            }

        }
    }
}

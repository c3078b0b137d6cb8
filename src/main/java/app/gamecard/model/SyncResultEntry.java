package app.gamecard.model;

import android.text.SpannableString;

import com.tencent.qqpim.R;

import app.AppContext;
import app.filter.ItemFilter;
import app.result.entry.BradeFenInfo;
import app.sync2.ResultCard;

/**
 * One entry of the sync result list (SyncResultEntryAdapter): a result card, a game gift or a
 * problem line. type picks the view that shows it (0 to 10, see getTypeCount); itemType marks the
 * local guide entries (1 pending contacts, 2 auto backup, 3 soft lock), whose filter keeps them up
 * to date; entries are listed by ascending sortOrder.
 */
public class SyncResultEntry {

    /** View type of a game gift entry. */
    public static final int TYPE_GAME_GIFT = 3;

    /** View type of a problem entry. */
    public static final int TYPE_PROBLEM = 2;

    /** View type of the big-button card the pending-contacts entry is shown in. */
    public static final int TYPE_BIG_BUTTON = 10;

    /** Number of view types: 0 to 10. */
    private static final int TYPE_COUNT = 11;

    public ResultCard card;
    public GameItemInfo gameGift;
    public ProblemItem problem;
    public int type;
    public int itemType;
    public int sortOrder;
    public boolean needShow = true;
    public ItemFilter filter;

    /**
     * An entry showing the card in the view its clickCount names, listed at the card's order.
     */
    public SyncResultEntry(ResultCard card) {
        this.card = card;
        this.type = card.clickCount;
        this.sortOrder = card.order;
    }

    /**
     * The pending-contacts entry: a big-button card titled with the number of contacts waiting.
     */
    public SyncResultEntry(BradeFenInfo info) {
        ResultCard pendingCard = new ResultCard();
        pendingCard.styledText = new SpannableString(
                AppContext.context.getString(R.string.sync_result_problem_contacts_item_title, info.count));
        pendingCard.enabled = false;
        this.card = pendingCard;
        this.type = TYPE_BIG_BUTTON;
    }

    /**
     * A game gift entry for the game of the card.
     */
    public SyncResultEntry(GameItemInfo gameItem, ResultCard card) {
        this.gameGift = gameItem;
        this.card = card;
        this.type = TYPE_GAME_GIFT;
        this.sortOrder = card.order;
    }

    /**
     * A problem line at the top of the list.
     */
    public SyncResultEntry(ProblemItem problem) {
        this.problem = problem;
        this.type = TYPE_PROBLEM;
    }

    public static int getTypeCount() {
        return TYPE_COUNT;
    }
}

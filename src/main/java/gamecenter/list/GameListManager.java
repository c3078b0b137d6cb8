/*
 * Holds the row delegates for the game list and routes adapter calls to them. Creation picks the
 * delegate whose view type equals the requested one, binding goes to each delegate that accepts
 * the holder, and span size is looked up by item type. initDelegates rebuilds the delegate list
 * from what the data source holds.
 */
package gamecenter.list;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.wscl.wslib.platform.FileLog;

import app.game.adapter.BannerDelegate;
import app.game.adapter.CardBodyDelegate;
import app.game.adapter.CardFooterDelegate;
import app.game.adapter.CardHeaderDelegate;
import app.game.adapter.GameItemDelegate;
import app.game.adapter.GamePkgDelegate;
import app.game.adapter.GameTopicDelegate;
import app.game.adapter.ItemDelegate;
import app.game.adapter.PackageItemDelegate;

import java.util.ArrayList;
import java.util.List;

public class GameListManager {
    private static final String TAG = "a";
    private Activity activity;
    private List<ItemDelegate> delegates;
    private app.game.manager.GameListManager dataSource;
    GameItemDelegate gameItemDelegate;
    private GameItemDelegate.ItemClickListener itemClickListener;

    public GameListManager(app.game.manager.GameListManager dataSource, Activity activity) {
        this.dataSource = dataSource;
        this.activity = activity;
        initDelegates();
    }


    /**
     * Rebuilds the delegate list from scratch. It is called from the constructor and on every
     * adapter refresh. The last click listener set is applied to the new gameItemDelegate.
     */
    public void initDelegates() {
        delegates = new ArrayList<>();
        // The banner row is registered only when the data has a banner object and also reports
        // having one.
        if (dataSource.getBanner() != null && dataSource.hasBanner()) {
            delegates.add(new BannerDelegate(1, activity));
        }
        // Built every time, even when it is not added to the list, so setItemClickListener always
        // has an instance to update.
        gameItemDelegate = new GameItemDelegate(4, activity);
        if (itemClickListener != null) {
            gameItemDelegate.setItemClickListener(itemClickListener);
        }
        GameTopicDelegate gameTopicDelegate = new GameTopicDelegate(2, activity);
        CardFooterDelegate cardFooterDelegate = new CardFooterDelegate(5, activity);
        CardHeaderDelegate cardHeaderDelegate = new CardHeaderDelegate(9, activity);
        CardBodyDelegate cardBodyDelegate = new CardBodyDelegate(6, activity);
        PackageItemDelegate packageItemDelegate = new PackageItemDelegate(7, activity);
        GamePkgDelegate gamePkgDelegate = new GamePkgDelegate(10, activity);


        // View types: 1 banner, 4 game item, 2 topic, 5 footer, 9 header, 6 body, 7 package, 10
        // GamePkgDelegate. With topics, all five card delegates are added; without them, types 4
        // and 9 have no delegate.
        if (dataSource.getTopics().size() > 0) {
            delegates.add(gameItemDelegate);
            delegates.add(gameTopicDelegate);
            delegates.add(cardFooterDelegate);
            delegates.add(cardBodyDelegate);
            delegates.add(cardHeaderDelegate);
        }

        if (dataSource.hasPackages()) {
            FileLog.logInfo(TAG, "mGamePageDataAccessor IS VALID");
            // Packages need the topic, footer and body delegates too. The contains checks stop
            // them from being added twice when topics already added them. The header is not added
            // here.
            if (!delegates.contains(gameTopicDelegate)) {
                delegates.add(gameTopicDelegate);
            }
            if (!delegates.contains(cardFooterDelegate)) {
                delegates.add(cardFooterDelegate);
            }
            if (!delegates.contains(cardBodyDelegate)) {
                delegates.add(cardBodyDelegate);
            }
        }

        // These two are always registered, whatever the data holds.
        delegates.add(packageItemDelegate);
        delegates.add(gamePkgDelegate);
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The first match wins. With no match, null is returned and only a log line records it.
        for (ItemDelegate delegate : delegates) {
            if (delegate.getViewType() == viewType) {
                return delegate.createViewHolder(parent);
            }
        }
        FileLog.logInfo(this.toString(), "onCreateViewHolder return null viewType=" + viewType);
        return null;
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isPayloads) {
        // Every accepting delegate binds, not just the first. Each delegate accepts only its own
        // holder class, so normally exactly one matches.
        for (ItemDelegate delegate : delegates) {
            if (delegate.accepts(holder)) {
                Object item = dataSource.getItem(position);
                delegate.bindViewHolder(item, holder,isPayloads);
                FileLog.logInfoByObject(this, "onBindViewHolder  : " + position);
            }
        }
    }

    // Span size of the item at the given position, chosen by its item type
    public int getSpanSize(int position) {
        // Unlisted types, including 9, fall back to the default of 12. For example, type 7 returns
        // 3, so a 12-span grid holds four package cards per row, while types 1, 2, 5 and 10 take
        // the full row.
        int ret = 12;
        switch (dataSource.getItemType(position)) {
            case 1://banner
            case 2:
            case 5://game card end
                ret = 12;
                break;
            case 4:
            case 6:
                ret = 3;
                break;
            case 7:// package item
            case 8:
                ret = 3;
                break;
            case 10:
                ret = 12;
                break;
            default:
                break;
        }
        return ret;
    }


    public void setItemClickListener(GameItemDelegate.ItemClickListener listener) {
        // The listener is kept so that initDelegates can apply it to each new gameItemDelegate.
        itemClickListener = listener;
        if (gameItemDelegate != null) {
            gameItemDelegate.setItemClickListener(listener);
        }
    }

    public void onResume() {
        // Forwards to every registered delegate. Of the delegates shown, only BannerDelegate does
        // any work here.
        for (ItemDelegate delegate : delegates) {
            delegate.onResume();
        }
    }

    public void onPause() {
        for (ItemDelegate delegate : delegates) {
            delegate.onPause();
        }
    }

}

/*
 * Drives one banner row in the game list. The first holder created builds a single
 * GameBannerController around that holder's GameBanner, and each later bind passes the items of an
 * ItemListHolder to that controller. The controller lives as long as this delegate. The adapter's
 * onResume and onPause, forwarded through GameListManager, start and stop it.
 */
package app.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.gamereservate.uiv2.gamebanner.GameBanner;
import com.tencent.qqpim.apps.gamereservate.uiv2.gamebanner.GameBannerController;

import app.recommend.model.ItemListHolder;

public class BannerDelegate implements ItemDelegate {

    private int viewType;
    private LayoutInflater inflater;
    /**
     * Null until the first createViewHolder; every null check below relies on that.
     */
    private GameBannerController bannerController;

    public BannerDelegate(int viewType, Activity activity) {
        this.viewType = viewType;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        return holder instanceof BannerViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        BannerViewHolder bannerViewHolder = new BannerViewHolder(inflater.inflate(R.layout.game_banner_item, parent, false));

        // Only the first holder gets a controller. A banner inflated for any later holder is never
        // given one.
        if (null == bannerController) {
            bannerController = new GameBannerController(bannerViewHolder.banner,
                    bannerViewHolder.banner.getContext());
        }
        return bannerViewHolder;
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isPayloads) {
        // A bind does nothing until this instance has created a holder. The holder argument is not
        // used, because the data always goes to the controller's own banner.
        if (bannerController != null) {
            bannerController.updateData(((ItemListHolder) item).items);
        }
    }

    @Override
    public void onResume() {
        if (bannerController != null) {
            bannerController.start();
        }
    }

    @Override
    public void onPause() {
        if (bannerController != null) {
            bannerController.stop();
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        public GameBanner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            banner = (GameBanner) itemView.findViewById(R.id.game_banner);
        }
    }


}

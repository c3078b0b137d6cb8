/*
 * Shows a row of game packages as one cell of a RecyclerView list. The delegate owns a view type,
 * inflates the scroll item layout, and on bind passes the GamePackageList's games to a
 * PackageListBinder that drives the nested RecyclerView inside that cell. accepts must recognise
 * exactly the holder type that createViewHolder builds.
 */
package app.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gamepackage.list.PackageListBinder;
import app.recommend.model.GamePackageList;

import com.tencent.belnonor.R;

public class GamePkgDelegate implements ItemDelegate {

    private LayoutInflater inflater;
    private int viewType;

    public GamePkgDelegate(int viewType, Activity activity) {
        this.viewType = viewType;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        return holder instanceof GamePkgHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.game_scroll_item_view, parent, false);
        return new GamePkgHolder(view);
    }

    @Override
    public void bindViewHolder(@NonNull Object data, @NonNull RecyclerView.ViewHolder viewHolder, boolean begin) {
        GamePkgHolder holder = (GamePkgHolder) viewHolder;
        GamePackageList packages = (GamePackageList) data;
        // A new binder is built around the holder's nested list on every bind; the delegate itself
        // keeps no binder between binds.
        PackageListBinder binder = new PackageListBinder(holder.recyclerView);
        binder.setPackages(packages.games);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * The nested list is looked up once, when the holder is created, so each bind can use it
     * directly.
     */
    class GamePkgHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        GamePkgHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.game_pkg_recyclerView);
        }
    }

}

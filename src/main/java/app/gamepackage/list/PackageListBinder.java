/*
 * Attaches a horizontally scrolling list of game packages to a RecyclerView, creating a new layout
 * manager and PackageListAdapter on each setPackages call.
 */
package app.gamepackage.list;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;

import java.util.List;

public class PackageListBinder {

    private RecyclerView recyclerView;

    public PackageListBinder(RecyclerView rv) {
        recyclerView = rv;
    }

    public void setPackages(List<CPackageGameInfo> pkgInfos) {
        LinearLayoutManager manager = new LinearLayoutManager(recyclerView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        // Each call replaces any earlier adapter, so a new list rebuilds every row instead of
        // updating them.
        PackageListAdapter adapter = new PackageListAdapter(LayoutInflater.from(recyclerView.getContext()),pkgInfos);
        recyclerView.setAdapter(adapter);
    }
}

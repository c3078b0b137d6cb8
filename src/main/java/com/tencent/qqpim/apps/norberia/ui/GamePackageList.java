/*
 * Fills a RecyclerView with game gift packages, split into the user's own packages and the rest.
 * Construction sets up the adapter and immediately starts an asynchronous load. GamePackageManager
 * first returns the package list, then one info request is sent per package, and the answers
 * collect in a shared map until every package name is present. Only then does
 * filterVisiblePackages split the list, and the result goes to the adapter on the UI thread.
 */
package com.tencent.qqpim.apps.norberia.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GiftReporter;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters.GamePackageListAdapter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;
import notify.GamePackageNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePackageList {

    private Activity activity;
    private RecyclerView recyclerView;
    private List<CPackageGameInfo> gamePackages;
    private GamePackageListAdapter adapter;

    public GamePackageList(RecyclerView recyclerView, Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        initView();
    }

    private void initView() {
        if (activity.getIntent() != null) {
            // The source id from the launching intent is reported, with -1 when the extra is
            // absent; a null intent skips the report.
            GiftReporter.reportGiftList(activity.getIntent().getIntExtra("Source_From", -1));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GamePackageListAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Loading starts last, so the adapter already exists before any callback can reach
        // showGamePackages.
        loadGamePackages();
    }

    // Loads the game packages and shows them once the info of every package has arrived.
    public void loadGamePackages() {
        GamePackageManager.getInstance().getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {
            @Override
            public void onAvailablePackages(List<CInstalledPackageGameInfo> wxPkgGamesInfo, List<CInstalledPackageGameInfo> qqPkgGamesInfo, final List<CPackageGameInfo> gamePackages) {
                // Stored in the field so the completion step can read it; a later call to
                // loadGamePackages replaces it.
                GamePackageList.this.gamePackages = gamePackages;
                final Map<String, StringPair> infoMap = new HashMap<>();

                // A null or empty result ends here without touching the adapter, so the list keeps
                // whatever it showed before.
                if (gamePackages == null || gamePackages.size() == 0) {
                    onNoPackages();
                    return;
                } else {
                    for (final CPackageGameInfo pkg : gamePackages) {
                        // Each request's callback captures its own pkg, which names the key that
                        // callback fills in infoMap.
                        GamePackageManager.getInstance().getPackageInfo(pkg.packageName, true, new GamePackageManager.PackageInfoCallback() {
                            @Override
                            public void onPackageInfo(StringPair stringPair) {
                                infoMap.put(pkg.packageName, stringPair);
                                // Completion is checked by scanning every package name against the
                                // map. With three packages, the list is shown on the third
                                // distinct answer, and duplicate names need only one answer
                                // between them.
                                boolean finish = true;
                                for (CPackageGameInfo pkg : gamePackages) {
                                    if (!infoMap.containsKey(pkg.packageName)) {
                                        finish = false;
                                        break;
                                    }
                                }
                                // Every answer that arrives while all names are present shows the
                                // list again with the same map.
                                if (finish) {
                                    showGamePackages(GamePackageList.this.gamePackages, infoMap);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void showGamePackages(List<CPackageGameInfo> gamePackages, final Map<String, StringPair> infoMap) {
        if (gamePackages == null || gamePackages.isEmpty()) {
            return;
        }
        // Working on a copy leaves the field's list untouched. removeAll then leaves only the
        // packages the filter did not choose: for example, four packages with one received give
        // one own package and three reserved ones.
        List<CPackageGameInfo> tmpList = new ArrayList<>(gamePackages);
        final List<CPackageGameInfo> myGameInfos = filterVisiblePackages(tmpList);
        tmpList.removeAll(myGameInfos);
        final List<CPackageGameInfo> reservatedGameInfos = tmpList;
        // The view and adapter are changed only inside this runnable, which is posted to the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setData(myGameInfos, reservatedGameInfos, infoMap);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void onNoPackages() {
    }

    // Keeps the packages that were already received or are saved by the notifier.
    private List<CPackageGameInfo> filterVisiblePackages(List<CPackageGameInfo> gamePackages) {
        if (gamePackages == null) {
            return null;
        }
        List<CPackageGameInfo> myGameInfos = new ArrayList<>();
        List<String> savedGamePackages = new GamePackageNotifier().getSavedPackages();
        // A null saved list is treated as empty, so only packages that GamePackageManager reports
        // as received are kept, in their input order.
        if (savedGamePackages == null) {
            savedGamePackages = new ArrayList<>();
        }
        for (CPackageGameInfo pkg : gamePackages) {
            // A received package is kept without consulting the saved list; the saved list is only
            // a fallback for packages not received.
            if (GamePackageManager.getInstance().hasReceived(pkg.packageName)) {
                myGameInfos.add(pkg);
            } else {
                if (savedGamePackages.contains(pkg.packageName)) {
                    myGameInfos.add(pkg);
                }
            }
        }
        FileLog.logInfoByObject(this, "myGameInfos=" + myGameInfos);
        return myGameInfos;
    }

    private View.OnClickListener switchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.right_edge_image_relative) {
                // Reacts only to the view with id right_edge_image_relative. Login type 1 switches
                // to setWxLoggedIn and any other value switches to setQqLoggedIn, each with a
                // matching toast, so repeated taps toggle between the two.
                if (GameAccountManager.getInstance().getLoginType() == 1) {
                    GameAccountManager.getInstance().setWxLoggedIn();
                    ToastUtil.showToastByResId(R.string.game_package_change_cur_type_to_wx, Toast.LENGTH_SHORT);
                } else {
                    GameAccountManager.getInstance().setQqLoggedIn();
                    ToastUtil.showToastByResId(R.string.game_package_change_cur_type_to_qq, Toast.LENGTH_SHORT);
                }
            }
        }
    };

}

/*
 * Shows a screen of game gift packs, split into packs the user already has and all others.
 * initData sets up the top bar, reports the entry source and prepares the RecyclerView and
 * adapter, then starts loading. While a spinner runs, GamePackageManager returns the available
 * games, and one detail request goes out per game; each answer is cached in a shared map. Only
 * when every game id has an entry does showPackageList split the list with filterMyGames and pass
 * both halves and the map to the adapter on the UI thread. An empty result shows the no-content
 * block instead.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage.ui.adapters;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import notify.GamePackageNotifier;
import common.display.StatusBarUtil2;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GameAccountManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageManager;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CInstalledPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.GiftReporter;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.StringPair;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePackageListActivity extends PimBaseActivity {
    private ImageView loadingView;
    private AndroidLTopbar topbar;
    /**
     * The left edge closes the screen; the right edge flips the account login type and shows a
     * toast naming the type that is now current.
     */
    private View.OnClickListener topbarBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative:
                    //返回
                    finish();
                    break;
                case R.id.right_edge_image_relative:
                    //切换
                    if (GameAccountManager.getInstance().getLoginType() == 1) {
                        GameAccountManager.getInstance().setWxLoggedIn();
                        ToastUtil.showToastByResId(R.string.game_package_change_cur_type_to_wx, Toast.LENGTH_SHORT);
                    } else {
                        GameAccountManager.getInstance().setQqLoggedIn();
                        ToastUtil.showToastByResId(R.string.game_package_change_cur_type_to_qq, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    };

    private RecyclerView recyclerView;
    private GamePackageListAdapter adapter;

    /**
     * Holds the games from the last availability callback, which are read again once all details
     * have arrived.
     */
    private List<CPackageGameInfo> packageGameInfos;

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void initData() {
        // The layout must be set before initTopbar and the findViewById calls below, which would
        // otherwise find nothing.
        setContentView(R.layout.layout_game_package_list);
        initTopbar();
        // Uses -1 when the launching intent has no "Source_From" extra.
        GiftReporter.reportGiftList(getIntent().getIntExtra("Source_From", -1));

        recyclerView = findViewById(R.id.game_package_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadingView = findViewById(R.id.loading_view);
        adapter = new GamePackageListAdapter(this);
        recyclerView.setAdapter(adapter);

        // 滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Loading starts last because its callbacks use loadingView, recyclerView and adapter,
        // which must already be assigned.
        readJumpFromIntent();
    }

    private void readJumpFromIntent() {
        // The spinner stays up until showPackageList clears it, or until the empty path hides it
        // through jumpToBackUriIfNeeded.
        loadingView.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);
        loadingView.startAnimation(rotateAnimation);
        GamePackageManager.getInstance().getAvailableGamePackage(new GamePackageManager.AvailablePackageCallback() {
            //可用礼包列表回调，如果有可用礼包就先要去取礼包对应的内容才能展示出来
            //这里先保存这个列表，然后去取详情，取到详情后拼最终的列表再展示出来
            @Override
            public void onAvailablePackages(List<CInstalledPackageGameInfo> config, List<CInstalledPackageGameInfo> qq, List<CPackageGameInfo> availableGames) {
                packageGameInfos = availableGames; //先保存一份
                //去拉每个礼包的领取状态
                final Map<String, StringPair> extraInfoMap = new HashMap<>(); //每成功拿到一个就缓存一个

                //如果为空，就展示无内容的提示
                if (packageGameInfos == null || packageGameInfos.size() == 0) {
                    jumpToBackUriIfNeeded();
                    return;
                }

                for (CPackageGameInfo gameInfo : availableGames) {
                    //拉取每个礼包的信息
                    GamePackageManager.getInstance().getPackageInfo(gameInfo.gameId, true, new GamePackageManager.PackageInfoCallback() {
                        @Override
                        public void onPackageInfo(StringPair pair) {
                            extraInfoMap.put(gameInfo.gameId, pair);

                            // Readiness is checked again on every answer by scanning all game ids.
                            // For example, with games A, B and C, answers for A and C leave
                            // readyAll false, and only B's answer makes it true. A game whose
                            // callback never fires keeps the whole list hidden.
                            boolean readyAll = true;
                            for (CPackageGameInfo info : availableGames) {
                                if (!extraInfoMap.containsKey(info.gameId)) {
                                    readyAll = false;
                                    break;
                                }
                            }
                            if (readyAll) {
                                //到这儿则说明已经查到相关的内容，就展示为卡片
                                showPackageList(packageGameInfos, extraInfoMap);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only switches the screen to the no-content state by showing loading_block and
     * loading_wording and hiding loading_view. Going through runOnUiThread lets it be called from
     * the callback's thread.
     */
    private void jumpToBackUriIfNeeded() {
        //表明内容展示失败
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamePackageListActivity.this.findViewById(R.id.loading_block).setVisibility(View.VISIBLE);
                GamePackageListActivity.this.findViewById(R.id.loading_view).setVisibility(View.GONE);
                GamePackageListActivity.this.findViewById(R.id.loading_wording).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setStyle(1);
        topbar.setBackClickListener(topbarBackListener);
        topbar.setTitleText("游戏礼包");
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_white));
    }

    /**
     * Runs from a detail callback once every game has details. On an empty list it returns without
     * touching the UI, so the spinner keeps running.
     */
    private void showPackageList(final List<CPackageGameInfo> packageList, final Map<String, StringPair> extraInfo) {

        if (packageList == null || packageList.isEmpty()) {
            return;
        }

        // Copying the list keeps removeAll below from changing the caller's list, which is the
        // packageGameInfos field.
        final List<CPackageGameInfo> allPackages = new ArrayList<>(packageList);
        final List<CPackageGameInfo> myPackages = filterMyGames(allPackages); //筛选拿到的礼包
        // This leaves the games not taken into myPackages. For example, with games A, B and C
        // where only B was received, myPackages is [B] and allPackages becomes [A, C].
        allPackages.removeAll(myPackages); //从总的源数据里面删去筛选出来的

        // The lists are built on the calling thread; only the view changes and the adapter update
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                findViewById(R.id.loading_block).setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setData(myPackages, allPackages, extraInfo);
                // setData alone does not redraw the list, so the RecyclerView is told that
                // everything changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A game counts as the user's if GamePackageManager reports it as received or its id is in the
     * notifier's saved list, and input order is kept. Null is returned only for null input.
     */
    private List<CPackageGameInfo> filterMyGames(List<CPackageGameInfo> showPackages) {
        if (showPackages == null) {
            return null;
        }
        List<CPackageGameInfo> myGameInfos = new ArrayList<>();
        //筛选拿过的礼包
        List<String> savedGames = new GamePackageNotifier().getSavedPackages(); //用户领取过的礼包
        // A null saved list is treated as empty so the contains check below cannot fail.
        if (savedGames == null) {
            savedGames = new ArrayList<>();
        }
        for (CPackageGameInfo showPackage : showPackages) {
            if (GamePackageManager.getInstance().hasReceived(showPackage.gameId)) {
                myGameInfos.add(showPackage);
            } else if (savedGames.contains(showPackage.gameId)) {
                myGameInfos.add(showPackage);
            }
        }
        FileLog.logInfoByObject(this, "myGameInfos=" + myGameInfos);
        return myGameInfos;
    }
}

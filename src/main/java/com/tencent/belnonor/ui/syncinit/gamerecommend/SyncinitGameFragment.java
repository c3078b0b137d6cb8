/*
 * Shows a screen with a four-column grid of at most four gift-package games and a gift title, all
 * fed by the GiftRecommendManager singleton. onCreateView binds the views and hands the special
 * gift block to the manager. initGrid then creates the list and adapter before asking the manager
 * for games, so the load callback finds them ready. The callback fills the shared gameList and
 * refreshes the grid and title on the UI thread, or hides the gift block when no list arrives. The
 * manager is released both by the finish button and in onDestroy.
 */
package com.tencent.belnonor.ui.syncinit.gamerecommend;

import common.display.StatusBarUtil2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.data.CPackageGameInfo;
import com.tencent.belnonor.apps.gamereservate.gamepackage.ui.GamePackageDetailActivity;
import com.tencent.qqpim.apps.norberia.ui.NorbeRiaActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.report2.SoftUseUploadController;

public class SyncinitGameFragment extends SyncinitBaseFragment {

    private GridView gameGrid;
    private TextView giftTitle;
    private TextView titleText;

    private GamePackageAdapter gameAdapter;
    /**
     * Backs gameAdapter directly: the load callback appends to this list, and the grid shows the
     * new entries once notifyDataSetChanged runs.
     */
    private List<CPackageGameInfo> gameList;
    private View giftTopLine;
    private View giftBlock;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FileLog.logInfo("SyncinitGameFragment", "onCreateView");
        View root = inflater.inflate(R.layout.layout_syncinit_game, container, false);

        gameGrid = root.findViewById(R.id.sync_init_game_block_grid_view);
        giftTitle = root.findViewById(R.id.sync_init_game_gift_recommend_title);
        titleText = root.findViewById(R.id.syncinit_game_title);
        giftTopLine = root.findViewById(R.id.game_gift_block_top_line);
        giftBlock = root.findViewById(R.id.game_gift_block);
        // Hands the special gift block and the host activity to the manager, which fills that
        // block on its own.
        GiftRecommendManager.getInstance().show(root.findViewById(R.id.special_game_gift_block), getActivity());

        // initGrid must run after the views above are bound, because its load callback writes to
        // giftTitle or giftBlock.
        initGrid();
        applyTitle();
        giftTopLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts the tap before opening the game gift screen; the argument 2 is passed as
                // is.
                SoftUseUploadController.reportCount(34109, false);
                NorbeRiaActivity.jumpToGameGift(2);
            }
        });

        root.findViewById(R.id.syncinit_game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo("SyncinitGameFragment", "SyncinitGameFragment onClick");
                // listener is inherited from SyncinitBaseFragment and may be unset, so the
                // completion call is skipped when it is null.
                if (listener != null) {
                    listener.onComplete(0);
                }
                // The release also happens in onDestroy, so the shared singleton is released
                // whichever way this screen ends.
                GiftRecommendManager.getInstance().release();
            }
        });

        // 礼包样式点击回调
        GiftRecommendManager.getInstance().setListener(new GiftRecommendManager.OnGiftClickListener() {
            @Override
            public void onGiftClick(CPackageGameInfo gameInfo) {
                // Opens the gift detail for the clicked game, passing the game object under
                // "cpginfo" and a source value of 2.
                Intent intent = new Intent(getActivity(), GamePackageDetailActivity.class);
                intent.putExtra("cpginfo", gameInfo);
                intent.putExtra("Source_From", 2);
                getActivity().startActivity(intent);
            }

            @Override
            public void onPackageClick(String packageName) {
                // 游戏包名点击回调
                SoftItem softItem = new SoftItem();
                // Only the name is set, and it holds the package name; the detail screen is opened
                // with the INIT entry scene.
                softItem.name = packageName;
                ObterelSoftwareDetailActivity.jumpToMe(getActivity(),
                        softItem, ObterelEntryScene.INIT, 0);
            }
        });

        SoftUseUploadController.reportCount(34107, false);

        return root;
    }

    private void applyTitle() {
        StatusBarUtil2.setStatusBarColor(getActivity(), getResources().getColor(R.color.pimui_common_status_bar));
        titleText.setText(getString(R.string.sync_init_game_fragment_title, PlatformInfo.getDeviceName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        FileLog.logInfo("SyncinitGameFragment", "onViewCreated");
    }

    private void initGrid() {
        gameList = new ArrayList<>();

        // Four columns match the four-item cap applied in loadGameList, so the grid fills at most
        // one row.
        gameGrid.setNumColumns(4);
        gameAdapter = new GamePackageAdapter(getActivity(), gameList);
        gameGrid.setAdapter(gameAdapter);

        loadGameList();
    }

    private void updateRecommendCount(final int count) {
        // Skips the update once the activity is gone or finishing, because the Runnable touches
        // its views; the result is then dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameAdapter != null) {
                        SoftUseUploadController.reportCount(34108, false);
                        gameAdapter.notifyDataSetChanged();
                    }

                    // The title shows the manager's recommendCount, which is passed separately and
                    // need not equal the number of games in the grid.
                    giftTitle.setText(getString(R.string.sync_init_game_gift_recommend_title, count));
                }
            });

        }
    }

    private void hideGiftBlock() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    giftBlock.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadGameList() {
        GiftRecommendManager.getInstance().requestPackageGames(new GiftRecommendManager.OnPackageGamesLoadedListener() {
            @Override
            public void onPackageGamesLoaded(List<CPackageGameInfo> cPackageGameInfos, int recommendCount) {
                // A null list counts as no gifts, so the whole gift block is hidden instead of
                // showing an empty grid.
                if (cPackageGameInfos != null) {
                    String pkgName = GiftRecommendManager.getInstance().getPkgName();
                    for (CPackageGameInfo gameInfo : cPackageGameInfos) {
                        // The size check runs before each add, so gameList never grows past four,
                        // even if the callback fires again. For example, six results with one
                        // matching pkgName yield the first four that don't match.
                        if (gameList.size() >= 4) {
                            break;
                        }
                        // Leaves out the game whose package equals the manager's pkgName; equals
                        // is called on each entry's packageName, so that field must be non-null.
                        if (!gameInfo.packageName.equals(pkgName)) {
                            gameList.add(gameInfo);
                        }
                    }
                    updateRecommendCount(recommendCount);
                } else {
                    hideGiftBlock();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the shared manager before the base class teardown.
        GiftRecommendManager.getInstance().release();
        super.onDestroy();
    }
}

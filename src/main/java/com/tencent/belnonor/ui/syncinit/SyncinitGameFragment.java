/*
 * Shows one game card in a pager of games and acts on it according to the entry's type. bindData
 * must run before onCreateView, because the view reads gameInfo directly and bindData fills in the
 * package name and screen width. onAttach and setUserVisibleHint share the hasReported flag, so
 * the exposure report goes out at most once per fragment instance. The card and button click
 * listeners and the layout listener are each given this fragment. handleGameClick jumps with
 * parameters for type 0, jumps to a URL for type 1, or queues an APK download for type 2.
 */
package com.tencent.belnonor.ui.syncinit;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.common.galrodor.business.syncinitgame.SyncinitGameData;
import com.tencent.belnonor.jumpcontroller.JumpController;

import java.util.ArrayList;
import java.util.List;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import download.DownloadSource;
import download.DownloadStatus;
import env.EnvUtil;
import app.AppContext;
import image.ImageHelper;
import report.EventReporter;
import report.SoftActionReporter;

public class SyncinitGameFragment extends SyncinitBaseFragment {

    // 游戏数据
    SyncinitGameData gameInfo;

    CardView cardView;

    /**
     * Computed once in bindData and sent with each exposure report; it is the empty string when
     * none can be found.
     */
    private String packageName;

    int position = 0;
    int screenWidth = 0;
    /**
     * Shared by both report paths, so whichever of onAttach or setUserVisibleHint fires first
     * sends the report and the other does nothing.
     */
    boolean hasReported = false;

    /**
     * 根据类型跳转或下载游戏
     */
    static void handleGameClick(SyncinitGameFragment fragment) {
        // Any type other than 0, 1 or 2 does nothing on click.
        switch (fragment.gameInfo.type) {
            case 0: {
                // A null jumpParam leaves just "CATEGORYID=5000077;". A jumpParam of "
                // PACKAGENAME=a.b;X=1 " gives "CATEGORYID=5000077;PACKAGENAME=a.b;X=1".
                String params = "CATEGORYID=5000077;" + (fragment.gameInfo.jumpParam == null ? "" : fragment.gameInfo.jumpParam.trim());
                // The url must be non-null here, since this case has no catch around trim.
                JumpController.jumpWithParams(fragment.gameInfo.url.trim(), params, "",
                        SyncinitGameFragment.class.getCanonicalName());
                break;
            }
            case 1:
                JumpController.jumpToUrl(fragment.gameInfo.url, SyncinitGameFragment.class.getCanonicalName());
                break;
            case 2:
                try {
                    // apkInfo is read as "name;package;icon". For example, "Game;a.b;icon.png"
                    // yields appName "Game", packageName "a.b", iconUrl "icon.png" and fileName
                    // "a.b.apk". With fewer than three parts, or a null apkInfo, the exception is
                    // caught and nothing is queued.
                    String[] game = fragment.gameInfo.apkInfo.split(";");
                    DownloadItem apkInfo = new DownloadItem();
                    apkInfo.downloadUrl = fragment.gameInfo.url;
                    apkInfo.appName = game[0];
                    apkInfo.packageName = game[1];
                    apkInfo.iconUrl = game[2];
                    apkInfo.fileName = apkInfo.packageName + ".apk";
                    apkInfo.source = DownloadSource.SYNC_INIT;
                    apkInfo.status = DownloadStatus.INIT;
                    apkInfo.autoInstall = true;
                    apkInfo.categoryId = "5000077";
                    List<DownloadItem> apkInfoList = new ArrayList<DownloadItem>();
                    apkInfoList.add(apkInfo);
                    DownloadCenter.getInstance().retryAddDownloadTasks(apkInfoList);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绑定数据
     */
    public final void bindData(SyncinitGameData game) {
        gameInfo = game;
        packageName = resolvePackageName();
        // The screen width is read from the application context, so it is available before the
        // fragment is attached.
        screenWidth = AppContext.context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gets the package name from the same fields that handleGameClick uses. Type 0 looks for a
     * PACKAGENAME=value pair in jumpParam, type 2 takes the second ';' field of apkInfo, and any
     * other type returns "".
     */
    private String resolvePackageName() {
        String packageName = "";
        try {
            String extData = "";
            switch (gameInfo.type) {
                case 0:
                    if (gameInfo.jumpParam != null) {
                        extData = gameInfo.jumpParam.trim();
                    }
                    // Pairs are split on ';' and then on '='. For "X=1;PACKAGENAME=a.b", the
                    // second pair matches and "a.b" is returned. A PACKAGENAME entry with no '='
                    // throws on temp[1], and the outer catch returns "".
                    String extInfos[] = extData.split(";");
                    for (int i = 0; i < extInfos.length; i++) {
                        String temp[] = extInfos[i].split("=");
                        if ("PACKAGENAME".equals(temp[0])) {
                            packageName = temp[1];
                            break;
                        }
                    }
                    break;
                // 拉取Apk的格式
                case 2:
                    try {
                        // Parses apkInfo the same way as the download branch of handleGameClick,
                        // so the reported package matches the one that would be downloaded.
                        String[] game = gameInfo.apkInfo.split(";");
                        DownloadItem apkInfo = new DownloadItem();
                        apkInfo.downloadUrl = gameInfo.url;
                        apkInfo.appName = game[0];
                        apkInfo.packageName = game[1];
                        apkInfo.iconUrl = game[2];
                        apkInfo.fileName = apkInfo.packageName + ".apk";
                        apkInfo.source = DownloadSource.SYNC_INIT;
                        apkInfo.status = DownloadStatus.INIT;
                        apkInfo.autoInstall = true;
                        apkInfo.categoryId = "5000077";
                        List<DownloadItem> apkInfoList = new ArrayList<DownloadItem>();
                        apkInfoList.add(apkInfo);
                        packageName = apkInfo.packageName;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.toString();
        }
        return packageName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The null check covers attachment before bindData; in that case the report is left for
        // setUserVisibleHint.
        if (!hasReported && gameInfo != null) {
            SoftActionReporter.report(2, 1,
                    gameInfo.title,
                    packageName,
                    "", 0, "", true, false, 0, "", "5000077",
                    "", "", "");
            hasReported = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only when the pager makes this page visible, as a fallback if nothing was
        // reported on attach.
        if (isVisibleToUser && !hasReported && gameInfo != null) {
            SoftActionReporter.report(2, 1,
                    gameInfo.title,
                    packageName,
                    "", 0, "", true, false, 0, "", "5000077",
                    "", "", "");
            hasReported = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_syncinit_game, container, false);
        cardView = (CardView) v.findViewById(R.id.syncinit_game_cardview);
        cardView.setOnClickListener(new SyncinitGameCardClickListener(this));

        v.findViewById(R.id.syncinit_game_button).setOnClickListener(new SyncinitGameButtonClickListener(this));
        ImageView img = (ImageView) v.findViewById(R.id.syncinit_game_img);

        // A null title or description makes trim throw, and the catch then falls back to the test
        // placeholder image, but only in the test environment.
        try {
            TextView title = ((TextView) v.findViewById(R.id.syncinit_game_title));
            title.setText(gameInfo.title.trim());

            TextView desc = ((TextView) v.findViewById(R.id.syncinit_game_desc));
            desc.setText(gameInfo.description.trim());
            // With no image URL, the placeholder is shown only in the test environment; otherwise
            // the image keeps its layout default.
            if (TextUtils.isEmpty(gameInfo.imageUrl)) {
                if (EnvUtil.isTestEnv()) {
                    img.setBackgroundResource(R.drawable.syncinit_game_testing);
                    img.setImageResource(R.drawable.syncinit_game_testing);
                }
            } else {
                ImageHelper.with(AppContext.context).load(gameInfo.imageUrl).into(img);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (EnvUtil.isTestEnv()) {
                img.setBackgroundResource(R.drawable.syncinit_game_testing);
                img.setImageResource(R.drawable.syncinit_game_testing);
            }
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EventReporter.report(33650, false);
        // Registered on the card's view tree after inflation, so the listener sees the card's
        // measured layout.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new SyncinitGameLayoutListener(this));
    }
}

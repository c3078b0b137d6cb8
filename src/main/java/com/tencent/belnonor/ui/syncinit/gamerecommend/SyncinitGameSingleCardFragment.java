/*
 * Shows one recommended game as a tappable card built from a SyncinitGameData record.
 * registerListener is expected to run before attachment: it stores the record, derives packageName
 * and reads the screen width that the attach-time report, onCreateView and the layout pass use.
 * Whichever of onAttach or a visible setUserVisibleHint first finds the record sends one usage
 * report, guarded by reported. After the first layout the card is resized from its measured
 * height. A tap dispatches on the record's type to an in-app page, a URL or an APK download task.
 */
package com.tencent.belnonor.ui.syncinit.gamerecommend;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import app.AppContext;
import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.galrodor.business.syncinitgame.SyncinitGameData;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

public class SyncinitGameSingleCardFragment extends SyncinitBaseFragment {

    /**
     * Set only by registerListener; every other method reads it, and a null value sends
     * onCreateView's view filling into its catch.
     */
    private SyncinitGameData cardData;
    private CardView cardView;
    /**
     * Measured card height taken in the first layout pass; 0 until then.
     */
    private int pictureHeight = 0;
    private int screenWidth = 0;
    private String packageName;
    /**
     * Set once either reporting path fires, so each instance reports at most once; it is never
     * reset.
     */
    boolean reported = false;

    public void registerListener(SyncinitGameData data) {
        cardData = data;
        // resolvePackageName reads cardData, so cardData has to be assigned first.
        packageName = resolvePackageName();
        // Read from the application context rather than the host activity, so it works before
        // attachment; it caps the card width later.
        screenWidth = AppContext.context.getResources().getDisplayMetrics().widthPixels;
    }

    private String resolvePackageName() {
        // Stays empty when the type is 1 or unknown, when no PACKAGENAME key is found, or when
        // parsing throws.
        String packegeName = "";
        try {
            // 2--APK下载
            // 1--网页
            // 0--应用
            int sourceType = cardData.type;
            String param = cardData.jumpParam == null ? "" : cardData.jumpParam.trim();
            if (sourceType == 0) {
                // jumpParam is a list of key=value pairs split on ';'. For example,
                // "PACKAGENAME=a.b;X=1" yields a.b. A PACKAGENAME entry without '=' makes
                // mapPair[1] throw, which the outer catch logs before an empty name is returned.
                String paramArray[] = param.split(";");
                for (int i = 0; i < paramArray.length; ++i) {
                    String[] mapPair = paramArray[i].split("=");
                    if ("PACKAGENAME".equals(mapPair[0])) {
                        packegeName = mapPair[1];
                        break;
                    }
                }
            } else if (sourceType == 2) {
                // apkInfo is read as name;package;version. Fewer than three fields, or a null
                // apkInfo, throws before packegeName is set, so the result stays empty.
                String breakingAll = cardData.apkInfo;
                try {
                    String[] params = breakingAll.split(";");
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.downloadUrl = cardData.url;
                    downloadItem.appName = params[0];
                    downloadItem.packageName = params[1];
                    downloadItem.versionName = params[2];
                    downloadItem.apkMd5 = apkFileName(downloadItem.packageName);
                    downloadItem.scene = DownloadScene.SYNCINIT_FOR_SINGLE_GAME;
                    downloadItem.recoverMode = ObterelEntryScene.INIT;
                    downloadItem.autoInstall = true;
                    downloadItem.categoryId = "5000077";

                    List<DownloadItem> downloadItems = new ArrayList<>();
                    downloadItems.add(downloadItem);

                    packegeName = downloadItem.packageName;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } catch (Exception e) {
            FileLog.logError("SyncinitGameSingleCardFragment", e.toString());
        }
        return packegeName;
    }

    private static String apkFileName(String packageName) {
        // Keeps only the last path segment of the package name plus ".apk". For example, a.b gives
        // a.b.apk, and a name containing '/' is cut to what follows the final slash.
        return new File(packageName + ".apk").getName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching counts as an exposure whenever the record is already set, whether or not the
        // card is visible yet.
        if (!reported && cardData != null) {
            ObteRelUsageReporter.addObteRelItemLegacy(2, 1, cardData.title, packageName,
                    "", 0, "", true, false, 0L, "",
                    "5000077", "", "", "");
            reported = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports here only if onAttach did not, for example when the record was set after
        // attachment; the flag blocks a second report.
        if (isVisibleToUser && !reported && cardData != null) {
            ObteRelUsageReporter.addObteRelItemLegacy(2, 1, cardData.title, packageName,
                    "", 0, "", true, false, 0L, "",
                    "5000077", "", "", "");
            reported = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.layout_syncinit_game_single_card, container, false);

        cardView = root.findViewById(R.id.syncinit_game_cardview);
        // openDetail can throw on incomplete data, such as a null url for type 0; the catch keeps
        // the tap from crashing, though the count above is already sent.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(33651,false);
                try {
                    openDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        root.findViewById(R.id.syncinit_game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo("SyncinitGameSingleCardFragment", "SyncinitGameSingleCardFragment onClick");
                // listener comes from SyncinitBaseFragment and may be unset.
                if (listener != null) {
                    listener.onComplete(0);
                }
            }
        });

        ImageView imageView = root.findViewById(R.id.syncinit_game_img);
        // A null record, title or description throws into the catch, and every view after the
        // failing one keeps its layout defaults.
        try {
            TextView title = root.findViewById(R.id.syncinit_game_title);
            String titleString = cardData.title.trim();
            title.setText(titleString);

            TextView desc = root.findViewById(R.id.syncinit_game_desc);
            String descString = cardData.description.trim();
            desc.setText(descString);

            // 图片
            final String picUrl = cardData.imageUrl;
            // No image request is made for a null or empty URL; Glide is given the application
            // context, so the load follows the application lifecycle rather than this fragment's.
            if (!TextUtils.isEmpty(picUrl)) {
                Glide.with(AppContext.context).load(picUrl).into(imageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        SoftUseUploadController.reportCount(33650,false);
        // The card's stretched height is known only after layout, so sizing waits for the first
        // global layout pass.
        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 先获取Card拉伸后的实际高度，再按此高度保持宽高比，正常长宽比为1:1.2
                pictureHeight = cardView.getMeasuredHeight();
                FileLog.logInfo("SyncinitGameSingleCardFragment", "cardViewParam.mPictureHeight = " + pictureHeight);
                ViewGroup.LayoutParams cardViewParam = cardView.getLayoutParams();
                // Width is the height divided by 1.2, truncated. For example, a height of 960
                // gives 800; on a 720-pixel-wide screen the next check lowers it to 720 while the
                // height stays 960, so the ratio is not kept then.
                cardViewParam.width = (int) (pictureHeight / 1.2f);
                // 如果height/1.2的宽度已经大于屏幕的宽度了，则按照屏幕的宽度去设置
                if (cardViewParam.width > screenWidth) {
                    cardViewParam.width = screenWidth;
                }
                cardViewParam.height = pictureHeight;

                // The listener is removed before setLayoutParams, so the relayout that call
                // requests does not run this resize again; below API 16 only the older method name
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                FileLog.logInfo("SyncinitGameSingleCardFragment", "cardViewParam.width = " + cardViewParam.width);
                FileLog.logInfo("SyncinitGameSingleCardFragment", "cardViewParam.height = " + cardViewParam.height);
                cardView.setLayoutParams(cardViewParam);
            }
        });

    }

    private void openDetail() {
        String param = "";
        // Only types 0, 1 and 2 act; any other value does nothing.
        int sourceType = cardData.type;
        switch (sourceType) {
            // 应用
            case 0:
                param = cardData.jumpParam == null ? "" : cardData.jumpParam.trim();
                // Puts the category pair in front of the record's own pairs, so "PACKAGENAME=a.b"
                // becomes "CATEGORYID=5000077;PACKAGENAME=a.b"; url.trim() throws if url is null.
                String category = "CATEGORYID=5000077;" + param;
                JumpRouter.jumpToModel(cardData.url.trim(), category, "", SyncinitGameSingleCardFragment.class.getCanonicalName());
                break;
            // 网页
            case 1:
                // The URL is passed untrimmed here, unlike in case 0.
                JumpRouter.jumpToSecureUrl(cardData.url, SyncinitGameSingleCardFragment.class.getCanonicalName());
                break;
            case 2:
                String breakingAll = cardData.apkInfo;
                try {
                    // Same name;package;version layout as in resolvePackageName; too few fields or
                    // a null apkInfo throws, is caught, and no task is queued.
                    String[] params = breakingAll.split(";");
                    DownloadItem downloadItem = new DownloadItem();
                    downloadItem.downloadUrl = cardData.url;
                    downloadItem.appName = params[0];
                    downloadItem.packageName = params[1];
                    downloadItem.versionName = params[2];
                    // apkMd5 receives the file name built by apkFileName, for example a.b.apk.
                    downloadItem.apkMd5 = apkFileName(downloadItem.packageName);
                    downloadItem.scene = DownloadScene.SYNCINIT_FOR_SINGLE_GAME;
                    downloadItem.recoverMode = ObterelEntryScene.INIT;
                    downloadItem.autoInstall = true;
                    downloadItem.categoryId = "5000077";

                    List<DownloadItem> downloadItems = new ArrayList<>();
                    downloadItems.add(downloadItem);

                    // The one-item list goes to the download center, with autoInstall already set
                    // above.
                    DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                break;
        }

    }
}

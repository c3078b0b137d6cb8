/*
 * Runs the home-tab check card. setup registers an observer with DoctorLogic and starts detection,
 * and the observer turns slot state changes into messages on DoctorDetectHandler. The handler
 * drives the item view: it shows a loading state, folds each reported CardItem into the items
 * list, and finally rotates through those items. Clicks either open the detect activity or follow
 * the current item's jump target, chosen by its schemaVersion. bindView must run before the
 * lifecycle callbacks, since it sets itemView, scrollView, fragment and handler; onDestroy removes
 * the observer.
 */
package com.tencent.belnonor.ui.home.datatab.header.doctor.problemtype;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorTaskResources;
import com.tencent.qqpim.common.configfile.parse.splash.SplashEntry;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;
import com.tencent.belnonor.ui.components.DataManagementScrollView;
import com.tencent.qqpim.ui.home.DataManagementFragment;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;

import app.AppContext;

import ui.datamanage.DataManagementCallback;

import doctor.logic.DoctorLogic;
import doctor.logic.DoctorObserver;

import app.update.model.UpdateConfig;

import recommend.model.CardItem;
import recommend.model.ItemRegistry;
import recommend.model.Slot;

import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

/**
 * 体检卡片
 */
public class DoctorDetectCard extends DataManagementCallback {

    private static final String logTag = "a";

    private DataManagementFragment fragment;
    private DoctorDetectViewForItem itemView;
    private DoctorDetectHandler handler;
    private boolean openReport = false;
    private boolean showingItems = false;
    /**
     * Counts the items shown so far. showNextItem reads it modulo the list size, so the value
     * keeps growing while the display cycles through the items.
     */
    private int itemIndex = 0;

    private DataManagementScrollView scrollView;

    /**
     * 卡片输入
     */
    private List<UpdateConfig> items = new ArrayList<>();
    /**
     * 当前选中的卡片输入
     */
    private UpdateConfig currentItem;


    @Override
    public void onInit() {
        FileLog.logInfo(logTag, "onResume");
        // The item view's bounds are mapped into the scroll view's content coordinates and
        // compared with the visible window at the current scroll offset. A count is reported only
        // when the card lies wholly outside that window.
        Rect itemViewRect = new Rect();
        itemView.getDrawingRect(itemViewRect);
        scrollView.offsetDescendantRectToMyCoords(itemView, itemViewRect);
        Rect scrollViewRect = new Rect(scrollView.getScrollX(), scrollView.getScrollY(),
            scrollView.getScrollX() + scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());

        if (!Rect.intersects(scrollViewRect, itemViewRect)) {
            SoftUseUploadController.reportCount(37628, false);
        }

        // Once results have been shown, each init advances to the next item; before that, the card
        // reports a count and restarts the loading spinner.
        if (showingItems) {
            showNextItem();
        } else {
            SoftUseUploadController.reportCount(38358, false);
            itemView.startLoading();
        }
    }

    @Override
    public void onPause() {
        itemView.clearIconAnimation();

    }

    @Override
    public void onResume() {
        itemView.clearIconAnimation();

    }

    @Override
    public void onDestroy() {
        DoctorLogic.getInstance().unregisterObserver(messageListener);
    }

    @Override
    public void bindView(View view, DataManagementFragment f) {
        view.findViewById(R.id.data_management_view).setVisibility(View.GONE);
        itemView = view.findViewById(R.id.data_management_view_foritem);
        scrollView = view.findViewById(R.id.data_manager_scrollview);
        itemView.setVisibility(View.VISIBLE);
        fragment = f;
        setup();
    }

    private void setup() {
        // The handler is created here without a looper argument, so its messages run on the looper
        // of the thread calling bindView. It must exist before detection starts posting messages.
        handler = new DoctorDetectHandler(this);
        itemView.setOnViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked();
            }
        });
        ItemRegistry registry = new ItemRegistry();
        registry.loadItems(1);
        // The observer is registered before beginDetect so that state changes raised once
        // detection begins reach the card. showingItems is reset so that items are not rotated
        // until detection finishes.
        DoctorLogic.getInstance().addStateListener(messageListener);
        DoctorLogic.getInstance().beginDetect();
        showingItems = false;
    }


    private DoctorObserver messageListener = new DoctorObserver() {
        @Override
        public void onStateChanged(Slot slot) {
            FileLog.logInfo(DoctorDetectCard.this.toString(), "notifyMsg " + slot.position);
            // Positions 3 and 6 both post MSG_FIRST_SCORE_SHOWED carrying the slot's item.
            // Position 1 posts MSG_BEGIN and 4 posts MSG_ALL_FINISH, while 2 is only logged and
            // any other position is ignored.
            switch (slot.position) {
                case 1: {
                    FileLog.logInfo(logTag, "ALL_BEGIN");
                    handler.sendEmptyMessage(DoctorDetectHandler.MSG_BEGIN);
                    break;
                }
                case 2: {
                    FileLog.logInfo(logTag, "SINGLE_BEGIN");
                    break;
                }
                case 3: {
                    FileLog.logInfo(logTag, "SINGLE_FINISH");
                    Message msg = new Message();
                    msg.what = DoctorDetectHandler.MSG_FIRST_SCORE_SHOWED;
                    msg.obj = slot.item;
                    handler.sendMessage(msg);
                    break;
                }
                case 6: {
                    FileLog.logInfo(logTag, "FINAL_SCORE_UPDATED");
                    Message message = new Message();
                    message.what = DoctorDetectHandler.MSG_FIRST_SCORE_SHOWED;
                    message.obj = slot.item;
                    handler.sendMessage(message);
                    break;
                }

                case 4: {
                    FileLog.logInfo(logTag, "ALL_FINISH");
                    handler.sendEmptyMessage(DoctorDetectHandler.MSG_ALL_FINISH);
                    break;
                }

            }
        }
    };

    private void onViewClicked() {
        SoftUseUploadController.reportCount(38359, false);
        // schemaVersion 1 opens the detect activity, 2 treats changeLog as a sync key, 3 parses
        // changeLog as a jump string, and any other value does nothing. When no item has been
        // shown yet, the detect activity opens.
        if (currentItem != null) {
            if (currentItem.schemaVersion == 1) {
                openDetectActivity(openReport);
            } else if (currentItem.schemaVersion == 2) {
                SoftUseUploadController.reportStringParams(33388, false, new String[]{currentItem.md5});
                jumpToSync(currentItem.changeLog);
            } else if (currentItem.schemaVersion == 3) {
                SoftUseUploadController.reportStringParams(33388, false, new String[]{currentItem.md5});
                jumpByUrl(currentItem.changeLog);
            }
        } else {
            openDetectActivity(openReport);
        }
    }


    public class DoctorDetectHandler extends Handler {
        private static final int MSG_ALL_FINISH = 5;
        private static final int MSG_FIRST_SCORE_SHOWED = 3;
        private static final int MSG_BEGIN = 0;

        private final WeakReference<DoctorDetectCard> presenterRef;

        public DoctorDetectHandler(DoctorDetectCard presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            DoctorDetectCard presenter = presenterRef.get();
            // Messages arriving after the card is collected or its fragment is detached are
            // dropped, so no view is touched outside an attached fragment.
            if (presenter == null || presenter.fragment == null || !presenter.fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                case MSG_BEGIN: {
                    presenter.showChecking();
                    break;
                }

                case MSG_FIRST_SCORE_SHOWED: {
                    presenter.handleItemUpdate((CardItem) msg.obj);
                    break;
                }
                case MSG_ALL_FINISH: {
                    presenter.showNextItem();
                    break;
                }
            }
        }
    }

    public DoctorDetectCard() {
    }

    public void showChecking() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                itemView.setText(R.string.str_in_checking);
                itemView.setMoreTipsGone();
                itemView.startLoading();
            }
        });

    }

    public void showNextItem() {
        // The flag is set before posting, so item updates and later onInit calls rotate items from
        // now on.
        showingItems = true;
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An empty list shows the healthy message and icon and leaves currentItem as it
                // was.
                if (items == null || items.size() == 0) {
                    itemView.setText(R.string.data_management_doctor_healthy);
                    itemView.setImageSrc(R.drawable.doctor_check_nothing);
                    return;
                }
                // With three items and itemIndex 4, this shows index 1 and leaves itemIndex at 5,
                // so the next call shows index 2.
                int index = itemIndex % items.size();
                UpdateConfig topic = items.get(index);
                currentItem = topic;
                itemView.setText(topic.md5);
                itemView.setMoreTips(AppContext.context.getString(R.string.doctor_check_more_tips, items.size()));
                // A non-zero updateType is used as a drawable resource. Zero falls back to loading
                // downloadUrl into the icon through Glide, bound to the fragment.
                if (topic.updateType != 0) {
                    itemView.setImageSrc(topic.updateType);
                } else {
                    Glide.with(fragment).load(topic.downloadUrl).into(itemView.getIconView());
                }
                itemIndex++;
            }
        });
    }


    /**
     * 处理卡片条目更新消息
     */
    public void handleItemUpdate(CardItem cardItem) {
        FileLog.logInfo(DoctorDetectCard.this.toString(), "doctor_refactor handleDoctorItemUpdate " + cardItem);
        if (cardItem != null) {
            UpdateConfig preInCard = null;
            for (UpdateConfig updateConfig : items) {
                // Entries are matched on code against versionCode and priority against
                // minVersionCode, so that pair acts as an entry's identity.
                if (cardItem.code == updateConfig.versionCode && cardItem.priority == updateConfig.minVersionCode) {
                    preInCard = updateConfig;
                    break;
                }
            }

            // An unknown visible item is appended, a known invisible item is removed, a known
            // visible item is rewritten in place, and an unknown invisible item is ignored.
            if (preInCard == null) {
                if (cardItem.visible) {
                    UpdateConfig updateConfig = new UpdateConfig();
                    // A timestamp of 0 uses the title string as is; any other value is passed as
                    // the format argument of that string.
                    updateConfig.md5 = cardItem.timestamp == 0 ?
                        AppContext.context.getString(DoctorTaskResources.getTitleRes(cardItem))
                        : AppContext.context.getString(DoctorTaskResources.getTitleRes(cardItem), cardItem.timestamp);
                    updateConfig.updateType = DoctorTaskResources.getIconRes(cardItem);
                    updateConfig.versionCode = cardItem.code;
                    updateConfig.minVersionCode = cardItem.priority;
                    items.add(updateConfig);
                }
            } else {
                if (!cardItem.visible) {
                    items.remove(preInCard);
                } else {
                    preInCard.md5 = cardItem.timestamp == 0 ?
                        AppContext.context.getString(DoctorTaskResources.getTitleRes(cardItem))
                        : AppContext.context.getString(DoctorTaskResources.getTitleRes(cardItem), cardItem.timestamp);
                    preInCard.updateType = DoctorTaskResources.getIconRes(cardItem);
                    preInCard.versionCode = cardItem.code;
                    preInCard.minVersionCode = cardItem.priority;
                }
            }
        }
        // Even a null cardItem reaches this refresh, which advances the rotation once items are
        // being shown.
        if (showingItems) {
            showNextItem();
        }
    }


    public static void jumpByUrl(String url) {
        if (StringUtil.isBlank(url)) {
            return;
        }

        String module = null;
        String params = null;
        String action = null;

        if (!StringUtil.isBlank(url)) {
            // The string is split on semicolons into key=value pieces. For example,
            // _module=a;_params=x=1&y=2;_action=b gives module a, params x=1;y=2 and action b.
            String[] params1 = url.split(";");
            if (params1.length > 0) {
                // Blank or unrecognised pieces are skipped, and a repeated key keeps its last
                // value.
                for (String item : params1) {
                    if (!StringUtil.isBlank(item)) {
                        if (item.startsWith("_module=")) {
                            module = item.replace("_module=", "");
                        } else if (item.startsWith("_params=")) {
                            params = item.replace("_params=", "");
                            params = params.replaceAll("&", ";");
                        } else if (item.startsWith("_action=")) {
                            action = item.replace("_action=", "");
                        }
                    }
                }
            }
        }

        // Without a non-blank module nothing is launched, whatever params or action held.
        if (!StringUtil.isBlank(module)) {
            JumpRouter.jumpToModel(module, params, action, SplashEntry.class.getCanonicalName());
        }
    }

    /**
     * 备份同步找回
     *
     * @param key 备份还原的Key
     */
    public void jumpToSync(String key) {
        // Connectivity is checked before the key, so with no network a toast appears even when the
        // key is blank.
        if (!NetworkChecker.isNetworkAvailable(fragment.getContext())) {
            Toast.makeText(fragment.getContext(), R.string.synccontact_network_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isBlank(key)) {
            return;
        }
        JumpRouter.jumpToSecureUrl(key, MoreDataSyncActivityV2.class.getCanonicalName());
    }


    /**
     * 打开体检页面
     */
    private void openDetectActivity(boolean openReport) {
        // openReport only picks which of two counts is reported; the launched intent is the same
        // either way.
        if (openReport) {
            SoftUseUploadController.reportCount(33369, false);
        } else {
            SoftUseUploadController.reportCount(33371, false);
        }

        Intent intent = new Intent(fragment.getActivity(), DoctorDetectNewActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP means an instance already in the task has the activities above
        // it closed, rather than another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.getActivity().startActivity(intent);
    }
}

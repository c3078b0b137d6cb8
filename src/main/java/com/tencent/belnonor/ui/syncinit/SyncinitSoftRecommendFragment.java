/*
 * Runs the recommended-apps step of the sync-init flow. It shows a loading dialog and asks a
 * SyncinitRecommendSoftController for recommended items. It fills a checkable RecyclerView with
 * them, then lets the user either queue the selected items for download or skip to the next step.
 * The controller reports back through controllerCallback, which moves to the UI thread, refills
 * softItems and refreshes the bottom button. Each item's visible flag is its selection state, and
 * the row, select-all and button handlers all read that flag through getSelectedCount or
 * isAllSelected. The controller exists only between onActivityCreated and onDestroy.
 */
package com.tencent.belnonor.ui.syncinit;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.soft.syncinitsoftrecommend.RecommendSoftAdapter;
import com.tencent.belnonor.ui.syncinit.soft.syncinitsoftrecommend.SyncinitRecommendSoftController;
import network.NetworkChecker;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

public class SyncinitSoftRecommendFragment extends SyncinitBaseFragment {
    private static final String TAG = "SyncinitSoftRecommendFragment";
    /**
     *  button at the bottom
     */
    private Button downloadButton;

    /**
     * clickable tips text
     */
    private TextView tipsView;

    /**
     * recycle list
     */
    private RecyclerView recyclerView;

    /**
     * check all
     */
    private ImageView allCheckImage;

    /**
     * Built in onCreateView over softItems; row clicks and row binding come back through
     * itemActionListener.
     */
    private RecommendSoftAdapter adapter;

    private SyncinitRecommendSoftController controller;

    /**
     * Backing list shared with the adapter; it is only cleared and refilled, never reassigned, and
     * each item's visible flag is its checked state.
     */
    private List<RecoverSoftItem> softItems = new ArrayList<>();

    /**
     * Current loading dialog, or null once dismissed; showLoadingDialog returns early while it is
     * still showing, so retries do not stack dialogs.
     */
    private Dialog loadingDialog;

    /**
     * Routes the three clickable views: the bottom button goes through the load and selection
     * checks in onBottomButtonClick, the select-all row toggles every item, and the tips text goes
     * straight to startDownload.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn:
                    onBottomButtonClick();
                    break;
                case R.id.checklayout:
                    toggleAllCheck();
                    break;
                case R.id.tips:
                    startDownload();
                    break;
            }
        }
    };

    /**
     * Per-row callbacks from the adapter; position indexes softItems, and the bounds check ignores
     * any position at or past the end of the list.
     */
    private RecommendSoftAdapter.ItemClickListener itemActionListener = new RecommendSoftAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (softItems != null && position < softItems.size()) {
                // The row's view holder is read from the clicked view's tag, so the checkbox image
                // can change without rebinding the row.
                RecommendSoftAdapter.SoftViewHolder holder =
                        (RecommendSoftAdapter.SoftViewHolder) view.getTag(R.id.syncinit_gift_item_tag_holder);
                if (softItems.get(position).visible) {
                    softItems.get(position).visible = false;
                    holder.checkbox.setImageResource(R.drawable.pimui_nine_top_not_check);
                    // Unchecking any one item means the list can no longer be fully selected, so
                    // the select-all image is cleared at once.
                    allCheckImage.setImageResource(R.drawable.pimui_nine_top_not_check);
                } else {
                    softItems.get(position).visible = true;
                    holder.checkbox.setImageResource(R.drawable.pimui_nine_top_checked);
                    // Checking an item completes the select-all state only when isAllSelected now
                    // holds for the whole list.
                    if (isAllSelected()) {
                        allCheckImage.setImageResource(R.drawable.pimui_nine_top_checked);
                    } else {
                        allCheckImage.setImageResource(R.drawable.pimui_nine_top_not_check);
                    }
                }
                // Recomputes the count, button text and tips; it also sets the select-all image
                // again from the same count.
                updateButtonState();
            }
        }

        @Override
        public void onItemBound(int position) {
            if (softItems != null && position < softItems.size()) {
                controller.reportItemClick(softItems.get(position), position);
            }
        }
    };

    /**
     * 是否已拉取到数据
     */
    private boolean dataLoaded = false;

    /**
     * Counts refresh attempts made from the bottom button while no data is loaded; after two
     * retries the next click skips the step.
     */
    private int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and the adapter bound here, before the controller exists; the list
        // starts empty and onItemsLoaded fills it.
        View result = inflater.inflate(R.layout.syncinit_recommend_soft_layout, container, false);

        downloadButton = (Button) result.findViewById(R.id.btn);
        TextView title = (TextView) result.findViewById(R.id.title);
        // The title string is rendered as HTML, so markup in the resource shows as styled text.
        title.setText(Html.fromHtml(getString(R.string.syncinit_second_step_recommend)));
        tipsView = (TextView) result.findViewById(R.id.tips);
        recyclerView = (RecyclerView) result.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives softItems itself, so later updates change that list and call
        // notifyDataSetChanged instead of handing over a new one.
        adapter = new RecommendSoftAdapter(getActivity(), softItems, itemActionListener);
        recyclerView.setAdapter(adapter);

        downloadButton.setOnClickListener(clickListener);
        tipsView.setOnClickListener(clickListener);

        allCheckImage = (ImageView) result.findViewById(R.id.allcheck);
        result.findViewById(R.id.checklayout).setOnClickListener(clickListener);

        return result;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller needs the activity, so it is built here and not in onCreateView. The
        // loading dialog is shown before listening starts, and it stays up until onItemsLoaded or
        // onLoadFailed dismisses it.
        controller = new SyncinitRecommendSoftController(controllerCallback, getActivity(),
                ObterelEntryScene.MAINUI);
        showLoadingDialog();
        controller.startListening();

        // Usage counters reported each time onActivityCreated runs for this fragment.
        SoftUseUploadController.reportCount(34479, false);
        SoftUseUploadController.reportCount(34505, false);
        SoftUseUploadController.reportCount(36012, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller created in onActivityCreated; the callbacks still guard against
        // a detached fragment on their own.
        controller.release();
        ObteRelUsageReporter.clearObteRel();
    }

    /**
     * Select-all toggle. If the selected count equals the list size, every item is unchecked;
     * otherwise every item, whatever its view type, is checked. For example, with 3 of 5 selected
     * one click checks all 5, and a second click clears them.
     */
    private void toggleAllCheck() {
        if (softItems != null) {
            if (getSelectedCount() == softItems.size()) {
                for (RecoverSoftItem e : softItems) {
                    e.visible = false;
                }
                adapter.notifyDataSetChanged();
                allCheckImage.setImageResource(R.drawable.pimui_nine_top_not_check);
            } else {
                for (RecoverSoftItem e : softItems) {
                    e.visible = true;
                }
                adapter.notifyDataSetChanged();
                allCheckImage.setImageResource(R.drawable.pimui_nine_top_checked);
            }
        }
        updateButtonState();
    }

    /**
     * Handler for the tips text. On Wi-Fi it skips the step without downloading. On a non-Wi-Fi
     * connection with at least one item selected, it queues the items with justNetwork false and
     * needWifi true, records the state with isNetwork false (3 while still off Wi-Fi) and moves
     * on. In every other case it only reports and skips.
     */
    private void startDownload() {
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            SoftUseUploadController.reportCount(34492, false);
            jumpToNext();
        } else if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            if (getSelectedCount() > 0) {
                try {
                    controller.downloadItems(false, true, softItems, ObterelEntryScene.MAINUI);
                    recordNetworkState(false);
                    jumpToNext();
                } catch (StorageUnavailableException se) {
                    se.printStackTrace();
                    Toast.makeText(AppContext.context,
                            AppContext.context.getString(R.string.obterel_not_sdcard), Toast.LENGTH_SHORT).show();
                } catch (InsufficientSpaceException e) {
                    e.printStackTrace();
                    Toast.makeText(AppContext.context,
                            AppContext.context.getString(R.string.obterel_storage_not_enough, ""), Toast.LENGTH_SHORT).show();
                }
            } else {
                SoftUseUploadController.reportCount(34492, false);
                jumpToNext();
            }

        } else {
            SoftUseUploadController.reportCount(34492, false);
            jumpToNext();
        }
    }

    /**
     * Retry hook for onBottomButtonClick, which shows the loading dialog before calling it.
     */
    private void requestRefresh() {
        controller.restartListening();
    }

    /**
     * Bottom button handler. Without loaded data it retries and then gives up. Clicks 1 and 2
     * raise retryCount to 1 and 2 and re-fetch; click 3 sees 2 > 1 and skips the step. With data
     * loaded, zero selections skip the step; otherwise the network decides the flags passed to
     * downloadItems.
     */
    private void onBottomButtonClick() {
        if (!dataLoaded) {
            if (retryCount > 1) {
                SoftUseUploadController.reportCount(34492, false);
                jumpToNext();
            } else {
                retryCount++;
                showLoadingDialog();
                requestRefresh();
            }
            return;
        }

        if (getSelectedCount() == 0) {
            SoftUseUploadController.reportCount(34492, false);
            jumpToNext();
            return;
        }

        // On Wi-Fi both flags stay false; connected but not on Wi-Fi sets both true; with no
        // connection only justNetwork is set. recordNetworkState then stores 1 on Wi-Fi and 2 off
        // it, because justNetwork is true whenever Wi-Fi is absent.
        boolean justNetwork = false;
        boolean needWifi = false;
        if (softItems != null && softItems.size() > 0) {
            if (getSelectedCount() > 0) {
                if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                        justNetwork = true;
                        needWifi = true;
                    }
                } else {
                    justNetwork = true;
                }
                try {
                    controller.downloadItems(justNetwork, needWifi, softItems, ObterelEntryScene.MAINUI);
                    recordNetworkState(justNetwork);
                    // The step advances only after downloadItems returns; a storage exception
                    // leaves the user here with a toast.
                    jumpToNext();
                } catch (StorageUnavailableException se) {
                    se.printStackTrace();
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.obterel_not_sdcard), Toast.LENGTH_SHORT).show();
                } catch (InsufficientSpaceException e) {
                    e.printStackTrace();
                    Toast.makeText(AppContext.context,
                            getActivity().getString(R.string.obterel_storage_not_enough, ""), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            SoftUseUploadController.reportCount(34492, false);
            jumpToNext();
        }
    }

    /**
     * Stores a code in the shared SyncinitState: 1 when the current network is Wi-Fi, else 2 if
     * isNetwork is true and 3 if it is false. The Wi-Fi check is made again here, not taken from
     * the caller.
     */
    private void recordNetworkState(boolean isNetwork) {
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            SyncinitState.getInstance().failedItems = 1;
        } else {
            if (isNetwork) {
                SyncinitState.getInstance().failedItems = 2;
            } else {
                SyncinitState.getInstance().failedItems = 3;
            }
        }

    }

    /**
     * Advances the flow through the inherited listener; nothing happens if none is set.
     */
    private void jumpToNext() {
        if (listener != null) {
            listener.toNextStep();
        }
    }

    /**
     * Counts DATA items whose visible flag is set and compares the count with the whole list size.
     * A list holding any non-DATA entry therefore never counts as all selected, while an empty
     * list does (0 == 0).
     */
    private boolean isAllSelected() {
        if (softItems == null) return false;
        int selectedCount = 0;
        for (RecoverSoftItem item : softItems) {
            if (item.viewType == RecoverSoftItem.RecoverViewType.DATA && item.visible) {
                selectedCount++;
            }
        }
        return selectedCount == softItems.size();
    }

    /**
     * Counts selected DATA items only; other view types never count, even when select-all has set
     * their visible flag.
     */
    private int getSelectedCount() {
        if (softItems == null) return 0;
        int selectedCount = 0;
        for (RecoverSoftItem item : softItems) {
            if (item.viewType == RecoverSoftItem.RecoverViewType.DATA && item.visible) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Rebuilds the bottom area from the current selection. With zero selected, the tips are
     * hidden, the button turns gray with the give-up label and select-all is cleared. Otherwise
     * the button turns green and shows the count: 2 selected on Wi-Fi gives the download label
     * with 2, while off Wi-Fi or offline it uses the wait-for-Wi-Fi label, with different tips
     * text when connected without Wi-Fi.
     */
    private void updateButtonState() {
        int selectedCount = 0;
        for (RecoverSoftItem item : softItems) {
            if (item.viewType == RecoverSoftItem.RecoverViewType.DATA && item.visible) {
                selectedCount++;
                long size = item.sizeBytes;
            }
        }

        if (selectedCount == 0) {
            tipsView.setVisibility(View.INVISIBLE);
            downloadButton.setText(R.string.syncinit_giveup_downlaod);
            downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray_bg));
            downloadButton.setTextColor(getResources().getColor(R.color.syncinit_soft_btn_text_state_disable));
            allCheckImage.setImageResource(R.drawable.pimui_nine_top_not_check);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pimui_btn_green));
            downloadButton.setTextColor(getResources().getColor(R.color.white));
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
                    downloadButton.setText(getString(R.string.syncinit_soft_download_num, selectedCount));
                    tipsView.setText(getString(R.string.syncinit_jump));
                } else {
                    downloadButton.setText(getString(R.string.syncinit_wait_for_wifi_num, selectedCount));
                    tipsView.setText(getString(R.string.syncinit_soft_no_wifi_btn_2));
                }
            } else {
                downloadButton.setText(getString(R.string.syncinit_wait_for_wifi_num, selectedCount));
                tipsView.setText(getString(R.string.syncinit_jump));
            }
            // Select-all shows checked only when the selected DATA count matches the full list
            // size.
            if (selectedCount == softItems.size()) {
                allCheckImage.setImageResource(R.drawable.pimui_nine_top_checked);
            } else {
                allCheckImage.setImageResource(R.drawable.pimui_nine_top_not_check);
            }
        }
    }

    /**
     * Does nothing while the activity is finishing or a dialog is already showing. The dialog is
     * not cancelable, so it stays until dismissLoadingDialog runs.
     */
    private void showLoadingDialog() {
        if (getActivity().isFinishing())
            return;
        if (null != loadingDialog && loadingDialog.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(),
                SyncinitSoftRecommendFragment.this.getClass());

        builder.setSecondaryMessage(getString(R.string.loading))
                .setCancelable(false);

        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    /**
     * Dismisses and drops the dialog only while the activity is still running; any throwable from
     * the dialog or activity is caught and printed.
     */
    private void dismissLoadingDialog() {
        try {
            if (null != loadingDialog && loadingDialog.isShowing() && !getActivity().isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each method posts its work to the UI thread. It checks that the activity is alive and the
     * fragment added both before posting and again inside the runnable, since either can change in
     * between.
     */
    private SyncinitRecommendSoftController.RecommendCallback controllerCallback = new SyncinitRecommendSoftController.RecommendCallback() {
        @Override
        public void onItemsLoaded(ArrayList<RecoverSoftItem> items) {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }
                    dismissLoadingDialog();
                    // dataLoaded becomes true even when items is null, so the bottom button then
                    // finds no selection and skips the step instead of retrying.
                    dataLoaded = true;
                    if (items != null) {
                        // Contents are replaced in place, keeping the list object the adapter was
                        // built with.
                        softItems.clear();
                        softItems.addAll(items);
                        updateButtonState();
                        adapter.notifyDataSetChanged();
                    } else {
                        downloadButton.setText(getString(R.string.syncinit_giveup_downlaod));
                    }
                }
            });
        }

        @Override
        public void onLoadFailed() {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }
                    // Clearing dataLoaded sends the next bottom-button click down the retry path,
                    // whose refresh label is set here.
                    dataLoaded = false;
                    dismissLoadingDialog();
                    downloadButton.setText(getString(R.string.get_recycle_refresh));
                }
            });
        }

        @Override
        public void onWifiChanged() {
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }
                    // A connectivity change only needs the labels and tips recomputed, since their
                    // text depends on network availability and Wi-Fi.
                    updateButtonState();
                }
            });
        }
    };
}

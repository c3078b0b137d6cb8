/*
 * Shows a list of recoverable apps in a two-column grid with a fetch button and a close icon.
 * setData copies the caller's items into mData, marks each one visible, hands the list to the
 * adapter and listens for checked-count changes to enable or disable fetch. getData reads the
 * items back from the adapter rather than from mData. Closing records two report counts and then
 * dismisses.
 */
package com.tencent.belnonor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.transfer.ui.component.DialogParams;

import java.util.ArrayList;
import java.util.Iterator;

import app.util4.CollectionUtils;

import app.report2.SoftUseUploadController;

public class SoftInitNoviceRemindDialog extends OldBaseDialog {
    private RecyclerView giftList = null;
    /**
     * setData refills this list and unCheckItems walks it; the adapter is passed this same list
     * object.
     */
    private ArrayList<RecoverSoftItem> mData = new ArrayList<>();
    private RecoverSoftAdapter remindAdapter;
    public SoftInitNoviceRemindDialog(Context context, DialogParams mDialogParams) {
        super(context);
        this.mDialogParams = mDialogParams;
        // The adapter is built before setupView because setupView attaches it to the RecyclerView.
        remindAdapter = new RecoverSoftAdapter(context);
        setupView();
    }

    /*
     * setup view
     */
    private void setupView() {
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawableResource(R.color.transparent);
        mWindow.setContentView(R.layout.layout_novice_remind_dialog);
        ImageView close = (ImageView) mWindow.findViewById(R.id.new_customer_close_tips);
        giftList = (RecyclerView) mWindow.findViewById(R.id.rl_gift_list);
        // setting positive button
        mButtonPositiveMessage = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, mDialogParams.positiveButtonListener);
        mButtonPositive = (Button) mWindow.findViewById(R.id.fetch_gift);
        mButtonPositive.setOnClickListener(mButtonListener);


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report the close click
                SoftUseUploadController.reportCount(35199, false);
                SoftUseUploadController.reportCount(35196, false);
                dismiss();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        giftList.setLayoutManager(layoutManager);
        giftList.setAdapter(remindAdapter);
    }

    /**
     * Sets visible to false on every item in mData, does nothing on an empty list, and does not
     * notify the adapter.
     */
    public void unCheckItems(){
        if(!CollectionUtils.isCollectionEmpty(mData)){
            Iterator iterator = mData.iterator();
            while (iterator.hasNext()){
                RecoverSoftItem item = (RecoverSoftItem) iterator.next();
                item.visible = false;
            }
        }
    }

    public void setData(ArrayList<RecoverSoftItem> data){
        // data must be non-null; the old contents are dropped before the new ones are copied in.
        mData.clear();
        mData.addAll(data);
        // For an empty list, mData ends up empty, but the adapter keeps its previous items and no
        // count listener is attached.
        if(!CollectionUtils.isCollectionEmpty(mData)){
            Iterator iterator = mData.iterator();
            while (iterator.hasNext()){
                RecoverSoftItem item = (RecoverSoftItem) iterator.next();
                item.visible = true;
            }
            giftList.setAdapter(remindAdapter);
            remindAdapter.setItems(mData);
            remindAdapter.setListener(new RecoverSoftAdapter.OnCheckedCountListener() {
                @Override
                public void onCheckedCountChanged(int count) {
                    // With zero checked items, fetch is greyed and disabled; any positive count,
                    // say 3, restores the confirm colour and enables it.
                    if (count == 0) {
                        mButtonPositive.setTextColor(getContext().getResources().getColor(R.color.doctor_bottom_checking_default_color));
                        mButtonPositive.setEnabled(false);
                    } else {
                        mButtonPositive.setTextColor(getContext().getResources().getColor(R.color.dialog_confirm_color));
                        mButtonPositive.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * remindAdapter is set in the constructor, so this returns the adapter's current items.
     */
    public ArrayList<RecoverSoftItem> getData() {
        return remindAdapter != null ? remindAdapter.getItems() : null;
    }
}

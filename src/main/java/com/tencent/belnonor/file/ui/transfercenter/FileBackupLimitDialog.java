/*
 * Shows a backup limit dialog with a description, a list of transfer tips in a RecyclerView and a
 * VIP line built from the storage ratio. The goto-VIP button calls the listener around the
 * FILE_INIT event and reports the account type when a listener is set, then always dismisses.
 * Close and ignore only dismiss. The list, description and listener are set only by the
 * four-argument constructor; the other constructors show an empty list and an empty description.
 */
package com.tencent.belnonor.file.ui.transfercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;
import app.AppContext;
import app.activity.ActivityCallback;
import app.service.ServiceRegistry;
import app.report2.SoftUseUploadController;
import storage.StorageManager2;
import storage.TipType;

public class FileBackupLimitDialog extends Dialog {
    private TextView tv_detail;
    private Button tv_goto_vip;
    private TextView tv_ignore;
    private ImageView tv_close;
    /**
     * Handed to the adapter as the same list reference, without a copy.
     */
    private List<TransferTipsAdapter.TransferTipItem> mList;
    private  String mDesc;
    private int mFileNum;
    public enum LimitType {
        SINGLE_FILE_SIZE,//单个文件过大
        SPACE_NO_ENOUGH,//存储空间不足
        SINGLE_FILE_SIZE_AND_SPACE_NO_ENOUGH//其二都有
    }

    private LimitType mLimitType;

    public interface LimitJumpListener {
        void onJumpStart();

        void onJumpEnd();
    }

    /**
     * Set only by the four-argument constructor; when null, the VIP button just dismisses.
     */
    LimitJumpListener jumpVipListener = null;

    /**
     * List, description and listener stay null here; initView replaces the null list with an empty
     * one.
     */
    public FileBackupLimitDialog(Context context) {
        super(context);
    }

    public FileBackupLimitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected FileBackupLimitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialog_background_corner);
        }
        setContentView(R.layout.dialog_file_backup_limit);
        setCancelable(true);
        initView();
    }

    private void initView() {

        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_goto_vip = (Button) findViewById(R.id.tv_goto_vip);
        tv_ignore = (TextView) findViewById(R.id.tv_ignore);
        TextView tv_vip = findViewById(R.id.tv_vip);
        // The storage ratio is cast to int and so truncated, e.g. a ratio of 2.5 is shown as 2.
        tv_vip.setText("开通会员享受" + (int)(StorageManager2.getInstance().getVipStorage() / StorageManager2.getInstance().getNormalStorage()) + "倍云空间\n30M以上大文件备份特权");

        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.tips_recycler);
        mRecycler.setHasFixedSize(true);
        mRecycler.setNestedScrollingEnabled(false);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A null list is replaced with an empty one, so the adapter always gets a list.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // A null mDesc shows as empty text.
        tv_detail.setText(mDesc);
        TransferTipsAdapter adapter = new TransferTipsAdapter(AppContext.context, mList);
        mRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        tv_close = (ImageView)findViewById(R.id.iv_close);


        // The dialog is dismissed even when no listener is set.
        tv_goto_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (jumpVipListener != null) {
                    jumpVipListener.onJumpStart();
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.FILE_INIT);
                    jumpVipListener.onJumpEnd();

                    reportAccount();
                }
                dismiss();
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tv_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Reports only for logged-in users, with one counter for each of the three account types
     * checked; other types report nothing.
     */
    private void reportAccount() {
        if (AccountApiProvider.getAccount().isLogined()) {
            int type = AccountApiProvider.getAccount().getAccountType();
            if (type == 10) {
                SoftUseUploadController.reportCount(36197, false);
            } else if (type == 7) {
                SoftUseUploadController.reportCount(36198, false);
            } else if (type == 2) {
                SoftUseUploadController.reportCount(36199, false);
            }
        }
    }

    /**
     * Uses the default theme and keeps the caller's list, description and listener for initView.
     */
    public FileBackupLimitDialog(Context context, List<TransferTipsAdapter.TransferTipItem> list, String desc, LimitJumpListener jumpVipListener) {
        super(context);
        mList = list;
        mDesc = desc;
        this.jumpVipListener = jumpVipListener;
    }
}

/*
 * Shows a full-screen share sheet whose mode, set with setType, decides the title, whether the
 * long-picture preview shows and what the extra option does. In LONG_PIC mode the extra option
 * runs the save-to-local listener, in PDF mode the backup listener, and in ZIP mode it is hidden
 * and does nothing. The two share rows first check that their target package is installed; if not,
 * they show a message and stop, and otherwise they run their listener. All listeners are read at
 * click time, so the setters can be called in any order before the user taps.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vip.PackageUtils;

import app.util4.ToastHelper;

import com.tencent.belnonor.R;

public class ShareDialog extends Dialog {
    /**
     * Used by the click handlers for the install checks and message strings.
     */
    private Context mContext;

    private TextView mTvTitle;
    private TextView mTvOtherOption;
    private ImageView mIvLongPic;
    private ImageView mIvOtherOption;
    private LinearLayout mLlOtherOption;

    /**
     * Starts as LONG_PIC, but the views keep their layout defaults until setType is called; this
     * default affects only setLongPic and the extra option's click.
     */
    private ShareType mCurrentType = ShareType.LONG_PIC;

    private View.OnClickListener mSaveToLocalListener;
    private View.OnClickListener mBackupListener;
    private View.OnClickListener mShareToWechatListener;
    private View.OnClickListener mShareToQQListener;


    public enum ShareType {
        LONG_PIC, PDF, ZIP
    }

    public ShareDialog(Context context) {
        super(context);
        init(context);
    }

    public void setShareToWechatListener(View.OnClickListener listener) {
        this.mShareToWechatListener = listener;
    }

    public void setShareToQQListener(View.OnClickListener listener) {
        this.mShareToQQListener = listener;
    }

    public void setSaveToLocalListener(View.OnClickListener listener) {
        this.mSaveToLocalListener = listener;
    }

    public void setBackupListener(View.OnClickListener listener) {
        this.mBackupListener = listener;
    }


    /**
     * Ignored unless the mode is LONG_PIC: after setType(PDF) or setType(ZIP), passing a bitmap
     * does nothing.
     */
    public void setLongPic(Bitmap bitmap) {
        if (mCurrentType != ShareType.LONG_PIC) {
            return;
        }

        mIvLongPic.setImageBitmap(bitmap);
    }

    /**
     * Both views are made visible first, so switching from PDF or ZIP back to LONG_PIC restores
     * them; each case then hides what it does not use. INVISIBLE keeps the preview's space, while
     * GONE removes the option row from the layout.
     */
    public void setType(ShareType type) {
        this.mCurrentType = type;
        mIvLongPic.setVisibility(View.VISIBLE);
        mLlOtherOption.setVisibility(View.VISIBLE);
        switch (type) {
            case LONG_PIC:
                mIvOtherOption.setImageResource(R.color.ic_save_local);
                mTvTitle.setText(R.string.share_long_pic_title);
                mTvOtherOption.setText(R.string.save_to_local);
                break;
            case PDF:
                mIvLongPic.setVisibility(View.INVISIBLE);
                mIvOtherOption.setImageResource(R.color.ic_backup);
                mTvTitle.setText(R.string.share_file_title);
                mTvOtherOption.setText(R.string.backup);
                break;
            case ZIP:
                mIvLongPic.setVisibility(View.INVISIBLE);
                mLlOtherOption.setVisibility(View.GONE);
                mTvTitle.setText(R.string.share_file_title);
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        // Stored first because the click handlers registered below read it.
        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // 去掉边框
        window.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_share, null);
        setContentView(view);

        View btnCancel = view.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mIvLongPic = view.findViewById(R.id.iv_long_pic);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvOtherOption = view.findViewById(R.id.tv_other_option);
        mIvOtherOption = view.findViewById(R.id.iv_other_option);
        mLlOtherOption = view.findViewById(R.id.ll_other_option);



        // 设置dialog宽度、位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width and height both match the parent, so the dialog covers the whole window.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        view.findViewById(R.id.ll_other_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PDF falls through into default, which only breaks, so ZIP and any other mode do
                // nothing here.
                switch (mCurrentType) {
                    case LONG_PIC:
                        if (mSaveToLocalListener != null) {
                            mSaveToLocalListener.onClick(v);
                        }
                        break;
                    case PDF:
                        if (mBackupListener != null) {
                            mBackupListener.onClick(v);
                        }
                    default:
                        break;
                }
            }
        });

        // The share rows never dismiss the dialog themselves; closing is left to the listener or
        // the cancel view.
        findViewById(R.id.ll_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the package name before calling the listener; when the app is missing,
                // the listener never runs and the dialog stays open.
                if (!PackageUtils.isAppInstalled(mContext, "com.tencent.mm")) {
                    ToastHelper.showToast(mContext.getString(R.string.app_not_installed));
                    return;
                }

                if (mShareToWechatListener != null) {
                    mShareToWechatListener.onClick(v);
                }
            }
        });

        findViewById(R.id.ll_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same install check for the second share target's package, with the same early
                // return.
                if (!PackageUtils.isAppInstalled(mContext, "com.tencent.mobileqq")) {
                    ToastHelper.showToast(mContext.getString(R.string.app_not_installed));
                    return;
                }
                if (mShareToQQListener != null) {
                    mShareToQQListener.onClick(v);
                }
            }
        });
    }


}

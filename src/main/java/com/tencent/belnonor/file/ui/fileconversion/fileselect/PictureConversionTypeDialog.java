/*
 * A bottom dialog for choosing between a long-picture and a single-picture conversion, with long
 * picture chosen by default. Tapping either option updates selectedLongPicture and swaps the two
 * backgrounds. Confirm dismisses the dialog, reports a counter and calls the matching
 * PictureTypeListener method. Only the constructor that takes a listener sets dialogListener.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileselect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.file.R;

import app.report2.SoftUseUploadController;

public class PictureConversionTypeDialog extends Dialog {
    private ImageView close;
    private Button conversion;
    private View longPictureView;
    private View singlePictureView;
    /**
     * Starts true, so confirming without touching an option picks long picture.
     */
    private boolean selectedLongPicture = true;

    public PictureConversionTypeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    PictureTypeListener dialogListener = null;

    /**
     * Uses the default dialog theme; the one-argument constructor applies bottomDialogTheme but
     * leaves the listener null.
     */
    public PictureConversionTypeDialog(Context context, PictureTypeListener listener) {
        super(context);
        dialogListener = listener;
    }

    public PictureConversionTypeDialog(@NonNull Context context) {
        this(context, R.style.bottomDialogTheme);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // remove title bar
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.drawable.dialogBackground);
        }
        setContentView(R.layout.dialogPictureConversionType);
        setCancelable(true);

        // Full width, content height and bottom gravity attach the dialog to the bottom edge of
        // the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        initView();

        //切换子类型
        SoftUseUploadController.reportCount(36889, false);
    }

    private void initView() {
        close = findViewById(R.id.close);
        close.setOnClickListener(mOnClickListener);
        longPictureView = findViewById(R.id.longPicture);
        singlePictureView= findViewById(R.id.singlePicture);
        longPictureView.setOnClickListener(mOnClickListener);
        singlePictureView.setOnClickListener(mOnClickListener);
        findViewById(R.id.conversionConfirm).setOnClickListener(mOnClickListener);


    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.close){
                dismiss();
            }else if (view.getId() ==R.id.conversionConfirm){
                //开始转换
                if (dialogListener != null){
                    // Dismisses before calling the listener; without a listener, confirm does
                    // nothing at all.
                    dismiss();
                    if(selectedLongPicture){
                        //统计选择长图的人数
                        SoftUseUploadController.reportCount(36890, false);
                        dialogListener.onLongPictureChosen();
                    } else {
                        //统计选择单图的人数
                        SoftUseUploadController.reportCount(36891, false);
                        dialogListener.onSinglePictureChosen();
                    }

                }
            }else if (view.getId()==R.id.longPicture ){
                // Only the flag and the backgrounds change here; nothing is dispatched until
                // confirm.
                selectedLongPicture = true;
                longPictureView.setBackgroundResource(R.color.selectedBackground);
                singlePictureView.setBackgroundResource(R.color.unselectedBackground);
            }else if (view.getId()==R.id.singlePicture){
                selectedLongPicture = false;
                singlePictureView.setBackgroundResource(R.color.selectedBackground);
                longPictureView.setBackgroundResource(R.color.unselectedBackground);
            }
        }
    };


    public interface PictureTypeListener{
        public void onSinglePictureChosen();
        public void onLongPictureChosen();
    }
}

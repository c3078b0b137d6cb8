/*
 * Shows a bottom-anchored list of target formats and reports which one the user picks. onCreate
 * sets up the window and layout, then initView wires the cancel button and fills a vertical
 * RecyclerView with a FormatAdapter. A format click is turned into a position code for
 * ConversionItemClickListener, reported as a usage count, and closes the dialog.
 * DividerItemDecoration2 draws thin lines between the rows.
 */
package com.tencent.belnonor.file.ui.fileconversion.vipdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.filedetail.FormatAdapter;

import common.display.ScreenUtil;
import app.report2.SoftUseUploadController;

public class ConversionSelectDialog extends Dialog {
    private static final String TAG = "FileConversionDialog";
    private RelativeLayout rlSelectCheckedDialog;
    private TextView tvDetailCancel;
    private RecyclerView rvDetailSelectList;
    private View viewBottomLine;
    private int mConversionType;
    private boolean hasCoupon;
    private boolean configActivity;


    private TextView mTitle;
    private TextView mDes;
    private Button tvGotoVip;
    private TextView tvUseCoupon;
    private ImageView ivVipTipsClose;
    private RelativeLayout rlUseCoupon;
    /**
     * Set only by the Activity constructor; with the other constructors it stays null, so picks
     * are still reported and still close the dialog but reach no listener.
     */
    ConversionItemClickListener itemClickListener;

    public ConversionSelectDialog(@NonNull Context context) {
        this(context, R.style.dialogTheme);
    }

    public ConversionSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView, as Android rejects window features
            // once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(R.color.dialogBackground);
            window.setWindowAnimations(R.style.dialogAnimation);
            window.setGravity(Gravity.BOTTOM);
        }
        setContentView(R.layout.dialogConversionSelect);
        // Width matches the screen and height follows the content, which with bottom gravity gives
        // a full-width sheet at the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCancelable(true);// 设置是否可以被取消
        // Both the back key and a touch outside the sheet dismiss it.
        this.setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        rlSelectCheckedDialog = findViewById(R.id.rlSelectCheckedDialog);
        rvDetailSelectList = findViewById(R.id.rvDetailSelectList);
        viewBottomLine = findViewById(R.id.viewBottomLine);
        tvDetailCancel = findViewById(R.id.tvDetailCancel);

        tvDetailCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initBottomTagList();
    }

    private void initBottomTagList() {
        FormatAdapter formatAdapter = new FormatAdapter();
        formatAdapter.setOnFormatClickListener(new FormatAdapter.OnFormatClickListener() {
            @Override
            public void onFormatClick(int type, String format) {
                // Format types map to listener positions 1 to 0, 2 to 2, 3 to 1, 4 to 8 and 5 to
                // 7, each with its own usage count; any other type calls nothing and reports
                // nothing.
                switch (type) {
                    case 1:
                        if (itemClickListener != null){
                            itemClickListener.onClick(0);
                        }
                        SoftUseUploadController.reportCount(37142, false);
                        break;
                    case 2:
                        if (itemClickListener != null){
                            itemClickListener.onClick(2);
                        }
                        SoftUseUploadController.reportCount(37143,false);
                        break;
                    case 3:
                        if (itemClickListener != null){
                            itemClickListener.onClick(1);
                        }
                        SoftUseUploadController.reportCount(37144,false);
                        break;
                    case 4:
                        if (itemClickListener != null){
                            itemClickListener.onClick(8);
                        }
                        SoftUseUploadController.reportCount(37145,false);
                        break;
                    case 5:
                        if (itemClickListener != null){
                            itemClickListener.onClick(7);
                        }
                        SoftUseUploadController.reportCount(37146,false);
                        break;
                    default:
                        break;
                }
                // Runs after every click, matched or not, so the sheet closes on any pick.
                ConversionSelectDialog.this.dismiss();
            }
        });
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration2();
        rvDetailSelectList.addItemDecoration(itemDecoration);
        rvDetailSelectList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvDetailSelectList.setAdapter(formatAdapter);
    }

    /**
     * Uses the platform default theme through super(activity) rather than R.style.dialogTheme, and
     * is the only constructor that stores a listener.
     */
    public ConversionSelectDialog(Activity activity, ConversionItemClickListener conversionItemClickListener) {
        super(activity);
        itemClickListener = conversionItemClickListener;
    }

    class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
        private final ColorDrawable dividerDrawable = new ColorDrawable(0xFFF7F7F9);
        /**
         * Sizes are converted from dp once, when the decoration is created.
         */
        private final int dividerStartMargin = ScreenUtil.dpToPx(61f);
        private final int dividerHeight = ScreenUtil.dpToPx(0.5f);


        private final int dividerEndMargin = ScreenUtil.dpToPx(11f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Leaves every offset at zero, so rows keep their own spacing and each divider is
            // painted over the top edge of a row.
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // Each line runs from 61 dp in from the left edge to 11 dp short of the right edge and
            // is 0.5 dp tall.
            final int right = parent.getWidth() - dividerEndMargin;
            int childCount = parent.getChildCount();
            // 从第二项开始，在每项顶部画分割线
            for (int i = 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Children are only the rows now on screen, so the first visible row gets no line
                // even after scrolling; drawing in onDrawOver puts the lines above the row
                // content.
                final int top = child.getTop();

                int bottom = top + dividerHeight;
                dividerDrawable.setBounds(dividerStartMargin, top, right, bottom);

                dividerDrawable.draw(c);
            }
        }
    }

    public interface  ConversionItemClickListener{
        /**
         * Receives one of the codes 0, 1, 2, 7 or 8 chosen in initBottomTagList.
         */
        void onClick(int pos);
    }
}

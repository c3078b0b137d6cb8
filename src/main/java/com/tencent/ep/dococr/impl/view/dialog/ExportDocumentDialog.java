/*
 * Shows a full-width panel anchored to the bottom of the screen with export choices. Construction
 * reveals and fills the image, local save, Word and PDF rows and, only when isMulPictures is true,
 * the long image and zip rows plus a divider; each row gets its icon and title through
 * showNormalExportItem. The row fields are looked up afterwards so the public setters can attach
 * caller click listeners once construction is done. Only the close button dismisses the panel;
 * what each row does is left entirely to the caller.
 */
package com.tencent.ep.dococr.impl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class ExportDocumentDialog extends Dialog {
    private LinearLayout mLlExportImage;
    private LinearLayout mLlExportLongImage;
    private LinearLayout mLlExportZip;
    private LinearLayout mLlExportLocal;
    private LinearLayout mLlExportWord;
    private LinearLayout mLlExportPdf;
    private View mView;
    private final Context mContext;
    /**
     * Fixed at construction; decides whether the long-image and zip rows and the divider are
     * revealed.
     */
    private final boolean mIsMulPictures;

    public ExportDocumentDialog(Context context, boolean isMulPictures) {
        super(context);
        mContext = context;
        mIsMulPictures = isMulPictures;
        init();
    }

    /**
     * The image row takes its listeners on its two share icons rather than on the row itself.
     */
    public void setOnSharePicToWechatListener(View.OnClickListener listener) {
        mLlExportImage.findViewById(R.id.shareWechat).setOnClickListener(listener);
    }

    public void setOnSharePicToQQListener(View.OnClickListener listener) {
        mLlExportImage.findViewById(R.id.shareQq).setOnClickListener(listener);
    }

    /**
     * The long-image and zip rows are only revealed when mIsMulPictures is true.
     */
    public void setOnShareLongPicListener(View.OnClickListener listener) {
        mLlExportLongImage.setOnClickListener(listener);
    }

    public void setOnShareZipListener(View.OnClickListener listener) {
        mLlExportZip.setOnClickListener(listener);
    }

    public void setOnSaveToLocalListener(View.OnClickListener listener) {
        mLlExportLocal.setOnClickListener(listener);
    }

    public void setOnExportWordListener(View.OnClickListener listener) {
        mLlExportWord.setOnClickListener(listener);
    }

    public void setOnExportPdfListener(View.OnClickListener listener) {
        mLlExportPdf.setOnClickListener(listener);
    }

    private void init() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mView = inflater.inflate(R.layout.exportDocument, null);

        this.setContentView(mView);
        // These helpers reach rows through mView, so they can run before the row fields below are
        // assigned.
        showExportImage();
        showExportLocal();
        showExportWord();
        showExportPdf();

        if (mIsMulPictures) {
            showExportLongImage();
            showExportZip();
            showDivider();
        }

        mLlExportImage = (LinearLayout) findViewById(R.id.exportImageItem);
        mLlExportLongImage = (LinearLayout) findViewById(R.id.exportLongImageItem);
        mLlExportZip = (LinearLayout) findViewById(R.id.exportZipItem);
        mLlExportLocal = (LinearLayout) findViewById(R.id.exportLocalItem);
        mLlExportWord = (LinearLayout) findViewById(R.id.exportWordItem);
        mLlExportPdf = (LinearLayout) findViewById(R.id.exportPdfItem);

        WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
        // Full width with bottom gravity makes the panel sit along the screen's bottom edge.
        windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowLayoutParams.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(windowLayoutParams);

        mView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportDocumentDialog.this.dismiss();
            }
        });
    }

    private void showExportImage() {
        // Besides the common setup, the image row shows its two share icons and hides a third.
        View view = showNormalExportItem(
                R.id.exportImageItem,
                R.color.exportImageIcon,
                R.string.exportImage);

        ((ImageView) view.findViewById(R.id.shareWechat)).setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(R.id.shareQq)).setVisibility(View.VISIBLE);
        ((ImageView) view.findViewById(R.id.unusedShareIcon)).setVisibility(View.GONE);
    }

    private void showExportLongImage() {
        showNormalExportItem(
                R.id.exportLongImageItem,
                R.color.exportLongImageIcon,
                R.string.exportLongImage);
    }

    private void showExportZip() {
        showNormalExportItem(
                R.id.exportZipItem,
                R.color.exportZipIcon,
                R.string.exportZip);
    }

    private void showExportLocal() {
        showNormalExportItem(
                R.id.exportLocalItem,
                R.color.exportLocalIcon,
                R.string.exportLocal);
    }

    private void showExportWord() {
        // The Word row also shows an extra badge image.
        View view = showNormalExportItem(
                R.id.exportWordItem,
                R.color.exportWordIcon,
                R.string.exportWord);

        ((ImageView) view.findViewById(R.id.wordBadge)).setVisibility(View.VISIBLE);
    }

    private void showExportPdf() {
        showNormalExportItem(
                R.id.exportPdfItem,
                R.color.exportPdfIcon,
                R.string.exportPdf);
    }

    private void showDivider() {
        mView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
    }

    /**
     * Common path for every row: find it in mView by id, make it visible, load iconId as a
     * drawable and titleId as a string, then return the row so callers can adjust more of its
     * children.
     */
    private View showNormalExportItem(int id, int iconId, int titleId) {
        View view = mView.findViewById(id);
        view.setVisibility(View.VISIBLE);

        setItemContent(
                view,
                mContext.getResources().getDrawable(iconId),
                mContext.getString(titleId)
        );

        return view;
    }

    /**
     * Each row must contain an itemIcon image and a contentText label, since both are looked up
     * and filled here.
     */
    private void setItemContent(View view, Drawable icon, String title) {
        ImageView iconView = (ImageView) view.findViewById(R.id.itemIcon);
        TextView titleView = (TextView) view.findViewById(R.id.contentText);
        iconView.setImageDrawable(icon);
        titleView.setText(title);
    }
}

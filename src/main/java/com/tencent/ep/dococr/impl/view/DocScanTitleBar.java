/*
 * A title bar whose contents and click behaviour are both driven by one Mode value. setType first
 * hides every child and restores the default colors and icons, then turns on only the parts the
 * mode needs. Four click handlers, set up once in initViews, read the current mode at click time
 * to decide which registered listener to call, and a listener that was never registered is
 * skipped. Texts set through setTitle or the other setters last only until a later setType
 * overwrites them. setType must run after initViews because it touches every child view.
 */
package com.tencent.ep.dococr.impl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;

import com.tencent.belnonor.R;

public class DocScanTitleBar extends RelativeLayout {

    /**
     * Each mode fixes which parts are visible and what the right text, right image, back area and
     * title area do when tapped; modes grouped in one switch case behave the same.
     */
    public enum Mode {
        DOC_SCAN, DOC_SELECTING, DOC_CANCEL_SELECT_ALL, SELECTING, CANCEL_SELECT_ALL,
        DOC_DETAIL_EDIT, DOC_DETAIL_EDIT_CONFIRM, DOC_DETAIL_FEEDBACK,
        DOC_DETAIL_SELECTING, DOC_DETAIL_CANCEL_SELECT_ALL,
        CAMERA_FLASH_ON, CAMERA_FLASH_OFF,
        SCAN_CONFIRM, SCAN_FINISH, SCAN_FINISH_EDIT, SCAN_FINISH_EDIT_FINISH, SAVE,
        PDF, DOC_DETAIL_EDIT_FINISH, OCR_DETAIL
    }

    /**
     * Every click handler reads this field, so changing it with setType also changes where later
     * taps go.
     */
    private Mode mode = Mode.DOC_SCAN;
    private ImageView backImage, extraImage, titleIcon, rightImage;
    private TextView titleText, rightText;
    private RelativeLayout container;
    private final Context context;

    public DocScanTitleBar(Context context) {
        this(context, null);
    }

    public DocScanTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before setType, because setType dereferences every child view; the bar
     * therefore starts in DOC_SCAN.
     */
    public DocScanTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        setType(mode);
    }

    /**
     * 点击back按钮监听器
     */
    public interface OnBackListener {
        void onBack();
    }

    /**
     * 点击编辑按钮监听器
     */
    public interface OnEditTitleListener {
        void onEditTitle();
    }

    /**
     * 全选按钮监听器
     */
    public interface OnSelectAllListener {
        void onSelectAll();
    }

    /**
     * 编辑监听器
     */
    public interface OnEditListener {
        void onEdit();
    }

    /**
     * 反馈监听器
     */
    public interface OnFeedbackListener {
        void onFeedback();
    }

    /**
     * 完成监听器
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * 打开闪光灯
     */
    public interface OnFlashOnListener {
        void onFlashOn();
    }

    /**
     * 关闭闪光灯
     */
    public interface OnFlashOffListener {
        void onFlashOff();
    }

    /**
     * 返回首页监听器
     */
    public interface OnBackToMainListener {
        void onBackToMain();
    }

    /**
     * All listeners start null and may stay null; each handler checks for null before calling, so
     * a tap with no listener does nothing.
     */
    private OnBackListener backListener;
    private OnEditTitleListener editTitleListener;
    private OnSelectAllListener selectAllListener;
    private OnFeedbackListener feedbackListener;

    /**
     * These two are plain click listeners and receive the tapped view: the back area for
     * cancelListener and the right text for cancelSelectAllListener.
     */
    private View.OnClickListener cancelListener;
    private View.OnClickListener cancelSelectAllListener;
    private OnEditListener editListener;
    private OnFinishListener finishListener;

    private OnFlashOnListener flashOnListener;
    private OnFlashOffListener flashOffListener;

    private OnBackToMainListener backToMainListener;

    /**
     * The setters only store the listener; none of them changes the mode or the visible views.
     */
    public void setOnClickBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    public void setOnClickCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnClickEditTitleListener(OnEditTitleListener editTitleListener) {
        this.editTitleListener = editTitleListener;
    }

    public void setOnClickSelectAllListener(OnSelectAllListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }

    public void setOnCancelSelectAllListener(View.OnClickListener cancelSelectAllListener) {
        this.cancelSelectAllListener = cancelSelectAllListener;
    }

    public void setOnClickEditListener(OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void setOnClickFlashOnListener(OnFlashOnListener flashOnListener) {
        this.flashOnListener = flashOnListener;
    }

    public void setOnClickFlashOffListener(OnFlashOffListener flashOffListener) {
        this.flashOffListener = flashOffListener;
    }

    public void setOnFeedbackListener(OnFeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setOnBackToMainPageListener(OnBackToMainListener backToMainListener) {
        this.backToMainListener = backToMainListener;
    }

    /**
     * Before the switch, this hides all six children and resets the text colors to black, the back
     * and title icons to their default drawables and the background to white, so nothing from the
     * previous mode carries over. A drawable set earlier with setBackImage or setTitleIcon, or a
     * color from setContainerBackgroundColor, is lost here, so those setters must be called after
     * setType. The right image's drawable is not reset; only the flash and save modes assign it.
     */
    public void setType(Mode mode) {
        this.mode = mode;
        backImage.setVisibility(View.GONE);
        extraImage.setVisibility(View.GONE);
        titleIcon.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        titleText.setTextColor(Color.BLACK);
        rightText.setTextColor(Color.BLACK);
        backImage.setImageDrawable(context.getResources().getDrawable(R.color.titleBackIcon));
        titleIcon.setImageDrawable(context.getResources().getDrawable(R.color.editTitleIcon));
        container.setBackgroundColor(Color.WHITE);
        switch (mode) {
            case DOC_SCAN:
                // Zero alpha in this ARGB value makes the bar fully transparent, overriding the
                // white default.
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                titleText.setText(context.getString(R.string.docScanTitle));
                rightText.setText(context.getString(R.string.feedback));
                backImage.setVisibility(View.VISIBLE);
                break;
            case DOC_SELECTING:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                // This opaque ARGB color replaces the black default for the right text in this
                // mode.
                rightText.setTextColor(0xff1890ff);
                // The title is always formatted with a count of 0 here; setTitle is the way to
                // show another count.
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.selectAll));
                // In the DOC_ selecting modes the extra image takes the back image's place, and a
                // tap on the back area goes to cancelListener instead of backListener.
                extraImage.setVisibility(VISIBLE);
                break;
            case SELECTING:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setTextColor(0xff1890ff);
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.selectAll));
                // SELECTING and CANCEL_SELECT_ALL show the back image instead, and a back-area tap
                // there still goes to backListener.
                backImage.setVisibility(VISIBLE);
                break;
            // Unlike the selecting modes, this case and CANCEL_SELECT_ALL keep the white default
            // background.
            case DOC_CANCEL_SELECT_ALL:
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setTextColor(0xff1890ff);
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.cancelSelectAll));
                extraImage.setVisibility(VISIBLE);
                break;
            case CANCEL_SELECT_ALL:
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setTextColor(0xff1890ff);
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.cancelSelectAll));
                backImage.setVisibility(VISIBLE);
                break;
            // No title text is set in this mode, so the bar keeps whatever text was last shown or
            // set through setTitle. The same holds for DOC_DETAIL_FEEDBACK, SCAN_FINISH, PDF,
            // SCAN_FINISH_EDIT and the two edit-finish modes.
            case DOC_DETAIL_EDIT:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                rightText.setText(context.getString(R.string.edit));
                backImage.setVisibility(VISIBLE);
                break;
            // Looks like the selecting modes, but its right text reads finish and a tap on it goes
            // to finishListener.
            case DOC_DETAIL_EDIT_CONFIRM:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setTextColor(0xff1890ff);
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.finish));
                backImage.setVisibility(VISIBLE);
                break;
            case DOC_DETAIL_FEEDBACK:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(context.getString(R.string.feedback));
                backImage.setVisibility(VISIBLE);
                break;
            case DOC_DETAIL_SELECTING:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setTextColor(0xff1890ff);
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.selectAll));
                extraImage.setVisibility(VISIBLE);
                break;
            case DOC_DETAIL_CANCEL_SELECT_ALL:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setTextColor(0xff1890ff);
                titleText.setText(context.getString(R.string.selectedCount, 0));
                rightText.setText(context.getString(R.string.cancelSelectAll));
                extraImage.setVisibility(VISIBLE);
                break;
            // The icon matches the action a tap will request: in this mode a tap calls
            // flashOnListener. The tap does not switch the mode, so the icon changes only when
            // setType is called again.
            case CAMERA_FLASH_ON:
                titleText.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                titleText.setText(context.getString(R.string.docScanTitle));
                rightImage.setImageDrawable(context.getResources().getDrawable(R.color.flashOnIcon));
                backImage.setVisibility(VISIBLE);
                break;
            case CAMERA_FLASH_OFF:
                titleText.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.VISIBLE);
                titleText.setText(context.getString(R.string.docScanTitle));
                rightImage.setImageDrawable(context.getResources().getDrawable(R.color.flashOffIcon));
                backImage.setVisibility(VISIBLE);
                break;
            case SCAN_CONFIRM:
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(context.getString(R.string.feedback));
                titleText.setText(context.getString(R.string.scanConfirmTitle));
                backImage.setVisibility(VISIBLE);
                break;
            // PDF shares every visible part with SCAN_FINISH, and the two also share the feedback
            // and edit-title click routes.
            case SCAN_FINISH:
            case PDF:
                titleText.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(context.getString(R.string.feedback));
                backImage.setVisibility(VISIBLE);
                break;
            case SCAN_FINISH_EDIT:
                titleText.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(context.getString(R.string.edit));
                backImage.setVisibility(VISIBLE);
                break;
            // The right image is set from a resource id here, and a tap on it goes to
            // backToMainListener.
            case SAVE:
                container.setBackgroundColor(0x00ffffff);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(context.getString(R.string.saveTitle));
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(R.color.homeIcon);
                backImage.setVisibility(VISIBLE);
                break;
            // 0xffffffff is opaque white, the same as the default set above.
            case DOC_DETAIL_EDIT_FINISH:
            case SCAN_FINISH_EDIT_FINISH:
                container.setBackgroundColor(0xffffffff);
                titleText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                rightText.setText(context.getString(R.string.finish));
                backImage.setVisibility(VISIBLE);
                break;
            // The only mode with neither right text nor right image, so only the back area and the
            // title area react to taps.
            case OCR_DETAIL:
                titleText.setText(context.getString(R.string.ocrDetailTitle));
                titleText.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.VISIBLE);
                backImage.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * The text lasts until the next setType that writes its own title for the new mode.
     */
    public void setTitle(String title) {
        if (null != titleText) titleText.setText(title);
    }

    /**
     * Returns whatever text the title view holds, even while it is hidden, e.g. the previous title
     * after switching to a mode that sets none.
     */
    public String getTitle() {
        return titleText.getText().toString();
    }

    /**
     * Every setType call resets this back to the default icon.
     */
    public void setTitleIcon(Drawable drawable) {
        if (null != titleIcon) titleIcon.setImageDrawable(drawable);
    }

    public void setBackImage(Drawable drawable) {
        if (null != backImage) backImage.setImageDrawable(drawable);
    }

    public void setRightText(String title) {
        if (null != rightText) rightText.setText(title);
    }

    /**
     * Unlike the back and title icons, this drawable is not reset by setType, except in the flash
     * and save modes, which assign their own; in other modes the view is simply hidden.
     */
    public void setRightImage(Drawable drawableColorRes) {
        if (null != rightImage) rightImage.setImageDrawable(drawableColorRes);
    }

    public void setContainerBackgroundColor(int color) {
        if (null != container) container.setBackgroundColor(color);
    }

    /**
     * Inflates the layout into this view and wires the four clickable regions once. None of the
     * handlers is replaced later, so all mode-dependent behaviour lives in their switch
     * statements.
     */
    private void initViews() {
        View v = AppContextHolder.getInstance().getLayoutInflater().inflate(R.layout.docScanTitleBar, this, true);
        backImage = (ImageView) v.findViewById(R.id.titleBarBack);
        extraImage = (ImageView) v.findViewById(R.id.titleBarExtraImage);
        titleText = (TextView) v.findViewById(R.id.titleBarTitle);
        titleIcon = (ImageView) v.findViewById(R.id.titleBarTitleIcon);
        rightText = (TextView) v.findViewById(R.id.titleBarRightText);
        rightImage = (ImageView) v.findViewById(R.id.titleBarRightImage);
        container = (RelativeLayout) v.findViewById(R.id.titleBarContainer);

        // This handler has a case for every mode that shows the right text; in any other mode the
        // text is hidden and the default branch does nothing.
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode) {
                    case DOC_SCAN: // 反馈
                    case SCAN_CONFIRM: // 反馈
                    case SCAN_FINISH: // 反馈
                    case PDF: // 反馈
                    case DOC_DETAIL_FEEDBACK: // 反馈
                        if (feedbackListener != null) {
                            feedbackListener.onFeedback();
                        }
                        break;
                    // These are the modes whose right text reads select all.
                    case DOC_SELECTING: // 全选
                    case SELECTING:
                    case DOC_DETAIL_SELECTING:
                        if (selectAllListener != null) {
                            selectAllListener.onSelectAll();
                        }
                        break;
                    // The cancel listener receives the right text view as its argument.
                    case DOC_CANCEL_SELECT_ALL: // 取消全选
                    case CANCEL_SELECT_ALL:
                    case DOC_DETAIL_CANCEL_SELECT_ALL:
                        if (cancelSelectAllListener != null) {
                            cancelSelectAllListener.onClick(view);
                        }
                        break;
                    case DOC_DETAIL_EDIT: // 编辑
                    case SCAN_FINISH_EDIT:
                        if (editListener != null) {
                            editListener.onEdit();
                        }
                        break;
                    case DOC_DETAIL_EDIT_CONFIRM: // 确定
                    case DOC_DETAIL_EDIT_FINISH:
                    case SCAN_FINISH_EDIT_FINISH:
                        if (finishListener != null) {
                            finishListener.onFinish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Only the flash and save modes show the right image, and those are the only cases handled
        // here.
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode) {
                    case CAMERA_FLASH_ON: // 打开闪光灯
                        if (flashOnListener != null) {
                            flashOnListener.onFlashOn();
                        }
                        break;
                    case CAMERA_FLASH_OFF: // 关闭闪光灯
                        if (flashOffListener != null) {
                            flashOffListener.onFlashOff();
                        }
                        break;
                    case SAVE:
                        if (backToMainListener != null) {
                            backToMainListener.onBackToMain();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // The whole back area is clickable, not just the back image, so it responds even in modes
        // where the back image is hidden.
        v.findViewById(R.id.titleBarBackArea).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // These four are exactly the modes that show the extra image; every other mode,
                // including SELECTING and CANCEL_SELECT_ALL, falls through to backListener.
                switch (mode) {
                    case DOC_SELECTING: // 取消选择
                    case DOC_CANCEL_SELECT_ALL:
                    case DOC_DETAIL_SELECTING:
                    case DOC_DETAIL_CANCEL_SELECT_ALL:
                        if (cancelListener != null)
                            cancelListener.onClick(view);
                        break;
                    default://点back按键
                        if (backListener != null)
                            backListener.onBack();
                        break;
                }
            }
        });

        // The title area calls editTitleListener only in the eight modes that show the title icon;
        // in all other modes a tap on the title is ignored.
        v.findViewById(R.id.titleBarTitleArea).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode) {
                    case DOC_DETAIL_EDIT:
                    case DOC_DETAIL_FEEDBACK:
                    case SCAN_FINISH:
                    case PDF:
                    case SCAN_FINISH_EDIT:
                    case DOC_DETAIL_EDIT_FINISH:
                    case SCAN_FINISH_EDIT_FINISH:
                    case OCR_DETAIL:
                        if (editTitleListener != null)
                            editTitleListener.onEditTitle();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}

/*
 * One row of an export menu whose title, icon and side badges are set by an ExportType. setType
 * first hides the WeChat, QQ, VIP and arrow icons, then shows the ones that type uses. A click on
 * the row container goes to the listener stored for the current type. SOCIAL rows have no row
 * listener; their WeChat and QQ icons carry click listeners set directly on those views. The
 * type-specific listeners are read at click time, so they may be set before or after setType.
 */
package com.tencent.ep.dococr.impl.page.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;

/** 导出方法 */
public class ExportMethodItem extends LinearLayout {
    private TextView titleText;
    private ImageView iconView;
    /**
     * Null until setType is called. The row click handler switches on it, and a switch on a null
     * enum throws NullPointerException, so setType must come before the row can be clicked.
     */
    private ExportType exportType;
    private ImageView wechatView;
    private ImageView qqView;
    private ImageView vipView;
    private ImageView arrowView;
    /**
     * One stored listener per clickable type. Any may be null, and then clicking that row does
     * nothing.
     */
    private OnClickListener longPicListener;
    private OnClickListener packageListener;
    private OnClickListener localListener;
    private OnClickListener pdfListener;
    private OnClickListener wordListener;

    public ExportMethodItem(Context context) {
        this(context, null);
    }

    public ExportMethodItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExportMethodItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        AppContextHolder.getInstance().getLayoutInflater().inflate(
                R.layout.export_method_item,
                this,
                true);

        initViews();
    }

    public void setOnWechatClickListener(OnClickListener listener) {
        // Attached straight to the icon view rather than stored, so it does not depend on the
        // current type, though the icon is only shown for SOCIAL.
        wechatView.setOnClickListener(listener);
    }

    public void setOnQQClickListener(OnClickListener listener) {
        qqView.setOnClickListener(listener);
    }

    public void setOnExportLongPicListener(OnClickListener onExportLongPicListener) {
        this.longPicListener = onExportLongPicListener;
    }

    public void setOnExportPackageListener(OnClickListener onExportPackageListener) {
        this.packageListener = onExportPackageListener;
    }

    public void setOnExportLocalListener(OnClickListener onExportLocalListener) {
        this.localListener = onExportLocalListener;
    }

    public void setOnExportPdfListener(OnClickListener onExportPdfListener) {
        this.pdfListener = onExportPdfListener;
    }

    public void setOnWordListenerListener(OnClickListener onWordListenerListener) {
        this.wordListener = onWordListenerListener;
    }

    public void setType(ExportType type) {
        this.exportType = type;

        // Reset every optional icon first so changing type leaves no badge behind; for example,
        // SOCIAL then PDF hides the WeChat and QQ icons.
        wechatView.setVisibility(GONE);
        qqView.setVisibility(GONE);
        vipView.setVisibility(GONE);
        arrowView.setVisibility(GONE);

        switch (type) {
            case SOCIAL:
                titleText.setText(R.string.export_social);
                iconView.setImageResource(R.color.ic_export_social);
                wechatView.setVisibility(VISIBLE);
                qqView.setVisibility(VISIBLE);

                break;
            case LONG_PIC:
                titleText.setText(R.string.export_long_pic);
                iconView.setImageResource(R.color.ic_export_long_pic);
                arrowView.setVisibility(VISIBLE);

                break;
            case PACKAGE:
                titleText.setText(R.string.export_package);
                iconView.setImageResource(R.color.ic_export_package);
                arrowView.setVisibility(VISIBLE);

                break;
            case LOCAL:
                titleText.setText(R.string.export_local);
                iconView.setImageResource(R.color.ic_export_local);
                arrowView.setVisibility(VISIBLE);

                break;
            case PDF:
                titleText.setText(R.string.export_pdf);
                iconView.setImageResource(R.color.ic_export_pdf);
                arrowView.setVisibility(VISIBLE);

                break;
            case WORD:
                titleText.setText(R.string.export_word);
                iconView.setImageResource(R.color.ic_export_word);
                arrowView.setVisibility(VISIBLE);
                // Only WORD shows the VIP badge by default. Call setVip after setType to adjust
                // it, since setType resets it.
                vipView.setVisibility(VISIBLE);

                break;
            default:
                break;
        }
    }

    public void setVip(boolean isVip) {
        // Applies to any type, so setVip(false) on a PDF row also shows the badge, and a later
        // setType overrides this call.
        vipView.setVisibility(isVip ? GONE : VISIBLE);
    }

    private void initViews() {
        titleText = findViewById(R.id.title_text);
        iconView = findViewById(R.id.icon);
        wechatView = findViewById(R.id.wechat_icon);
        qqView = findViewById(R.id.qq_icon);
        vipView = findViewById(R.id.vip_icon);
        arrowView = findViewById(R.id.arrow_icon);

        findViewById(R.id.item_container).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickListener listener = null;
                        // The choice is made at click time from the current exportType, so a later
                        // setType reroutes clicks without registering listeners again.
                        switch (exportType) {
                            case SOCIAL:
                                // Leaves listener null, so a click on the SOCIAL row body does
                                // nothing; its actions are on the icons.
                                break;
                            case LONG_PIC:
                                listener = longPicListener;

                                break;
                            case PACKAGE:
                                listener = packageListener;
                                break;
                            case LOCAL:
                                listener = localListener;

                                break;
                            case PDF:
                                listener = pdfListener;

                                break;
                            case WORD:
                                listener = wordListener;

                                break;
                            default:
                                break;
                        }

                        // A type whose listener was never set is ignored rather than failing.
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
    }

    public enum ExportType {
        SOCIAL,
        LONG_PIC,
        PACKAGE,
        LOCAL,
        PDF,
        WORD
    }
}

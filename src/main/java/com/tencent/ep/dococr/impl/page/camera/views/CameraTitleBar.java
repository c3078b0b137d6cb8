/*
 * Camera-page title bar that inflates its own layout and owns three toggles (flash, grid lines and
 * multi-language) plus back and recent-scan entries. Each toggle flips a boolean field and redraws
 * its button icon from that field. Flash and grid lines then pass the new value to their
 * ToggleListener. The grid-line and multi-language choices are written to FilterConfig and read
 * back when a new bar is built, while flash always starts off. Listeners are read at click time,
 * so they may be registered any time after construction, and the host can poll isFlashOn and
 * isGridLineEnabled.
 */
package com.tencent.ep.dococr.impl.page.camera.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import appcontext.AppContextHolder;
import com.tencent.belnonor.R;
import app.report2.SoftUseUploadController;
import util.FilterConfig;

/** 相机页面显示工具栏 */
public class CameraTitleBar extends LinearLayout {
    private ImageView flashButton;
    private ImageView gridLineButton;
    private ImageView langButton;
    private LinearLayout recentScanView;

    private final Context context;
    /**
     * Optional callbacks. Each may stay null, and every call site checks for null before invoking
     * it.
     */
    private ToggleListener flashToggleListener;
    private ToggleListener gridLineToggleListener;
    /**
     * Flash always starts off and is never persisted, unlike the other two toggles.
     */
    private boolean flashOn = false;
    /**
     * The default true is overwritten in initView with the stored FilterConfig value.
     */
    private boolean gridLineOn = true;
    /**
     * Read from FilterConfig during field initialisation, which runs before the constructor body
     * calls initView, so updateMulLangIcon already sees the stored value.
     */
    private boolean mulLangOn = FilterConfig.getInstance().isMulLangEnabled();
    private OnClickListener backListener;
    private OnClickListener recentScanListener;

    /**
     * Set the on flash toggle listener.
     *
     * @param onFlashToggleListener the on flash toggle listener
     */
    public void setOnFlashToggleListener(ToggleListener onFlashToggleListener) {
        this.flashToggleListener = onFlashToggleListener;
    }

    /**
     * Set the on grid line toggle listener.
     *
     * @param onGridLineToggleListener the on grid line toggle listener
     */
    public void setOnGridLineToggleListener(ToggleListener onGridLineToggleListener) {
        this.gridLineToggleListener = onGridLineToggleListener;
    }

    /**
     * Set the back listener.
     *
     * @param onBackListener the back listener
     */
    public void setOnBackListener(OnClickListener onBackListener) {
        this.backListener = onBackListener;
    }

    /**
     * Set the recent scan listener.
     *
     * @param onRecentScanListener the recent scan listener
     */
    public void setOnRecentScanListener(OnClickListener onRecentScanListener) {
        this.recentScanListener = onRecentScanListener;
    }

    /**
     * Instantiates a new camera title bar.
     *
     * @param context the context
     */
    public CameraTitleBar(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new camera title bar.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public CameraTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new camera title bar.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the def style attr
     */
    public CameraTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initView must run after context is assigned, because updateGridLineIcon reads resources
        // through that field.
        initView();
    }

    /**
     * Holds the stored setting from construction onward, so a host can read the starting grid-line
     * state before any toggle happens.
     */
    public boolean isGridLineEnabled() {
        return gridLineOn;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setRecentScanEnterVisibility(int visibility) {
        recentScanView.setVisibility(visibility);
    }

    /**
     * The flash button is made visible for every mode. Mode 1 shows the multi-language button,
     * mode 2 hides it, and any other value leaves it as it was; for example, setMode(3) after
     * setMode(2) keeps it hidden.
     */
    public void setMode(final int mode) {
        flashButton.setVisibility(VISIBLE);

        switch (mode) {
            case 1:
                langButton.setVisibility(VISIBLE);

                break;
            case 2:
                langButton.setVisibility(GONE);

                break;
            default:
                break;
        }
    }

    private void initView() {
        final View view =
                AppContextHolder.getInstance()
                        .getLayoutInflater()
                        .inflate(R.layout.camera_title_bar, this, true);

        flashButton = view.findViewById(R.id.flash_button);
        gridLineButton = view.findViewById(R.id.grid_line_button);
        langButton = view.findViewById(R.id.multi_lang_button);
        recentScanView = view.findViewById(R.id.recent_scan_entry);

        // Load the saved grid-line state before the icons are drawn, so the first icon matches it.
        gridLineOn = FilterConfig.getInstance().isGridLineEnabled();
        updateFlashIcon();
        updateGridLineIcon();
        updateMulLangIcon();
        notifyGridLineToggle();

        langButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a fixed event code to SoftUseUploadController on every tap, before the
                // state flips.
                SoftUseUploadController.reportCount(39310, false);
                // 切换图标
                mulLangOn = !mulLangOn;
                updateMulLangIcon();
                // Persisted under this key so the choice carries over to the next bar. This toggle
                // has no ToggleListener, so the stored value is its only output besides the icon.
                FilterConfig.getInstance().putBoolean(
                        "CAMERA_MUL_LANG_TOGGLE",
                        mulLangOn);
            }
        });

        flashButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 切换图标
                        flashOn = !flashOn;
                        updateFlashIcon();
                        // Notify after flipping so the listener receives the new state: when false
                        // becomes true, onToggle(true) is called.
                        notifyFlashToggle();
                    }
                });

        gridLineButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gridLineOn = !gridLineOn;

                        // Reported after the flip, so the parameter names the new state; turning
                        // lines on sends "Open".
                        SoftUseUploadController.reportCountWithParam(39272, gridLineOn ? "Open" : "Close", false);

                        // 切换图标
                        updateGridLineIcon();

                        // 通知
                        notifyGridLineToggle();

                        // 缓存设置
                        FilterConfig.getInstance().putBoolean(
                                "CAMERA_GRID_LINE_TOGGLE",
                                gridLineOn);
                    }
                });

        recentScanView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoftUseUploadController.reportCount(39271, false);

                        // The usage code above is passed on every tap, even when no listener is
                        // registered.
                        if (recentScanListener != null) {
                            recentScanListener.onClick(v);
                        }
                    }
                });

        view.findViewById(R.id.back_button)
                .setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (backListener != null) {
                                    backListener.onClick(v);
                                }
                            }
                        });
    }

    private void notifyFlashToggle() {
        if (flashToggleListener != null) {
            flashToggleListener.onToggle(flashOn);
        }
    }

    private void notifyGridLineToggle() {
        if (gridLineToggleListener != null) {
            gridLineToggleListener.onToggle(gridLineOn);
        }
    }

    private void updateMulLangIcon() {
        // Picks one of two icons from mulLangOn alone, so repeated calls have no further effect.
        langButton.setImageResource(mulLangOn ? R.color.ic_multi_lang_on : R.color.ic_multi_lang_off);
    }

    private void updateFlashIcon() {
        flashButton.setImageResource(flashOn ? R.color.ic_flash_on : R.color.ic_flash_off);
    }

    private void updateGridLineIcon() {
        // A Drawable is fetched on every call and tinted rather than swapped for another image.
        // SRC_ATOP keeps the icon's shape and replaces its colour.
        Drawable drawable = context.getResources().getDrawable(R.color.ic_grid_line);
        // Two opaque ARGB colours: the first for grid lines on, the second for off.
        drawable.setColorFilter(
                gridLineOn ? 0xFF1890FF : 0xFF444444,
                PorterDuff.Mode.SRC_ATOP);
        gridLineButton.setImageDrawable(drawable);
    }

    /** The Interface ToggleListener. */
    public interface ToggleListener {

        /** Called with the new state after the button is toggled. */
        void onToggle(boolean on);
    }
}

/*
 * Renders a download control for one SoftItem: a single text button for idle, finished, failed and
 * install states, or a progress group with a bar and percentage text while a download is queued,
 * running or paused. Each constructor inflates the layout and caches the child views, and callers
 * then push every state change through setItemState. Each branch sets the visibility of both the
 * button and the progress group itself, so only the latest state shows. Views a branch does not
 * touch, such as the progress bar's own visibility, keep whatever an earlier call gave them.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelModelColorChangeTextView;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.AppContext;

/**
 * 下载按钮
 *
 */
public class SelnoNoButton extends FrameLayout {
    /**
     * All three constructors inflate the same layout through initViews, so the child fields are
     * set before any caller can reach setItemState.
     */
    public SelnoNoButton(Context context) {
        super(context);
        initViews();
    }

    public SelnoNoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelnoNoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Children of the inflated layout: the text button, the progress group, and the bar and
     * percentage label inside that group. All four are looked up once and reused on every state
     * change.
     */
    private TextView downloadButton;
    ObterelModelColorChangeTextView progressText;
    private ViewGroup pauseLayout;
    private ProgressBar progressBar;

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why the findViewById calls on this view find them.
        inflate(getContext(), R.layout.soft_download_btn_with_state, this);
        downloadButton = (TextView) this.findViewById(R.id.btn_download);
        pauseLayout = (ViewGroup) this.findViewById(R.id.btn_pause_rl);
        progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        progressText = (ObterelModelColorChangeTextView) this.findViewById(R.id.progress_tv);
    }


    /**
     * Maps softdata.downloadMode to a look. Both softdata and its downloadMode must be non-null,
     * since switching on a null enum throws. downloadCount is read as a percentage from 0 to 100.
     */
    public void setItemState(SoftItem softdata) {
        FileLog.logInfo(this.toString(), "" + softdata);
        switch (softdata.downloadMode) {
            case NORMAL:
            case PRE_DOWNLOADED:
            case WIFI_WAITING: {
                // 未下载状态
                downloadButton.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.GONE);
                downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.model_recommend_text_color));
                downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);

                // A Wi-Fi wait gets its own string. Otherwise a non-blank buttonText wins, and
                // only when it is blank does supported choose between the recover string and the
                // plain download string; for example, blank text with supported true shows
                // download_btn_text_recover.
                if (softdata.downloadMode == DownloadStatus.WIFI_WAITING) {
                    downloadButton.setText(R.string.obterel_smart_download_wait_wifi);
                } else {
                    if (!StringUtil.isBlank(softdata.buttonText)) {
                        downloadButton.setText(softdata.buttonText);
                    } else {
                        downloadButton.setText(softdata.supported ? R.string.download_btn_text_recover : R.string.obterel_download);
                    }
                }
                pauseLayout.setVisibility(View.GONE);
            }
            break;
            case WAITING: {
                downloadButton.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.VISIBLE);
                // The label takes progress as a 0..1 fraction while the bar takes the raw
                // percentage, so a downloadCount of 45 passes 0.45 here, shows 45% as text and
                // sets 45 on the bar.
                progressText.setTextWhiteLenth(softdata.downloadCount / 100f);
                progressText.setText(softdata.downloadCount + "%");
                progressBar.setProgress(softdata.downloadCount);
            }
            break;
            case START:
            case RUNNING: {
                downloadButton.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.VISIBLE);
                progressText.setTextWhiteLenth(softdata.downloadCount / 100f);
                progressText.setText(softdata.downloadCount + "%");
                // Only the start and running states make the bar visible. The waiting and paused
                // branches leave its visibility as an earlier call set it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(softdata.downloadCount);
            }
            break;
            case PAUSE: {
                downloadButton.setVisibility(View.GONE);
                pauseLayout.setVisibility(View.VISIBLE);
                progressText.setTextWhiteLenth(softdata.downloadCount / 100f);
                // Paused shows a continue label in place of the percentage, while the bar still
                // holds the progress reached so far.
                progressText.setText(AppContext.context.getString(R.string.obterel_download_continue));
                progressBar.setProgress(softdata.downloadCount);
            }

            break;
            case FINISH: {
                //下载已完成
                downloadButton.setVisibility(View.VISIBLE);
                // Finished and failed use a filled background with white text, unlike the bordered
                // background of the idle, install-failed and opened states.
                downloadButton.setBackgroundResource(R.drawable.model_recommend_btn_corner_sharp);
                downloadButton.setText(R.string.obterel_install);
                downloadButton.setTextColor(Color.WHITE);
                pauseLayout.setVisibility(View.GONE);
            }
            break;
            case FAIL: {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.color.obterel_button_fail_bg);
                downloadButton.setTextColor(Color.WHITE);
                downloadButton.setText(R.string.obterel_retry);
                pauseLayout.setVisibility(View.GONE);
            }

            break;
            case INSTALLING: {
                downloadButton.setVisibility(View.VISIBLE);
                // Only background and text colour change for installing; the button's enabled flag
                // is not touched here.
                downloadButton.setBackgroundResource(R.drawable.obterel_button_disable_borderbg);
                downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_disable));

                downloadButton.setText(R.string.obterel_installing);
                pauseLayout.setVisibility(View.GONE);
            }
            break;
            case INSTALL_FAIL: {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));

                // An install failure offers install again, using the same bordered style and
                // colour as the open state.
                downloadButton.setText(R.string.obterel_install);
                pauseLayout.setVisibility(View.GONE);
            }
            break;
            case INSTALL_SUCCESS: {
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(R.string.obterel_open);
                downloadButton.setBackgroundResource(R.drawable.obterel_button_borderbg);
                downloadButton.setTextColor(AppContext.context.getResources().getColor(R.color.obterel_button_bordercolor));
                pauseLayout.setVisibility(View.GONE);
            }
            break;
            case IGNORE: {
                // INVISIBLE rather than GONE keeps the space the control occupies, so the
                // surrounding layout does not shift.
                downloadButton.setVisibility(View.INVISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
                pauseLayout.setVisibility(View.INVISIBLE);
            }
             default:
        }

    }

}

/*
 * Shows a download's transfer state either as a labelled button or, partway through a transfer, as
 * a progress bar with a percentage drawn by FileDownloadProgressTextView. setStateAndProgress
 * picks the mode and label from the TransferState, using label fields that setStateText can
 * replace. New labels take effect only on the next setStateAndProgress call.
 */
package com.tencent.belnonor.file.ui.transfercenter.downloader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.belnonor.file.R;

public class FileTransferBtn extends FrameLayout {

    private Button actionButton;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private FileDownloadProgressTextView progressText;
    /**
     * Last state and progress passed in; progress is on a 0 to 100 scale.
     */
    private TransferState state;
    private float progress;
    //等待
    private String unknownText = "等待中";
    //等待排队的情况
    private String waitingText = "等待中";
    //继续
    private String resumeText = "继续";
    //完成
    private String completedText = "已完成";
    //进行中
    private String inProgressText = "等待中";

    public FileTransferBtn(Context context) {
        super(context);
        initViews();
    }

    public FileTransferBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FileTransferBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this. It attaches the layout to this frame so the child views can be
     * found.
     */
    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_file_transfer_btn, this, true);
        actionButton = contentView.findViewById(R.id.btn_transfer_state);
        progressLayout = contentView.findViewById(R.id.rl_transfer_progress);
        progressBar = contentView.findViewById(R.id.pb_transfer_progress);
        progressText = contentView.findViewById(R.id.tv_transfer_progress);
    }

    public void setStateAndProgress(TransferState state, float progress) {
        this.state = state;
        this.progress = progress;
        Log.i("FileDownloadBtn", "setState: " + this.state);
        // state must not be null, because switching on a null enum throws NullPointerException.
        switch (this.state) {
            case UNKNOWN:
                actionButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                actionButton.setText(unknownText);
                break;
            case WAITING:
            case RESUMED_WAITING:
                actionButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                actionButton.setText(waitingText);
                break;
            // Failed, paused and canceled transfers all show the resume label.
            case FAILED:
            case PAUSED:
            case CANCELED:
                actionButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                actionButton.setText(resumeText);
                break;
            case COMPLETED:
                actionButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                actionButton.setText(completedText);
                break;
            case IN_PROGRESS:
                // Only progress strictly between 0 and 100 shows the bar; e.g. 42.7 gives white
                // ratio 0.427, text "42%" and bar 42. At 0 or 100 only the label changes, and the
                // visibility set by the previous call stays as it was.
                if (this.progress > 0 && this.progress < 100f) {
                    actionButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressText.setWhiteLength(this.progress / 100f);
                    progressText.setText(((int)this.progress)+"%");
                    progressBar.setProgress((int) this.progress);
                } else {
                    actionButton.setText(inProgressText);
                }
                break;
        }
    }

    public void setStateText(String unknownText, String waitingText, String resumeText, String completedText, String inProgressText){
        this.unknownText = unknownText;
        this.waitingText = waitingText;
        this.resumeText = resumeText;
        this.completedText = completedText;
        this.inProgressText = inProgressText;
    }

    /**
     * Needs at least five entries, in the order unknown, waiting, resume, completed, in progress.
     * A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setStateText(String[] arrays){
        unknownText = arrays[0];
        waitingText = arrays[1];
        resumeText = arrays[2];
        completedText = arrays[3];
        inProgressText = arrays[4];
    }
}

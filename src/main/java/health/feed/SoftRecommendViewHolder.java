/*
 * Extends the mission row holder with the views of an app download recommendation: name, icon,
 * description, download button, pause control, progress bar and text, and gold-score views.
 * Because it extends MissionViewHolder, one row exposes both the mission fields and these download
 * fields.
 */
package health.feed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.tallemex.ui.ObterelGoldColorChangeTextView;

public class SoftRecommendViewHolder extends MissionViewHolder {

    TextView appName;
    ImageView icon;
    View clickBlock;
    ProgressBar progressBar;
    ObterelGoldColorChangeTextView progressText;
    Button downloadButton;
    View downloadPause;
    TextView score2;
    View layout;
    View goldFinishIcon;
    TextView desc;
    TextView receiveNum;
    View goldScoreLayout;
    View headerText;
    View downloadBlock;

    public SoftRecommendViewHolder(View itemView) {
        // The super call first runs every mission-field lookup on the same view. Ids absent from
        // this layout leave those inherited fields null.
        super(itemView);

        appName = (TextView) itemView.findViewById(R.id.health_soft_recommend_line_app_name);
        icon = (ImageView) itemView.findViewById(R.id.health_soft_recommend_line_icon);
        clickBlock = itemView.findViewById(R.id.health_soft_recommend_line_click_block);
        progressBar = (ProgressBar) itemView.findViewById(R.id.health_soft_recommend_line_progressbar);
        // The cast assumes the layout declares this id as the custom gold color text view; any
        // other type throws ClassCastException when the holder is built.
        progressText = (ObterelGoldColorChangeTextView) itemView.findViewById(R.id.health_soft_recommend_line_progress_tv);
        downloadButton = (Button) itemView.findViewById(R.id.health_soft_recommend_line_app_normal_download);
        downloadPause = itemView.findViewById(R.id.health_soft_recommend_line_download_pr_pause);
        // score2 is a separate view from the inherited score field, which uses a different id.
        score2 = (TextView) itemView.findViewById(R.id.health_soft_recommend_score);
        layout = itemView.findViewById(R.id.health_soft_recommend_layout);
        goldFinishIcon = itemView.findViewById(R.id.health_gold_finish_icon);
        desc = (TextView) itemView.findViewById(R.id.health_soft_recommend_line_app_desc);
        receiveNum = (TextView) itemView.findViewById(R.id.health_soft_recommend_line_app_receivenum);
        goldScoreLayout = itemView.findViewById(R.id.health_gold_score_layout);
        headerText = itemView.findViewById(R.id.header_text);
        downloadBlock = itemView.findViewById(R.id.health_download_block);
    }

}

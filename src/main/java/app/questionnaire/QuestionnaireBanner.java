/*
 * Shows a questionnaire card inside a container only while no other child of the container is
 * visible, and re-checks this on every global layout pass of the container. The constructor loads
 * QuestionnaireInfo once and finds the title and icon views. bind must then be called to attach
 * both the click handler and the layout listener. A click reports a count and opens the
 * questionnaire's partF URL in the web view activity.
 */
package app.questionnaire;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.questionnaire.QuestionnaireInfo;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

public class QuestionnaireBanner{
    private QuestionnaireInfo questionnaire;
    private TextView titleView;
    private ImageView iconView;
    private View card;
    private ViewGroup container;
    public QuestionnaireBanner(ViewGroup container, View cardView){
        this.titleView = (TextView)cardView.findViewById(R.id.questionnaire_title);
        this.iconView = (ImageView)cardView.findViewById(R.id.questionnaire_icon);
        // The questionnaire is loaded once per banner. If it is null or not valid, the layout
        // listener returns early, so the card's visibility is never changed by it.
        this.questionnaire = QuestionnaireInfo.load();
        this.container = container;
        this.card = cardView;
    }

    public void bind() {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击上报
                SoftUseUploadController.reportCount(37979, false);
                //打开页面
                Bundle bundle = new Bundle();
                bundle.putString("url", questionnaire.partF);
                BelnoNorWebViewActivity.jumpToMe(card.getContext(), bundle);
            }
        });

        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FileLog.logInfo(QuestionnaireBanner.this.toString(), "onGlobalLayout");
                if(null == questionnaire || !questionnaire.isValid()){
                    return;
                }

                // 没有可见item时，显示banner
                boolean seeable = false;
                // The loop stops before the last child, so the last child is never examined, and
                // the card itself is skipped wherever it sits. With children [A gone, B visible,
                // card], B is found visible and the card is hidden.
                for(int index=0; index<container.getChildCount()-1; index++){
                    if(container.getChildAt(index).getVisibility() == View.VISIBLE
                            && container.getChildAt(index) != card){
                        seeable = true;
                        break;
                    }
                }

                if(seeable){
                    // The card is only set to GONE when it is not already GONE, so a layout pass
                    // that finds it already hidden leaves it as it is.
                    if(card.getVisibility() != View.GONE){
                        card.setVisibility(View.GONE);
                    }
                }else{
                    // The title, icon and exposure report are applied only when the card changes
                    // to visible. Repeated layout passes while it stays visible therefore neither
                    // reload the icon nor report again.
                    if(card.getVisibility() != View.VISIBLE){
                        titleView.setText(questionnaire.partD);
                        Glide.with(iconView)
                                .load(questionnaire.partE)
                                .into(iconView);
                        card.setVisibility(View.VISIBLE);
                        //曝光上报
                        SoftUseUploadController.reportCount(37978, false);
                    }
                }
            }
        });
    }
}

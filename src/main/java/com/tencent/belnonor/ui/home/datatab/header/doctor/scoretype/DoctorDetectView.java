/*
 * Shows a card with a title, a score widget and a loading animation, and passes score taps on to
 * an outside listener. All three constructors call initView, which inflates the layout once and
 * caches the child views. The setters then write through those cached references.
 */
package com.tencent.belnonor.ui.home.datatab.header.doctor.scoretype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.home.datatab.header.doctor.component.DoctorLoadingView;
import com.tencent.belnonor.ui.home.datatab.header.doctor.component.DoctorScoreView;

public class DoctorDetectView extends RelativeLayout {

    private Context context;

    private View rootView;

    // 标题
    private TextView titleView;

    // 评分
    private DoctorScoreView scoreView;

    // 加载动画
    private DoctorLoadingView loadingView;

    // 分数
    private int score;

    public DoctorDetectView(Context context) {
        super(context);
        initView(context);
    }

    public DoctorDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DoctorDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // 上下文
        this.context = context;

        try {

            // attachToRoot is true, so the returned view is this layout itself and the inflated
            // children are added directly to it.
            rootView = LayoutInflater.from(this.context).inflate(R.layout.doctordetect_layout, this, true);

            // Makes the card take touch events itself, even where no child handles them.
            rootView.setClickable(true);

            setBackgroundResource(R.drawable.data_fragment_doctor_bg);

            titleView = rootView.findViewById(R.id.data_management_problem_title);

            scoreView = rootView.findViewById(R.id.scoreview);
            // The outer listener is read at tap time, so one set later through setListener still
            // gets the tap. With none set, the tap is dropped.
            scoreView.setListener(new DoctorScoreView.OnScoreClickListener() {
                @Override
                public void onScoreClicked() {
                    if (listener != null) {
                        listener.onScoreClicked();
                    }
                }
            });

            // 初始化加载动画
            loadingView = rootView.findViewById(R.id.loading);
            // The loading animation starts visible, and nothing in this class hides it.
            loadingView.setVisibility(VISIBLE);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnViewClickListener(OnClickListener listener) {
        // Looks the item up by id on each call and replaces any click listener set on it before.
        rootView.findViewById(R.id.data_fragment_doctor_item).setOnClickListener(listener);
    }

    public void setDoctorItemText(int resId) {
        titleView.setText(resId);
    }

    public void setDoctorItemText(String text) {
        titleView.setText(text);
    }

    private ScoreClickListener listener;

    public void setListener(ScoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置评分
     */
    public void setScore(int score, int preScore) {
        // preScore goes only to the score widget. This view keeps just the new score.
        this.score = score;
        scoreView.setScore(score, preScore);
    }

    public interface ScoreClickListener {
        void onScoreClicked();
    }
}

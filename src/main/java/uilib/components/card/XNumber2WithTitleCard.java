/*
 * Builds a card with a header holding a title and an action above two number rows, from
 * x_number2_with_title_card in the constructor. The rows, the action text and the action view all
 * send clicks to onClick. onClick passes a code with this card to the CardClickListener: 1000 for
 * either header action view, 0 for row1 and 1 for row2. When no listener is held, clicks are
 * ignored.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

/**
 双数字Card, 带标题
 */
public class XNumber2WithTitleCard extends LinearLayout implements OnClickListener{

    private Context context;

    private View row1;
    private TextView numberText1;
    private TextView labelText1;

    private View row2;
    private TextView numberText2;
    private TextView labelText2;

    private TextView titleText;
    private TextView actionText;
    private View  actionView;

    private CardClickListener listener;

    public XNumber2WithTitleCard(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {

        RelativeLayout root = (RelativeLayout) ResourceHelper.inflate(R.layout.x_number2_with_title_card,null);

        // 113 dp goes through dip2px to give the root its minimum height; the MATCH_PARENT and
        // WRAP_CONTENT params in addView let it stretch across and grow taller.
        root.setMinimumHeight(DensityUtils.dip2px(context, 113f));
        //第一个数字
        row1 = root.findViewById(R.id.number_row1);
        numberText1 = (TextView) row1.findViewById(R.id.number_text);
        labelText1 = (TextView) row1.findViewById(R.id.label_text);
        row1.setOnClickListener(this);

        //第二个数字
        row2 = root.findViewById(R.id.number_row2);
        numberText2 = (TextView) row2.findViewById(R.id.number_text);
        labelText2 = (TextView) row2.findViewById(R.id.label_text);
        row2.setOnClickListener(this);

        View header = root.findViewById(R.id.header);
        titleText = (TextView) header.findViewById(R.id.title_text);
        //标题栏
        actionText = (TextView) header.findViewById(R.id.action_text);
        actionText.setOnClickListener(this);
        // findViewById on a view matches its own id before its children, so this listener goes on
        // actionView itself, the view onClick checks.
        actionView = header.findViewById(R.id.action_view);
        actionView.findViewById(R.id.action_view).setOnClickListener(this);

        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if(v == actionView || v == actionText){
            // 标题栏点击
            listener.onCardClick(1000, this);
        }
        else if (v == row1) {
            listener.onCardClick(0, this);
        }
        else if(v == row2){
            listener.onCardClick(1, this);
        }
    }
}

/*
 * Builds a card with a header holding a title and an action, two number rows and a QButton from
 * x_number2_with_title_button_card in the constructor. Both rows, the action text, the action view
 * and the button all route clicks to onClick. onClick matches the clicked view by identity and
 * passes a code with this card to the CardClickListener. With no listener held, the click is
 * dropped.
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

import uilib.components.QButton;
import uilib.xComponents.xDialog.DensityUtils;

/**
 * 双数字Card, 带标题、按钮
 */
public class XNumber2WithTitleButtonCard extends LinearLayout implements OnClickListener{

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

    private QButton button;
    private CardClickListener listener;

    public XNumber2WithTitleButtonCard(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {

        RelativeLayout root = (RelativeLayout) ResourceHelper.inflate(R.layout.x_number2_with_title_button_card,null);

        root.setMinimumHeight(DensityUtils.dip2px(context, 186f));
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

        // The title and action views are looked up inside the header, so their ids only need to be
        // unique within it.
        View header = root.findViewById(R.id.header);
        titleText = (TextView) header.findViewById(R.id.title_text);
        //标题栏
        actionText = (TextView) header.findViewById(R.id.action_text);
        actionText.setOnClickListener(this);
        actionView = header.findViewById(R.id.action_view);
        // findViewById on a view matches its own id before its children, so this registers
        // actionView itself, the same object onClick compares against.
        actionView.findViewById(R.id.action_view).setOnClickListener(this);

        //按钮
        button = (QButton) root.findViewById(R.id.button);
        button.setOnClickListener(this);


        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The button sends 1006; the action text and the action view share 1000, so the listener
        // cannot tell those two apart; the rows send 0 and 1.
        if(v == button){
            // 按钮点击
            listener.onCardClick(1006, this);
        }
        else if(v == actionView || v == actionText){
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

/*
 * Builds a card with two number rows and a QButton from x_number2_with_button_card, inflated once
 * in the constructor. The rows and the button all send clicks to this card's onClick, which turns
 * the clicked view into a code. It hands that code, with the card, to the listener set through
 * setCardClickListener. Until that setter is called, clicks are ignored.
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
 双数字Card, 带按钮
 */
public class XNumber2WithButtonCard extends LinearLayout implements OnClickListener{

    private Context context;

    private View row1;
    private TextView numberText1;
    private TextView labelText1;

    private View row2;
    private TextView numberText2;
    private TextView labelText2;

    private QButton button;

    private CardClickListener listener;

    public XNumber2WithButtonCard(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {

        RelativeLayout root = (RelativeLayout) ResourceHelper.inflate(R.layout.x_number2_with_button_card,null);

        // 166 dp goes through dip2px to become the root's minimum height; the WRAP_CONTENT params
        // given in addView still let the root grow past it.
        root.setMinimumHeight(DensityUtils.dip2px(context, 166f));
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

        //按钮
        button = (QButton) root.findViewById(R.id.button);
        button.setOnClickListener(this);

        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCardClickListener(CardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Views are matched by identity against the stored fields: the button sends 1006, row1
        // sends 0 and row2 sends 1, and any other view sends nothing.
        if(v == button){
            // 按钮点击
            listener.onCardClick(1006, this);
        }
        else if (v == row1) {
            listener.onCardClick(0, this);
        }
        else if(v == row2){
            listener.onCardClick(1, this);
        }
    }
}

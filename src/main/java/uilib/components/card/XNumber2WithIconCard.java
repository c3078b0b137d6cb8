/*
 * Builds a card with two number rows and a DoraemonAnimationView, inflating
 * x_number2_with_icon_card, whose root is a LinearLayout, in the constructor. Only the two rows
 * get click handling: onClick reports row1 as 0 and row2 as 1 to the CardClickListener, together
 * with this card, and does nothing when no listener is held. The icon view is looked up and stored
 * but gets no click listener, so a tap on it produces no callback.
 */
package uilib.components.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

import uilib.doraemon.DoraemonAnimationView;
import uilib.xComponents.xDialog.DensityUtils;

/**
 双数字Card, 带doraemon
 */
public class XNumber2WithIconCard extends LinearLayout implements OnClickListener{

    private Context context;

    private View row1;
    private TextView numberText1;
    private TextView labelText1;

    private View row2;
    private TextView numberText2;
    private TextView labelText2;

    private DoraemonAnimationView iconView;


    private CardClickListener listener;

    public XNumber2WithIconCard(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {

        // The root is cast to LinearLayout, so a layout file with another root type fails here
        // with ClassCastException before any child is looked up.
        LinearLayout root = (LinearLayout) ResourceHelper.inflate(R.layout.x_number2_with_icon_card,null);

        root.setMinimumHeight(DensityUtils.dip2px(context, 100f));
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

        //doraemon
        iconView = (DoraemonAnimationView)root.findViewById(R.id.icon_view);

        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v == row1) {
            listener.onCardClick(0, this);
        }
        else if(v == row2){
            listener.onCardClick(1, this);
        }
    }


}

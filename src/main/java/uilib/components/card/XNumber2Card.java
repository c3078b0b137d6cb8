/*
 * Builds a card with two number rows, each a number text and a label, by inflating x_number2_card
 * and adding it as this layout's child. The constructor builds the layout at once, so the row
 * fields are set before any click can arrive. A click on a row reaches onClick, which maps it to
 * index 0 or 1 and passes that index with this card to the CardClickListener; with no listener
 * held, the click is dropped.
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
 * 双数字Card
 */
public class XNumber2Card extends LinearLayout implements OnClickListener{

    private Context context;

    private View row1;
    private TextView numberText1;
    private TextView labelText1;

    private View row2;
    private TextView numberText2;
    private TextView labelText2;

    private CardClickListener listener;

    public XNumber2Card(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {

        RelativeLayout root = (RelativeLayout) ResourceHelper.inflate(R.layout.x_number2_card,null);

        root.setMinimumHeight(DensityUtils.dip2px(context, 100f));
        //第一个数字
        row1 = root.findViewById(R.id.number_row1);
        // Both rows use the same child ids, so each lookup is scoped to its own row; a lookup on
        // root would return only the first match.
        numberText1 = (TextView) row1.findViewById(R.id.number_text);
        labelText1 = (TextView) row1.findViewById(R.id.label_text);
        row1.setOnClickListener(this);

        //第二个数字
        row2 = root.findViewById(R.id.number_row2);
        numberText2 = (TextView) row2.findViewById(R.id.number_text);
        labelText2 = (TextView) row2.findViewById(R.id.label_text);
        row2.setOnClickListener(this);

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

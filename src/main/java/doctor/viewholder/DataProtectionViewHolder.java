/*
 * Holds the data-protection card's title, button and done text, and assigns both flip faces so
 * this card can use removeItem's flip-and-slide animation.
 */
package doctor.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class DataProtectionViewHolder extends BaseFlipViewHolder {
    public TextView titleText;
    public TextView actionButton;
    public TextView doneText;

    public DataProtectionViewHolder(View itemView) {
        super(itemView);

        actionButton =  itemView.findViewById(R.id.type_function_data_protection_button);
        doneText = itemView.findViewById(R.id.done_tv);
        titleText = itemView.findViewById(R.id.type_function_data_protection_title);

        // Both faces must be found for frontFlip to run.
        frontView = itemView.findViewById(R.id.flip_front);
        backView = itemView.findViewById(R.id.flip_back);
    }
}

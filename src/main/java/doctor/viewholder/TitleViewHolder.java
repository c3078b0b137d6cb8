/*
 * Holder with no views of its own; without flip faces, removeItem has no effect.
 */
package doctor.viewholder;

import android.view.View;

public class TitleViewHolder extends BaseFlipViewHolder {

    public TitleViewHolder(View itemView) {
        super(itemView);
    }
}

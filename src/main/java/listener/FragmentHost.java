package listener;

import android.view.View;

/** A tap on a row of a photo grid (view is the tapped view: the row or its check box). */
public interface FragmentHost {
    void onItemClick(View view, int position);
}

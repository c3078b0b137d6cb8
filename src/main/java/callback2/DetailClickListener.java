package callback2;

import android.view.View;

/**
 * Click on one detail row of a contact list: the group and the row within it.
 */
public interface DetailClickListener {
    void onClick(int groupPosition, int childPosition, View view);
}

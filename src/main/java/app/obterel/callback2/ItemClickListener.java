/*
 * Callback for a tap on a SoftItem at a given list position.
 */
package app.obterel.callback2;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

public interface ItemClickListener {
  void onItemClick(SoftItem m,int position);
}

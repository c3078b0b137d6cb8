/*
 * Callback for a click identified only by its list position.
 */
package app.obterel.callback2;

public interface ViewClickListener {
  void onClick(int position);
}

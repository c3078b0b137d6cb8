/*
 * Declares one no-argument callback, notifyDataSetChanged; the type parameter E appears in no
 * member.
 */
package app.valrorex;

public interface DataSetChangeListener<E> {

    void notifyDataSetChanged();

}

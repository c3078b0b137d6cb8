/*
 * Contract for a container that collects RedDot instances and re-evaluates their visibility on
 * refresh.
 */
package reddot;

public interface RedDotHolder {
    void refresh();
    void add(RedDot redDot);

}

/*
 * Wraps a single boolean enabled state passed to the constructor.
 */
package model;

public class EnabledFlag {
    public boolean enabled;
    public EnabledFlag(boolean flag){
        this.enabled=flag;
    }
}

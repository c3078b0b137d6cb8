/*
 * Wraps one boolean checked state; the constructor value replaces the false default.
 */
package model;

public class CheckedFlag {

    public boolean checked = false;
    public CheckedFlag(boolean b){
        this.checked =b;
    }
}

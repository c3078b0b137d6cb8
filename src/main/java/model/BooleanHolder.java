/*
 * Wraps a single mutable boolean flag that is set through the constructor.
 */
package model;

public class BooleanHolder {
    public boolean flag;

    public BooleanHolder(boolean flag){
        this.flag=flag;
    }
}

/*
 * Wraps one int count in a public mutable field.
 */
package model;

public class IntHolder {
    public int count;

    public IntHolder(int count){
        this.count=count;
    }
}

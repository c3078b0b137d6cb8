/*
 * Wraps one int value in a public field set by the constructor.
 */
package model;

public class ValueHolder {
    public int value;

    public ValueHolder(int value){
        this.value=value;
    }
}

/*
 * Mutable wrapper holding one int, with the same shape as IntHolderA.
 */
package app.model.holder;

public class IntHolderB {
    public int value;

    public IntHolderB(int value) {
        this.value = value;
    }
}

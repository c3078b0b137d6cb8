/*
 * Mutable wrapper that holds a single int in a public field.
 */
package app.model.holder;

public class IntHolderA {
    public int value;

    public IntHolderA(int value) {
        this.value = value;
    }
}

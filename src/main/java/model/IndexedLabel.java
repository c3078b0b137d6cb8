/*
 * Pairs an int index with a string label, both set by the constructor.
 */
package model;

public class IndexedLabel {
    public int index;
    public String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }

}

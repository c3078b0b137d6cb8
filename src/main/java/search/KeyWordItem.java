/*
 * A display item for a keyword or category label with a selection flag; FileFilterManager stores a
 * type code in count rather than a tally.
 */
package search;

/**
 * 关键词实体类
 */
public class KeyWordItem {

    private String keyWord = "";//关键词
    private boolean selected;
    private byte type;
    /**
     * Set only by getFileTypeItems to the file-type code; the other creators here leave it 0.
     */
    private int count;

    public KeyWordItem(String name) {
        keyWord = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //获取关键词..
    public String getKeyWord() {
        return keyWord;
    }
}

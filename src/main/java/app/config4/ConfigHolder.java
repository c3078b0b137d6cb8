package app.config4;

/**
 * Configuration holder with two int fields and a BaseConfig reference.
 */
public class ConfigHolder
{
    /**
     * The three fields are independent of each other, and config stays null until setConfig runs.
     */
    private int count;
    private int size;
    private BaseConfig config;

    public void setCount(int count) { this.count = count; }
    public int getCount() { return count; }
    public void setSize(int size) { this.size = size; }
    public int getSize() { return size; }
    public void setConfig(BaseConfig config) { this.config = config; }
    public BaseConfig getConfig() { return config; }
}

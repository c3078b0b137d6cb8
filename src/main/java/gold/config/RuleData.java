package gold.config;

/**
 * One built-in task rule of the app's gold configuration (AppConfig.getItems), used in place of
 * the cloud rules while those cannot be had: the task type and category, its tier, how many times
 * it counts and its weight.
 */
public class RuleData {

    public int tier;
    public int maxCount;
    public int weight;
    public int taskType;
    public int category;
}

package app.monitor;

/**
 * 用于描述要监控实体类的信息，包括标签（tag）、类名、要监控的类
 */
public class MonitorEntry {
	/**
	 * 该要监控实体类的标识（key）
	 */
	public String key;
	/**
	 * 实体类名
	 */
	public String className;
	/**
	 * 该实体对应的tag（标签）。
	 */
	public String value;
}

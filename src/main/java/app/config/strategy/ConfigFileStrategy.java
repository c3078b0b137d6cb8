package app.config.strategy;

/**
 * 配置文件逻辑策略
 */
public interface ConfigFileStrategy {

	// 执行拿到的配置文件
	void execute();

	// 获取配置文件
	Object getConfigData();
}

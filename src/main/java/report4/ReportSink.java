package report4;

/**
 * 接水池接口。
 *
 */
public interface ReportSink {
	/**
	 * 
	 * @param moduleName
	 *            模块名称
	 * @param errCode
	 *            错误码
	 * @param reservedField
	 *            暂时扩充字段，没有可以为空串
	 */
	void report(String moduleName, int errCode, String reservedField);
}

/*
 * Singleton that supplies a fixed session timeout.
 */
package dralerex;

/**
 * @brief 上报配置
 */
public class ReportConfig {
    private static class Holder {
        private static ReportConfig instance = new ReportConfig();
    }

    public static ReportConfig getInstance() {
        return Holder.instance;
    }

    /**
     * 获取会话超时
     *
     * @return 返回时间
     */
    public long getSessionTimeout() {
        // 120 * 1000L is 120000 milliseconds, two minutes; the L suffix makes the product a long.
        return 120 * 1000L;
    }
}

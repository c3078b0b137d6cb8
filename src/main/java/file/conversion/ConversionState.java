package file.conversion;

/**
 * 文件转换状态管理工具类
 */
public class ConversionState {
    /**
     * 为true时，下次打开介绍页改为交给Caller处理，处理后重置为false
     */
    public static boolean callerReady = false;
}

/*
 * Provides one shared instance, created on first request, using double-checked locking.
 */
package app.newscard.model;

public class LazySingleton {
    /**
     * volatile makes a thread that skips the lock see a fully constructed object.
     */
    private static volatile LazySingleton instance = null;
    public static final String TAG = "c";

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private LazySingleton() {
    }

    public static LazySingleton getInstance() {
        // 双重检查，避免全局锁
        if (instance == null) {
            synchronized (LazySingleton.class) {
                if (instance == null) {
                    // 这里在多线程中虽然判断 instance==null
                    // 但依然有可能instance已经被实例化了，
                    // 同步块进来了也不会重复执行构造函数
                    instance = new LazySingleton();
                }
            }
        }
        return instance;
    }
}

package thread;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import source.SourceType;

/**
 * One background thread per photo source, so the loads of one source run in order.
 */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();

    private final Map<SourceType, ExecutorService> executors = new EnumMap<>(SourceType.class);

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public synchronized ExecutorService getExecutor(SourceType type) {
        ExecutorService executor = executors.get(type);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            executors.put(type, executor);
        }
        return executor;
    }
}

package initobserver;

/**
 * The start-up observer of the main process; AppInitializer registers the one instance with
 * handlerreg.HandlerRegistry.
 */
public final class InitObserver {

    private static volatile InitObserver instance;

    private InitObserver() {
    }

    public static InitObserver getInstance() {
        if (instance == null) {
            synchronized (InitObserver.class) {
                if (instance == null) {
                    instance = new InitObserver();
                }
            }
        }
        return instance;
    }
}

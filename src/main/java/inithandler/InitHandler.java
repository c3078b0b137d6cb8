package inithandler;

/**
 * The start-up handler of the main process; AppInitializer registers the one instance with
 * handlerreg.HandlerRegistry.
 */
public final class InitHandler {

    private static volatile InitHandler instance;

    private InitHandler() {
    }

    public static InitHandler getInstance() {
        if (instance == null) {
            synchronized (InitHandler.class) {
                if (instance == null) {
                    instance = new InitHandler();
                }
            }
        }
        return instance;
    }
}

package adservice;

/**
 * The personalised ad recommendation switch of the account and privacy settings, looked up
 * through proxy.core.ServiceLocator (AppInitializer binds AutoDetectViewModelImpl).
 */
public interface AutoDetectViewModel {

    boolean isSwitchOn();

    void setSwitchOn(boolean on);
}

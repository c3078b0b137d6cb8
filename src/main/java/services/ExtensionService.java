package services;

/**
 * Extension point of the app's modules, registered through service.ServiceLocator
 * (app.bridge.NoopServiceStub); it declares no operations.
 */
public interface ExtensionService {
}

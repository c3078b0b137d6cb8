package db;

/**
 * Database service slot of the app's modules, registered through service.ServiceLocator
 * (app.bridge.DbServiceStub); it declares no operations.
 */
public interface DbService {
}

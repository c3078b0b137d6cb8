/*
 * Empty ExtensionService implementation, registered so the service can be looked up.
 */
package app.bridge;

import services.ExtensionService;

public class NoopServiceStub implements ExtensionService {
}

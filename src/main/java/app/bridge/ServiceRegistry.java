/*
 * Wires the app into the service locator. It sets the shared context, registers one implementation
 * per interface with ServiceLocator, and then initializes the StatsCallback service. Lookups of
 * these interfaces succeed only after registerServices has run.
 */
package app.bridge;

import android.app.Application;

import app.AppContext;
import bratetec.AppContextHolder;
import core.ServiceHub;
import datastore.CacheStore;
import datastore.KeyValueStore;
import db.DbService;
import filter.StatsCallback;
import imageapi.ImageLoader;
import service.ServiceLocator;
import permission.PermissionService;
import app.process.ProcessInfo2;
import services.DataRefreshEvent;
import services.EventLogger;
import services.ExtensionService;
import services.HttpClient;
import services.MessageService;
import shark.SharkService2;
import stats.StatReporter;

public class ServiceRegistry {
    public static void registerServices() {
        // The context is set before any registration.
        AppContextHolder.context = ProcessInfo2.getAppContext();
        ServiceLocator.register(DataRefreshEvent.class, new ThreadBridge());
        ServiceLocator.register(CacheStore.class, new DbManagerImpl());
        // The executor's existing singleton is registered, not a new instance.
        ServiceLocator.register(executor.BackgroundExecutor.class, executor.BackgroundExecutor.getInstance());
        ServiceLocator.register(com.tencent.ep.common.adapt.iservice.account.a_2.class, new AccountServiceImpl());
        ServiceLocator.register(HttpClient.class, new JsonRequestBridge());
        // Registered with a null request, so callers must start with load before any other method.
        ServiceLocator.register(ImageLoader.class, new ImageLoaderImpl(AppContext.context, null));
        ServiceLocator.register(SharkService2.class, new NetworkBridge());
        ServiceLocator.register(MessageService.class, new MessageBridge());
        ServiceLocator.register(PermissionService.class, new PermissionCheckImpl());
        ServiceLocator.register(ExtensionService.class, new NoopServiceStub());
        ServiceLocator.register(DbService.class, new DbServiceStub());
        ServiceLocator.register(EventLogger.class, new StatReportBridge());
        ServiceLocator.register(StatReporter.class, new FeatureStatBridge());
        ServiceLocator.register(KeyValueStore.class, new ConfigStorage());
        // Runs last, after all registrations. The cast requires AppContext.context to be an
        // Application.
        ServiceHub.getService(StatsCallback.class).init((Application) AppContext.context);
    }
}

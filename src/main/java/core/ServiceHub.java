/*
 * Static entry point for the services. init stores the Application and options, then runs seven
 * registrars that bind service types to implementations in the ServiceLocator singleton, and
 * getService later resolves types through that same locator. init must run before getContext,
 * getApplication or any getService call that relies on those bindings.
 */
package core;

import android.app.Application;
import android.content.Context;

import proxy.core.ServiceLocator;
import registry.ConfigServiceRegistrar;
import registry.DralerexServiceRegistrar;
import registry.IntentServiceRegistrar;
import registry.ReportServiceRegistrar;
import registry.SchedulerServiceRegistrar;
import registry.SharkServiceRegistrar;
import registry.StorageServiceRegistrar;

public class ServiceHub {

    private static Application application;
    private static ReportOptions options;
    public static Application getApplication() {
        return application;
    }

    public static <T> T getService(Class<T> klass) {
        return ServiceLocator.getInstance().get(klass);
    }

    public static void init(Application app, ReportOptions opts) {
        application = app;
        options = opts;

        DralerexServiceRegistrar.register();
        StorageServiceRegistrar.register();
        SchedulerServiceRegistrar.register();
        ConfigServiceRegistrar.register();
        IntentServiceRegistrar.register();
        SharkServiceRegistrar.register();
        ReportServiceRegistrar.register();

    }


    public static void registerService(Class interfaceClass,Class implClass){
        ServiceLocator.getInstance().bind(interfaceClass, implClass);
    }

    /**
     * Throws NullPointerException if init has not stored an Application yet.
     */
    public static Context getContext() {
        return application.getApplicationContext();
    }
}

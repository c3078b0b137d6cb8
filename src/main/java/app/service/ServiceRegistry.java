/*
 * Lazily created singleton that maps each service interface to an implementation class. getService
 * takes an interface and returns a new instance built through the implementation's no-argument
 * constructor, so nothing is cached between calls. The mapping is fixed at construction. An
 * unregistered interface or a failed instantiation raises RuntimeException.
 */
package app.service;

import androidx.annotation.NonNull;

import app.activity.ActivityCallback;
import app.callback2.BooleanCallback;
import app.welrator.ContactFetcher;
import app.intent.IntentCallback;
import app.launch.ActivityLauncher;
import app.launch.webview.WebViewLauncher;
import app.plugin.PluginLifecycle;
import app.result.ResultCallback;
import app.share2.ShareSpaceConfigProvider;
import app.splash.adapter.SplashAdAdapter;
import app.task2.TaskRunner;
import app.view2.BannerView2;
import com.tencent.belnonor.flutter.FlutterConfigServiceImpl;
import com.tencent.belnonor.ui.LogoutCallback;
import contact.entry.OfficeContactEntry;
import file.jump.FileHomeJumper;
import serviceimpl.ActivityCallbackImpl;
import serviceimpl.IntentCallbackImpl;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built registry to
	 * other threads.
	 */
	private volatile static ServiceRegistry instance;

	private Map<Class, Class> serviceMap;

	private ServiceRegistry() {
		serviceMap = new HashMap<>();
		serviceMap.put(ActivityLauncher.class, WebViewLauncher.class);
		serviceMap.put(ShareSpaceConfigProvider.class,FlutterConfigServiceImpl.class);
		serviceMap.put(TaskRunner.class, OfficeContactEntry.class);
		serviceMap.put(BooleanCallback.class, LogoutCallback.class);
		serviceMap.put(ActivityCallback.class, ActivityCallbackImpl.class);
		serviceMap.put(IntentCallback.class, IntentCallbackImpl.class);

		serviceMap.put(PluginLifecycle.class, FileHomeJumper.class);
		serviceMap.put(BannerView2.class, SplashAdAdapter.class);
		serviceMap.put(ResultCallback.class,ContactFetcher.class);
	}

	public static ServiceRegistry getInstance() {
		if (instance == null) {
			synchronized (ServiceRegistry.class) {
				if (instance == null)
					instance = new ServiceRegistry();
			}
		}
		return instance;
	}

	/**
	 * For example, getService(IntentCallback.class) returns a fresh IntentCallbackImpl each time,
	 * so two calls give two distinct objects with separate state.
	 */
	public synchronized <T> T getService(@NonNull Class<T> serviceClass) {
		if (!serviceMap.containsKey(serviceClass))
			throw new RuntimeException("service " + serviceClass.getName()
					+ " is not registered");

		try {
			// newInstance needs an accessible no-argument constructor on the implementation class.
			// Any exception it throws is rethrown as RuntimeException.
			return (T) serviceMap.get(serviceClass).newInstance();
		} catch (Exception e) {
			throw new RuntimeException("service " + serviceClass.getName()
					+ " newInstance fail");
		}
	}

}

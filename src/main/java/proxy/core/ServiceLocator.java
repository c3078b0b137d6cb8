/*
 * Registry that maps interfaces to implementation classes and hands out dynamic proxies over one
 * shared implementation instance. bind records the link under a key made of the class name and a
 * class-loader string. get returns the cached proxy or calls create, which builds the instance
 * through its public no-argument constructor, wraps it and stores it. One static read-write lock
 * guards both maps and each Binding's proxy map.
 */
package proxy.core;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ServiceLocator {
	/**
	 * Interface mapped to its key; interfaces bound to the same class share one key and therefore
	 * one Binding.
	 */
	private HashMap<Class, String> classNames = new HashMap<Class, String> ();
	/**
	 * Key mapped to Binding; a later bind to the same class replaces the stored Binding.
	 */
	private HashMap<String, Binding> instances = new HashMap<String, Binding> ();
	
	private static ReentrantReadWriteLock LOCK = new ReentrantReadWriteLock();
	
	public static ServiceLocator getInstance() {
		return  InstanceHolder.INSTANCE;
	}
	
	/**
	 * Reads the binding under the read lock, then builds outside any lock. It makes a new instance
	 * if none exists, or a proxy over the existing one. Under the write lock it reads the binding
	 * again to reconcile a concurrent create.
	 */
	private <T> T create(Class<T> p) {
		String className = null;
		Object obj = null;
		Binding binding = null;
		Class cls = null;

		Object instance = null;
		LOCK.readLock().lock();
		className = classNames.get(p);
		if (!TextUtils.isEmpty(className))
			binding = instances.get(className);
		LOCK.readLock().unlock();
		
		// Builds only when this interface has no cached proxy yet.
		if (isNull(binding) || isNull(binding.instances.get(p))) {
			if (isNull(binding) || isNull(binding.instance)) {
				try  {
					if (!isNull(binding))
						cls = binding.type;
					try {
						// If construction fails, instance becomes null, createProxy returns null
						// and nothing is stored.
						instance = cls.getConstructor().newInstance();
					} catch (Throwable e) {
						e.printStackTrace();
						instance = null;
					}
					obj = createProxy(p, instance);
				} catch (Throwable e) {
					e.printStackTrace();
					obj = null;
				}
			} else {
				// 已存在实现实例，直接为其创建代理
				obj = createProxy(p, binding.instance);
			}
		}
		if (!isNull(obj)) {
			LOCK.writeLock().lock();
			binding = null;
			className = classNames.get(p);
			if (!TextUtils.isEmpty(className))
				binding = instances.get(className);
			// The binding is gone since the first read, so a new one is keyed by the
			// implementation name plus the interface's class-loader string.
			if (isNull(binding)) {
				binding = new Binding();
				binding.instance = instance;
				binding.type = cls;
				binding.instances.put(p, obj);
				className = TextUtils.concat(cls.getName(), 
						(p.getClassLoader() != null ? p.getClassLoader().toString() : "")).toString();
				classNames.put(p, className);
				instances.put(className, binding);
			} else {
				// If another thread stored a different instance first, this thread's instance is
				// dropped and the proxy is rebuilt over the stored one, so all proxies share one
				// target.
				if (isNull(binding.instance)) {
					binding.instance = instance;
				} else if (binding.instance != instance) {
					obj = createProxy(p, binding.instance);
				}
				binding.type = cls;
				binding.instances.put(p, obj);
			}
			LOCK.writeLock().unlock();
		}
		
		return (T) obj;
	}
	
	/**
	 * Returns null for null or non-interface types, because Proxy can only implement interfaces.
	 * It also returns null for unbound interfaces. Otherwise it returns the cached proxy or one
	 * built by create.
	 */
	public <T> T get(Class<T> p) {
		// 当类型为空或者非接口类，认为是未绑定
		if (isNull(p) || !p.isInterface()) {
			return null;
		}

		String className = null;
		Binding binding = null;
		
		// 根据类型获取类的实现信息
		try {
			LOCK.readLock().lock();
			className = classNames.get(p);
			if (!TextUtils.isEmpty(className))
				binding = instances.get(className);
			LOCK.readLock().unlock();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Object obj = null;
		// 当存在绑定信息，且存在缓存实例，则立刻返回
		if (!isNull(binding)) {
			LOCK.readLock().lock();
			obj = binding.instances.get(p);
			LOCK.readLock().unlock();
			if (!isNull(obj)) {
				return (T) obj;
			}
		}
		
		// 当没有绑定信息，则立刻返回空
		if (isNull(binding)) {
			return null;
		}
		
		// 创建给定类型的实例
		return create(p);
	}

	/**
	 * Null arguments are ignored. A new bind replaces the Binding and its cached instance and
	 * proxies, so the next get builds fresh ones.
	 */
	public void bind(Class p, Class q) {
		if (!isNull(p) && !isNull(q)) {
			Binding b = new Binding(q);
			LOCK.writeLock().lock();
			String className = TextUtils.concat(q.getName(), 
						(q.getClassLoader() != null ? q.getClassLoader().toString() : "")).toString();
			classNames.put(p, className);
			instances.put(className, b);
			LOCK.writeLock().unlock();
		}
	}
	
	// 动态接口代理内部管理类
	static class ProxyHandler implements InvocationHandler {
		// 真正的实现类
		private Object target;
		// 基于实体类创建代理
		public ProxyHandler(Object obj) {
			target = obj;
		}
		@Override
		public Object invoke(Object proxy, Method method, Object[] params) throws Throwable {
			// Forwards each call by reflection, including equals, hashCode and toString; an
			// exception from the target arrives wrapped in InvocationTargetException.
			return method.invoke(target, params);
		}			
	}
	
	// 创建代理
	private <T> T createProxy(Class<T> p, Object obj) {
		if (p != null && obj != null) {
			// 获取用于创建代理的处理回调
			ProxyHandler handler = new ProxyHandler(obj);
			// Defined in the interface's own class loader, so the proxy class can resolve p.
			return (T)Proxy.newProxyInstance( p.getClassLoader(), new Class [] { p }, handler);
		}
		return null;
	}
	
	private  static boolean isNull(Object i) {
		return i == null;
	}
	
	// 实例生成器单例
	private static class InstanceHolder {
		/**
		 * Created once when InstanceHolder is first initialized, on the first getInstance call.
		 */
		private static final ServiceLocator INSTANCE = new ServiceLocator();
	}
}

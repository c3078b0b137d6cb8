/*
 * Registry and lifecycle controller for services described by WsServiceConfig. Two maps are
 * shared: objects maps a name to a registered service object, and services maps a symbolic name to
 * its ServiceHolder. getService looks in objects first, then tries to start an existing holder,
 * and only then creates a holder from config and starts it. Each attempt re-reads objects, so an
 * object shows up only if starting registered it. Only getInstance synchronizes; the maps are used
 * without locks.
 */
package service.manager;

import com.tencent.wscl.wsframework.access.BundleContext;
import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.IWsService;
import com.tencent.wscl.wsframework.access.WsServiceConfig;
import com.tencent.wscl.wsframework.access.WsServiceException;
import com.tencent.wscl.wsframework.access.WsServiceInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 服务状态: 1 已卸载, 2 已安装, 4 可启动, 8 启动中, 16 停止中, 32 运行中
 */
public class ServiceManager {
    /**
     * Service objects by name, filled through register. shouldRemove also deletes entries here.
     */
    private HashMap<String, Object> objects;
    /**
     * Holders by symbolic name, created lazily by loadService. cleanupServices removes them once
     * they are uninstalled and unreferenced.
     */
    private HashMap<String, ServiceHolder> services;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built manager.
     */
    private volatile static ServiceManager instance;

    public ServiceManager() {
        this.objects = new HashMap<String, Object>();
        this.services = new HashMap<String, ServiceHolder>();
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two managers.
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }
    
    public void unregister(String serviceName) throws WsServiceException {
        if (serviceName == null) {
            throw new WsServiceException("wrong args");
        }
        this.objects.remove(serviceName);
    }
    
    public void register(String serviceName, Object service) throws WsServiceException {
        // Registering under an existing name replaces the previous object.
        if (serviceName == null || service == null) {
            throw new WsServiceException("wrong args");
        }
        this.objects.put(serviceName, service);
    }
    
    /**
     * 根据name获取服务的实例
     * @param name
     * @return
     */
    public final Object getService(String name) {
        // resolveObject may already start an existing holder. Config is consulted only when that
        // still leaves no object.
        Object obj = resolveObject(name);
        if (obj == null) {
            // Null when config has no such name, and then getService returns null.
            IWsService bu = loadService(name);
            if (bu != null) {
                try {
                    // start() routes through ServiceHolder back to startService. A failed start is
                    // printed, and obj stays null.
                    bu.start();
                    obj = resolveObject(name);
                } catch (WsServiceException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }
    
    private IWsService createServiceHolder(WsServiceInfo bi) {
            // Reusing an existing holder keeps one holder per symbolic name across repeated loads.
            IWsService bu = this.getHolder(bi.getSymbolicName());
            if (bu == null) {
                // New holders start as installed (2).
                bu = new ServiceHolder(this, bi);
                
                ((ServiceHolder)bu).setState(2);
                this.services.put(bi.getSymbolicName(), (ServiceHolder)bu);
            }
            
            // When an activator class is named, a holder below 8 (for example 1 or 2) becomes
            // startable (4). Holders that are starting (8), stopping (16) or running (32) keep
            // their state. Without an activator the state stays 2, so startService throws.
            if (hasActivator(bi) && ((ServiceHolder)bu).getState() < 8) {
                ((ServiceHolder)bu).setState(4);
            }
            return bu;
    }
    
    private Object resolveObject(String name) {
        Object obj = this.getObject(name);
        if (obj == null) {
            // The holder may be null, in which case startService returns false without throwing.
            // Otherwise a failed start throws, and this method prints it and carries on.
            ServiceHolder bu = this.getHolder(name);
            try {
                startService(bu);
            } catch (WsServiceException e) {
                e.printStackTrace();
            }
            obj = this.getObject(name);
        }
        return obj;
    }
    
    private boolean hasActivator(WsServiceInfo bi) {
        return (bi != null && bi.getActivator() != null);
    }
    
    private Object getObject(String symbolicName) {
        return this.objects.get(symbolicName);
    }
    
    private ServiceHolder getHolder(String symbolicName) {
        return this.services.get(symbolicName);
    }
    
    private IWsService loadService(String symbolicName) {
        // Service info comes from static configuration keyed by symbolic name.
        WsServiceInfo bi = WsServiceConfig.getServiceInfo(symbolicName);
        if (bi == null) {
            return null;
        } else {
            return this.createServiceHolder(bi);
        }
    }
    
    void uninstallService(ServiceHolder sh) {
            try {
                // stopService leaves a holder that is not running untouched. A failed stop is
                // printed, and the holder is still marked uninstalled (1).
                stopService(sh);
            } catch (WsServiceException e) {
                e.printStackTrace();
            }
        sh.setState(1);
        // Cleanup drops this holder now only if no running service still references it.
        this.cleanupServices();
    }
    
    private boolean stopActivator(ServiceHolder sh) {
        boolean result = false;
        IWsActivator ba = sh.getActivator();
        if (ba != null) {
                try {
                    // The context is cleared and the references released only after stop succeeds.
                    // Any exception leaves the counts as they were and makes this method return
                    // false.
                    ba.stop(sh.getContext());
                    sh.setContext(null);
                    
                    WsServiceInfo bi = sh.getServiceInfo();
                    String[] references = bi.getReferences();
                    if (references != null) {
                        for (String ref : references) {
                            ServiceHolder rshh = (ServiceHolder)this.lookupHolder(ref);
                            if (rshh != null) {
                                rshh.release();
                            }
                        }
                    }
                    result = true;
                } catch (Exception e) {
                }
        }
        return result;
    }
    
    void stopService(ServiceHolder sh) throws WsServiceException {
        // Only a running (32) holder is stopped, and other states return quietly. It passes
        // through stopping (16) and ends startable (4) on success. On failure it goes back to
        // running (32) and throws.
        if (sh.getState() == 32) {
            sh.setState(16);
            boolean result = stopActivator(sh);
            if (result) {
                sh.setState(4);
                // With state 4 and a zero count, this cleanup removes the holder's object, because
                // 4 & 5 is non-zero.
                this.cleanupServices();
            } else {
                sh.setState(32);
                throw new WsServiceException("stopService" + " [" + sh.getServiceInfo().getSymbolicName() + "]" + " failed");
            }
        }
    }
    
    /**
     * Starts a startable (4) holder: the state is 8 while its references and activator start, then
     * 32 on success or 4 on failure. A running holder returns true at once, and a null holder
     * returns false. Any other state, or a failed start, throws.
     */
    public boolean startService(ServiceHolder shh) throws WsServiceException {
        boolean result = false;
        if (shh == null) {
            return false;
        }
        
        WsServiceInfo bi = shh.getServiceInfo();
        String symbolicName = bi.getSymbolicName();
        if (shh.getState() == 32) {
            result = true;
        } else {
            if (shh.getState() == 4) {
                shh.setState(8);
                String[] refs = bi.getReferences();
                // References start first, so the activator runs only after every listed dependency
                // is running and acquired.
                boolean startres = this.startReferences(refs);
                if (startres && !this.startActivator(shh)) {
                    // The activator failed after all references were acquired, so every reference
                    // count is released again.
                    this.releaseReferences(refs, refs == null ? 0 : refs.length);
                    startres = false;
                }
                if (startres) {
                    shh.setState(32);
                    result = true;
                } else {
                    shh.setState(4);
                }
            }
        }
        
        if(!result) {
            throw new WsServiceException("startService" + " [" + symbolicName + "]" + " failed");
        }
        
        return result;
    }
    
    private boolean startReferences(String[] refServices) throws WsServiceException {
        if (refServices != null) {
            for (int i = 0; i < refServices.length; i++) {
                String symbolicName = refServices[i];
                if (symbolicName != null) {
                    ServiceHolder serviceHolder = this.services.get(symbolicName);
                    // A reference needs an existing holder, since none is created here. On a
                    // failure, releaseReferences(refServices, i) undoes only the references
                    // acquired before this one; for example, failing at index 2 releases entries 0
                    // and 1.
                    if ( serviceHolder == null || !this.startService(serviceHolder) || serviceHolder.getState() != 32) {
                        this.releaseReferences(refServices, i);
                        return false;
                    }
                    // Each acquired reference raises that holder's count, which stopActivator
                    // lowers again.
                    serviceHolder.acquire();
                }
            }
            return true;
        } else {
            return true;
        }
    }
    
    private void releaseReferences(String[] refServices, int count) {
        // Releases the first count entries. lookupHolder skips null names and unknown holders.
        for (int i = 0; i < count; i++) {
            ServiceHolder rshh = (ServiceHolder)this.lookupHolder(refServices[i]);
            if (rshh != null) {
                rshh.release();
            }
        }
    }
    
    private boolean startActivator(ServiceHolder shh) {
        boolean result = false;
        try {
            // The activator class is loaded by name and built with its no-argument constructor.
            // Any exception, such as a missing class, a wrong type or a failing start, gives
            // false.
            Class<?> c = Class.forName(shh.getServiceInfo().getActivator());
            IWsActivator ba = (IWsActivator)c.newInstance();
            shh.setActivator(ba);
            
            // This context wraps the holder and is the same one later passed to stop.
            BundleContext bc = new BundleContext(shh);
            shh.setContext(bc);
            ba.start(bc);
            result = true;
            
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Unlike getHolder, a null name returns null without touching the map.
     */
    IWsService lookupHolder(String symbolicName) {
        ServiceHolder result = null;
        if (symbolicName != null) {
            result = this.services.get(symbolicName);
        }
        return result;
    }
    
    void cleanupServices() {
        // Removal goes through the iterator, so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, ServiceHolder>> it = this.services.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, ServiceHolder> entry = it.next();
            if (this.shouldRemove(entry.getValue())) {
                it.remove();
            }
        }
    }
    
    boolean shouldRemove(ServiceHolder sh) {
        boolean result = false;
        String symbolicName = sh.getServiceInfo().getSymbolicName();

        // Only holders that no running service references are touched.
        if (sh.getRefCount() == 0) {
            int state = sh.getState();
            // 已卸载或可启动
            if((state & 5) > 0) {
                // Mask 5 covers bits 1 and 4. For example, startable 4 & 5 = 4 drops the object,
                // while installed 2 & 5 = 0 and running 32 & 5 = 0 keep it.
                this.objects.remove(symbolicName);
            }
            
            // Only uninstalled holders leave the services map, so startable ones can be started
            // again.
            if (sh.getState() == 1) {
                result = true;
            }
        }
        return result;
    }
}

/*
 * Per-service record kept by ServiceManager: state code, activator, bundle context, service info
 * and a reference count. The IWsService start, stop and uninstall calls delegate straight back to
 * the owning manager. The manager alone drives the package-private setters and acquire/release.
 * The count rises when a starting service lists this one as a reference and falls when that
 * service stops. While the count is non-zero, cleanup neither drops this holder nor removes its
 * registered object.
 */
package service.manager;

import com.tencent.wscl.wsframework.access.IBundleContext;
import com.tencent.wscl.wsframework.access.IWsActivator;
import com.tencent.wscl.wsframework.access.IWsService;
import com.tencent.wscl.wsframework.access.WsServiceException;
import com.tencent.wscl.wsframework.access.WsServiceInfo;

public class ServiceHolder implements IWsService {
    private int state;
    private IWsActivator activator;
    private IBundleContext context;
    private ServiceManager manager;
    private WsServiceInfo serviceInfo;
    private int refCount;
    
    public ServiceHolder(ServiceManager manager, WsServiceInfo info) {
        this.refCount = 0;
        this.manager = manager;
        this.serviceInfo = info;
    }
    
    /**
     * The state is 0 until the manager sets it, and createServiceHolder sets it to 2 right away.
     */
    public int getState() {
        return this.state;
    }
    
    void setState(int state) {
        this.state = state;
    }
    
    IWsActivator getActivator() {
        return this.activator;
    }
    
    void setActivator(IWsActivator activator) {
        this.activator = activator;
    }
    
    public IBundleContext getContext() {
        return this.context;
    }
    
    void setContext(IBundleContext context) {
        this.context = context;
    }
    
    public void start() throws WsServiceException {
        this.manager.startService(this);
    }
    
    public void stop() throws WsServiceException {
        this.manager.stopService(this);
    }
    
    public void uninstall() {
        this.manager.uninstallService(this);
    }
    
    public WsServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }
    
    void acquire() {
        ++this.refCount;
    }
    
    void release() {
        --this.refCount;
    }
    
    int getRefCount() {
        return this.refCount;
    }
}

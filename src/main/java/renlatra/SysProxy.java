package renlatra;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

import proxy.ProxyInvoker;

/**
 * Process side of the cross-process call proxy: holds the application context of this process,
 * the id the process was set up with, and the invokers that handle incoming calls.
 */
public class SysProxy {

    private static volatile SysProxy instance;

    private final CopyOnWriteArrayList<ProxyInvoker> invokers = new CopyOnWriteArrayList<ProxyInvoker>();

    private Context context;

    private long id;

    private SysProxy() {
    }

    public static SysProxy getInstance() {
        if (instance == null) {
            synchronized (SysProxy.class) {
                if (instance == null) {
                    instance = new SysProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context of ctx (ctx itself when it has none) and the id.
     *
     * @return the context kept
     */
    public Context init(Context ctx, long id) {
        Context app = ctx == null ? null : ctx.getApplicationContext();
        this.context = app != null ? app : ctx;
        this.id = id;
        return this.context;
    }

    /**
     * Adds a handler of incoming calls; the same invoker is added once.
     */
    public void register(ProxyInvoker invoker) {
        if (invoker != null) {
            invokers.addIfAbsent(invoker);
        }
    }
}

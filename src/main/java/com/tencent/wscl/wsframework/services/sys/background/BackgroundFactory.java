package com.tencent.wscl.wsframework.services.sys.background;

/**
 * Builds the two halves of one background app: the client the foreground talks to and the server
 * that does the work on the background thread. BaseBackgroundConfig.registerFactory asks for each
 * once, when the app's id is registered.
 */
public abstract class BackgroundFactory {

    public abstract BackgroundClient getClient();

    public abstract BackgroundServer getServer();
}

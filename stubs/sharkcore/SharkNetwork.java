// Stand-in for sharkcore.SharkNetwork of the Shark network SDK (the maker's client for its own
// server; not served by any registry): the engine the app talks to, built by SharkBuilder. The
// only implementation here is AppContext, which talks to the local replacement of the server.
package sharkcore;

import com.qq.taf.jce.PrileLia;

import java.lang.ref.WeakReference;

import shark.LoadCallback;
import shark.PushHandler;
import shark.SharkCallback;

public interface SharkNetwork {

    /** The guid the server gave this device, "" while it has given none. */
    String getGuidValue();

    /** Stops the engine's session. */
    void stop();

    /** Sends request under cmd; listener gets the reply decoded into response, or the failure. */
    WeakReference<SharkTask> sendRequest(int cmd, PrileLia request, PrileLia response, int sendType,
                                         SharkCallback listener, long timeout);

    /** Sends request without waiting for a reply (e.g. the answer to a push). */
    void sendOneway(int cmd, long pushId, int seqNo, PrileLia request);

    /** Listens for the pushes of cmd, decoded into request; listener answers each push. */
    void sendWithCallback(int cmd, PrileLia request, int sendType, PushHandler listener);

    /** Stops listening for the pushes of cmd and hands back the listener that was registered. */
    PushHandler getConfig(int cmd, int sendType);

    /** Fetches the guid; callback gets the result code and the guid. */
    void getGuidAsync(LoadCallback callback);

    /** Registers a listener told each time the engine fetches the guid. */
    void addListener(LoadCallback listener);
}

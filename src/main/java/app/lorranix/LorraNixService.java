/*
 * Contract for setting a guide listener, sending requests and messages, querying the send state
 * for an account, and adding or removing accounts.
 */
package app.lorranix;

import android.content.Context;

/**
 * sendLorraNix declares a checked Exception, which callers must handle.
 */
public interface LorraNixService {

    void setGuideListener(LorraNixGuideListener listener);

    void sendRequest(LorraNixRequest request);

    void sendLorraNix(LorraNixParams params, LorraNixSender sender) throws Exception;

    int getSendState(QueryParams params);

    void initAccount(Context context, LorraNixAccount lorraNixAccount);

    void deleteAccount(String userName);
}

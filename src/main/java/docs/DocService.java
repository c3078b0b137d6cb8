/*
 * Contract that DocManager implements: injecting the union-id store, checking and recording
 * authorization, building the URL, launching the flow and uploading a file.
 */
package docs;

import android.app.Activity;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.TransferQueue;

import java.io.IOException;

public interface DocService {
    public void setStore(ListStore store);

    public boolean shouldAuthorize(String unionId);

    public void recordAuthorized(String unionId);

    public String getAuthUrl(AuthInfo authInfo) throws IOException;

    public void uploadFile(CloudFileInfo fileInfo, TransferQueue.ProgressCallback callback);

    public void authorize(final Activity activity);
}

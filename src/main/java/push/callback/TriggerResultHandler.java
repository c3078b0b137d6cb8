/*
 * Receives a trigger result broadcast from another process, reads the code, trigger id and data
 * type from the bundle, and passes them to the ResultDispatcher under 10002.
 */
package push.callback;

import android.os.Bundle;

import app.push.service.PushServiceRegistry;

import com.tencent.qqpimsecure.pushcore.connect.multiprocess.ChannelWrapper;
import com.tencent.qqpimsecure.pushcore.connect.multiprocess.RemoteRequest;

public class TriggerResultHandler implements RemoteRequest
{
	@Override
	public Bundle handle(ChannelWrapper channelWrapper, Bundle bundle)
	{
		// Bundle.getInt gives 0 for any absent key.
		int code = bundle.getInt("key_error_code");
		int triggerId = bundle.getInt("key_trigger_id");
		int dataType = bundle.getInt("key_data_res_type");
		ResultDispatcher l = (ResultDispatcher) PushServiceRegistry.getInstance().getService(10002);
		l.dispatchResult(code, triggerId, dataType);
		return new Bundle();
	}
}

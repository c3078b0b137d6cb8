package sync2;

import app.callback.ErrorCallback;
import app.config4.BaseConfig;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import sdk.model.message.SyncConfig;
import sdk.transfer.data.DataController;

import java.util.List;

/**
 * Sets up a sync transfer with server, configs, callbacks, adapter and data controllers, runs it
 * with startSync and frees it with release.
 */
public interface TransferService {
	
	void setServer(int protocol, int port, String host);

	void setConfig(BaseConfig config);

	void setErrorCallback(ErrorCallback callback);

	void setDataController(DataController data);

	void setNetAdapter(INetAdapter adapter);

	void setSyncConfig(SyncConfig config);

	List<DataController> getDataControllers();

	int startSync();
	
	void release();
	
}

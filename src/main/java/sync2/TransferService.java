package sync2;

import app.callback.ErrorCallback;
import app.config4.BaseConfig;
import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import sdk.model.message.SyncConfig;
import sdk.transfer.data.DataController;

import java.util.List;

/**
 * Sets up a sync transfer with its store, config, listener, adapter and data controllers,
 * prepares it with startSync, runs it with runSync and stops it with cancel.
 */
public interface TransferService {
	
	void startSync(int opType, int subType, String imei);

	void sendPackage(BaseConfig config);

	void setListener(ErrorCallback errorCallback);

	void addPackage(DataController ctrl);

	void setNetAdapter(INetAdapter adapter);

	void setStore(SyncConfig store);

	List<DataController> getPackages();

	int runSync();
	
	void cancel();
	
}

/*
 * Adapts a picture-stream data provider to DataAccessor, creating and configuring that provider
 * lazily on the first read or write. Both read and writeBack call initProvider first, then
 * delegate to the single cached provider. Both return null when the factory supplies no provider.
 * The provider is told to store received pictures in the camera directory from StoragePaths and
 * thumbnails in its thumbnail directory, with duplicate removal on, and this object registers as
 * its listener.
 */
package com.tencent.belnonor.transfer.services.data;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.DataProviderFactory;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.DataTypeDef;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.IDataListener;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.IDataProvider;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderData;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderReadData;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderStatus;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ServerDataTransferArgs;

public class PhotoDataSource implements DataAccessor, IDataListener {
	private IDataProvider provider;

	@Override
	public ProviderReadData read(final DataQuery query) {
		initProvider();
		// Null here means the factory returned no provider for the picture-stream type.
		if (provider == null) {
			return null;
		}
		return provider.getData(query);
	}

	@Override
	public ProviderStatus writeBack(final ProviderData data) {
		initProvider();
		if (provider == null) {
			return null;
		}
		return provider.writeBackOne(data);
	}

	/**
	 * Setup runs only while provider is null, so later calls reuse the same instance. If the
	 * factory returns null, provider stays null and the next read or write tries again.
	 */
	private void initProvider() {
		if (provider == null) {
			provider = DataProviderFactory.getDataProvider(DataTypeDef.DATA_PICTURE_STREAM, ContextHolder.context);
			final ServerDataTransferArgs args = new ServerDataTransferArgs();
			args.mIsStoreAssigned = true;
			args.mIsRemoveDuplicate = true;
			args.mStorePath = StoragePaths.getStorePath();
			args.mThumbStorePath = StoragePaths.getThumbPath();
			if (provider != null) {
				// Both size arguments are 1024 * 1024 = 1048576; init and listener registration
				// happen only for a non-null provider.
				provider.init(1024 * 1024, 1024 * 1024, args);
				provider.registerListener(this);
			}
		}
	}

	/**
	 * Progress and result callbacks from the provider are accepted here but not acted on.
	 */
	@Override
	public void dataOperateProcess(final DataTypeDef type, final int status, final int operateType, final int totalCount, final Object itemData, final String errorMsg) {
	}
}

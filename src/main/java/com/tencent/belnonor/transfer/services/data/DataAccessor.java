/*
 * Contract for fetching provider data with a DataQuery and for writing one ProviderData back, with
 * the provider's status returned.
 */
package com.tencent.belnonor.transfer.services.data;

import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderData;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderReadData;
import com.tencent.belnonor.transfer.services.data.dataprovider.access.ProviderStatus;

public interface DataAccessor {
    ProviderReadData read(DataQuery query);

    ProviderStatus writeBack(ProviderData data);

}

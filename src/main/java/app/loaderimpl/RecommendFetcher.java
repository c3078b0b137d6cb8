/*
 * Requests one page of recommended apps over the network with command 2238 and turns the reply
 * into a list of RcmAppInfo for a page callback. load records the listener and request type, then
 * sends a batch request holding a single SyncParams entry. The inner handler later checks the
 * reply, takes the batch whose id is 0, converts its items and reports success or failure. The
 * listener and request type are fields shared by all loads, so overlapping loads report through
 * the latest values.
 */
package app.loaderimpl;

import app.prilelia.BatchRequest;
import app.prilelia.CategoryListItem;
import app.prilelia.ConfigFileBatch;
import app.prilelia.ConfigFileResponse;
import app.prilelia.SyncParams;
import app.loadcallback.RecommendPageLoader;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.obterel.convert.SoftItemConverter;
import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

public class RecommendFetcher implements RecommendPageLoader {

	private PageCallback listener;
	private long requestId;
	private int requestType;

	@Override
	public void load(long startId, int requestType, PageCallback listener) {
		this.listener = listener;
		this.requestType = requestType;
		this.requestId = startId;
		BatchRequest request2 = new BatchRequest();
		request2.items = new ArrayList<>();
		SyncParams item = new SyncParams();
		item.pageIndex = requestType;
		item.startId = startId;
		request2.items.add(item);
		SharkNetworkManager.getInstance().sendRequestWithCallback(2238, 0, request2, new CategoryListItem(), new RecommendResponseHandler());
	}

	public final class RecommendResponseHandler implements ResponseCallback {

		public RecommendResponseHandler() {
		}

		@Override
		public void onFinish(int cmd, int psCmd, int retCode, int seq, PrileLia data) {
			// A transport error, missing data or the wrong reply type all report FAIL with no-more
			// set to true. In that case the last argument is the request type, whereas success
			// passes the batch total there.
			if (retCode != 0 || data == null || !(data instanceof CategoryListItem)) {
				FileLog.logInfo(TAG, "请求失败:" + retCode);
				if (listener != null) {
					listener.onPageLoaded(RecommendLoadResult.FAIL, null, true, requestType);
				}
				return;
			}
			CategoryListItem softList = (CategoryListItem) data;
			if (softList.retCode != 0) {
				FileLog.logInfo(TAG, "softList.retCode:" + softList.retCode);
				if (listener != null) {
					listener.onPageLoaded(RecommendLoadResult.FAIL, null, true, requestType);
				}
				return;
			}
			// An absent or empty batch list returns without calling the listener at all.
			if (softList.batches == null || softList.batches.size() <= 0) {
				return;
			}
			FileLog.logInfo(TAG, "===========");
			boolean mNoMore = false;
			List<RcmAppInfo> appList = new ArrayList<RcmAppInfo>();
			ConfigFileBatch serverBatch = null;
			boolean hasOwn = false;
			int total = 0;
			// Only the first batch with id 0 that has at least one item is used, and batches with
			// other ids are ignored. If none match, the listener still gets SUCCESS with an empty
			// list, false for no-more and a total of 0.
			for (ConfigFileBatch batch : softList.batches) {// 遍历数据包
				if (batch.batchItems != null && batch.batchItems.size() > 0) {// 数据正常
					if (batch.batchId == 0) {// 是我用的数据
						serverBatch = batch;
						hasOwn = true;
						total = serverBatch.batchSize;
						break;
					}
				}
			}
			if (hasOwn && serverBatch != null) {
				List<ConfigFileResponse> fileRespList = serverBatch.batchItems;
				for (ConfigFileResponse resp : fileRespList) {
					// Items the converter returns as null are skipped, so appList can be shorter
					// than the batch.
					RcmAppInfo info = SoftItemConverter.toRcmAppInfo(resp);
					if (info != null) {
						appList.add(info);
					}
				}
				mNoMore = serverBatch.batchFlag;
			}
			if (listener != null) {
				listener.onPageLoaded(RecommendLoadResult.SUCCESS, appList, mNoMore, total);
			}
			FileLog.logInfo(TAG, "===========");
		}
	}

	private static final String TAG = "f";
}

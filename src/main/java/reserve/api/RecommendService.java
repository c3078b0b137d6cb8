/*
 * Asynchronous fetch of recommended items, reported as a list of BaseItemInfo on success or as a
 * bare failure.
 */
package reserve.api;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.List;

public interface RecommendService {

	void fetchRecommendList(RecommendServiceCallback callback);

	public static interface RecommendServiceCallback {
		void onSuccess(List<BaseItemInfo> items);

		void onFail();
	}
}

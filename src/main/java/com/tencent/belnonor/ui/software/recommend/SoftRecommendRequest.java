/*
 * Builds query strings for recommendation requests and runs them through HttpRecommendClient. A
 * FetchParams carries the category type, id, paging values and order, and buildQuery turns them
 * into a key=value string. fetchPage and fetchSimple pass that string to the client, which fills a
 * fresh list. They then wrap the returned status in a FetchResult and hand both to the caller's
 * callback on the calling thread, right after the client call returns.
 */
package com.tencent.belnonor.ui.software.recommend;

import BELNONOR.RecommendResponse;
import BELNONOR.SoftwareItem;
import BELNONOR.DeviceProfile;

import com.tencent.belnonor.common.http.HttpRecommendClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SoftRecommendRequest {

    public static enum CategoryType {

        MY_SOFTWARE,
        SOFTWARE_MANAGER,
        NECCESSARY_SOFTWARE,
        SOFTWARE_CATEGORY,
        CLASSIFIED_SOFTWARE,
        SOFTWARE_DETAILS

    }

    public static enum OrderType {
        NORMAL,
    }

    public static class FetchParams {

        private CategoryType type;
        private int categoryId;
        private int begin;
        private int items;
        private OrderType order;

        public FetchParams() {}

        public void setType(CategoryType type) {
            this.type = type;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        void setBegin(int begin) {
            this.begin = begin;
        }

        void setItems(int items) {
            this.items = items;
        }

        public void setOrder(OrderType order) {
            this.order = order;
        }

        /**
         * Only NECCESSARY_SOFTWARE and CLASSIFIED_SOFTWARE produce text, and every other type
         * returns an empty string; type must be set first, since a switch on a null enum throws
         * NullPointerException.
         */
        String buildQuery() {

            boolean orderline = false;
            if (order != null) {
                switch (order) {
                    case NORMAL:
                        orderline = true;
                        break;
                    default:
                        break;
                }
            }

            // The order value is 1 only for NORMAL and 0 when no order was set.
            int ordering = orderline ? 1 : 0;
            StringBuffer queryBuffer = new StringBuffer();

            switch (type) {

                case MY_SOFTWARE: {
                    // 暂时未支持
                    break;
                }

                case SOFTWARE_MANAGER: {
                    // 暂时未支持
                    break;
                }

                case NECCESSARY_SOFTWARE: {
                    // 必备软件分类
                    queryBuffer.append("categoryid=");
                    // This case always sends the fixed value 10001 as the category id and ignores
                    // the categoryId field.
                    queryBuffer.append(10001);
                    queryBuffer.append("&begin=");
                    queryBuffer.append(begin);
                    queryBuffer.append("&items=");
                    queryBuffer.append(items);
                    queryBuffer.append("&order=");
                    queryBuffer.append(ordering);
                    break;
                }

                case SOFTWARE_CATEGORY: {
                    // 暂时未支持
                    break;
                }

                case CLASSIFIED_SOFTWARE: {
                    // Example: categoryId 7, begin 0, items 20 and order NORMAL give
                    // categoryid=7&begin=0&items=20&order=1.
                    queryBuffer.append("categoryid=");
                    queryBuffer.append(categoryId);
                    queryBuffer.append("&begin=");
                    queryBuffer.append(begin);
                    queryBuffer.append("&items=");
                    queryBuffer.append(items);
                    queryBuffer.append("&order=");
                    queryBuffer.append(ordering);
                    break;
                }

                case SOFTWARE_DETAILS: {
                    // 暂时未支持
                    break;
                }
            }
            return queryBuffer.toString();

        }

    }

    public static class FetchResult {
        /**
         * Holds the status returned by the HTTP client, copied unchanged.
         */
        public int errorCode;
    }

    public interface PageResultCallback {
        void onResult(FetchResult result, List<SoftwareItem> listItems, int begin, int items);
    }

    public interface ListResultCallback {
        void onResult(FetchResult result, ArrayList<DeviceProfile> listItems);
    }

    /**
     * A null fetchParam sends an empty query. The begin and items arguments are only echoed to the
     * callback and never enter the query, which takes its paging from fetchParam. With a null
     * callback the fetched list is discarded.
     */
    void fetchPage(FetchParams fetchParam, PageResultCallback callback, int begin, int items, String guid) {

        String queryParams = fetchParam != null ? fetchParam.buildQuery() : "";

        int status;
        AtomicReference<RecommendResponse> refresp = new AtomicReference<RecommendResponse>();
        ArrayList<SoftwareItem> list = new ArrayList<SoftwareItem>();
        HttpRecommendClient client = new HttpRecommendClient();
        status = client.fetchItems(queryParams, refresp, list, guid);
        FetchResult fetchResult = new FetchResult();
        fetchResult.errorCode = status;
        if (callback != null) {
            callback.onResult(fetchResult, list, begin, items);
        }

    }

    /**
     * Same flow as fetchPage, but asks the client for device profiles and returns the whole list
     * without paging values.
     */
    void fetchSimple(FetchParams fetchParam, ListResultCallback callback, String guid) {

        String queryParams = fetchParam != null ? fetchParam.buildQuery() : "";

        int status;
        AtomicReference<RecommendResponse> refresp = new AtomicReference<RecommendResponse>();
        ArrayList<DeviceProfile> list = new ArrayList<DeviceProfile>();
        HttpRecommendClient client = new HttpRecommendClient();
        status = client.fetchDevices(queryParams, refresp, list, guid);
        FetchResult fetchResult = new FetchResult();
        fetchResult.errorCode = status;
        if (callback != null) {
            callback.onResult(fetchResult, list);
        }

    }

}

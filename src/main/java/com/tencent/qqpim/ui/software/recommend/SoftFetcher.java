/*
 * Turns a FetchRequest into a query string and runs a blocking SoftRequestClient call for either a
 * software list or the category list. The client's integer return code is wrapped in a
 * FetchResult, and the filled list is handed to the callback on the calling thread. The begin and
 * items values passed to fetchSoftList go to the callback unchanged, separate from those inside
 * the request.
 */
package com.tencent.qqpim.ui.software.recommend;

import com.tencent.qqpim.net.SoftRequestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.jce.ClientConfig;
import jce.SoftInfo;
import jce.SoftTopic;

/**
 * 软件精品获取器
 */
public class SoftFetcher
{
    /**
     * 软件处于什么场景，包括：<br>
     * 我的软件管理<br>
     * 常用软件<br>
     * 软件分类锚介<br>
     * 软件详情
     * 
     */
    public static enum SoftScene
    {
        /** 我的软件管理 */
        MY_SOFTWARE,
        /** 软件管理 */
        SOFTWARE_MANAGER,
        /** 常用软件 */
        NECCESSARY_SOFTWARE,
        /** 软件分类 */
        SOFTWARE_CATEGORY,
        /** 分类软件 */
        CLASSIFIED_SOFTWARE,
        /** 软件详情 */
        SOFTWARE_DETAILS
    }

    /**
     * 排序类型
     * 
     */
    public static enum SortOrder
    {
        /** 普通排序 */
        NORMAL
    }

    /**
     * 获取请求
     * 
     */
    public static class FetchRequest
    {
        /**
         * Must be set before buildQuery, because a switch on a null enum throws
         * NullPointerException.
         */
        private SoftScene type;
        /** 分类ID：仅分类软件需要此字段 */
        private int categoryId;
        private int begin;
        private int items;
        private SortOrder order;

        public void setType(SoftScene type)
        {
            this.type = type;
        }

        public void setCategoryId(int categoryId)
        {
            this.categoryId = categoryId;
        }

        public void setBegin(int begin)
        {
            this.begin = begin;
        }

        public void setItems(int items)
        {
            this.items = items;
        }

        public void setOrder(SortOrder order)
        {
            this.order = order;
        }

        /**
         * Only the two list scenes produce a query; other scenes, including SOFTWARE_CATEGORY used
         * for categories, yield an empty string. Example: CLASSIFIED_SOFTWARE, categoryId 5, begin
         * 20, items 10 and NORMAL give categoryid=5&begin=20&items=10&order=1.
         */
        public String buildQuery()
        {
            // A null order is sent as 0; NORMAL maps to 1.
            int orderId = 0;
            if (order != null)
            {
                switch (order)
                {
                    case NORMAL:
                        orderId = 1;
                        break;
                    default:
                }
            }

            StringBuffer ret = new StringBuffer();
            switch (type)
            {
                // Uses a fixed category value and ignores the categoryId field.
                case NECCESSARY_SOFTWARE:
                    ret.append("categoryid=").append(10001).append("&begin=").append(begin)
                            .append("&items=").append(items).append("&order=").append(orderId);
                    break;
                case CLASSIFIED_SOFTWARE:
                    ret.append("categoryid=").append(categoryId).append("&begin=").append(begin)
                            .append("&items=").append(items).append("&order=").append(orderId);
                    break;
            }
            return ret.toString();
        }
    }

    /**
     * 获取结果
     * 
     */
    public static class FetchResult
    {
        /**
         * Raw return value of the request client, passed on without interpretation.
         */
        public int code;
    }
    
    /**
     * 拉取软件列表
     * @param request
     * @param callback
     */
    public void fetchSoftList(FetchRequest request, ListCallback callback, int begin, int items)
    {
        String queryStr = "";
        if (request != null)
        {
            queryStr = request.buildQuery();
        }

        AtomicReference<SoftTopic> topic = new AtomicReference<SoftTopic>();
        ArrayList<SoftInfo> info = new ArrayList<SoftInfo>();

        SoftRequestClient softRequestClient = new SoftRequestClient();

        // Blocking call that fills info and topic from the response; only info is passed on.
        int result = softRequestClient.requestSoftList(queryStr, topic, info);

        FetchResult fetchResult = new FetchResult();
        fetchResult.code = result;

        if (callback != null)
        {
            // The callback runs on the calling thread whatever the result code, with a list that
            // may be empty but is never null.
            callback.onList(fetchResult, info, begin, items);
        }
    }

    /**
     * 拉取分类
     * @param request
     * @param callback
     */
    public void fetchCategories(FetchRequest request, CategoryCallback callback)
    {
        String queryStr = "";
        if (request != null)
        {
            queryStr = request.buildQuery();
        }

        AtomicReference<SoftTopic> topic = new AtomicReference<SoftTopic>();
        ArrayList<ClientConfig> info = new ArrayList<ClientConfig>();

        SoftRequestClient softRequestClient = new SoftRequestClient();

        int result = softRequestClient.requestCategories(queryStr, topic, info);

        FetchResult fetchResult = new FetchResult();
        fetchResult.code = result;

        if (callback != null)
        {
            callback.onCategories(fetchResult, info);
        }
    }

    /**
     * 回调
     * 
     */
    public interface ListCallback
    {
        /**
         * begin and items echo the values the caller passed to fetchSoftList, not those in the
         * request.
         */
        void onList(FetchResult result, List<SoftInfo> softList, int begin, int items);
    }

    /**
     * 类别回调
     *
     */
    public interface CategoryCallback
    {
        void onCategories(FetchResult result, ArrayList<ClientConfig> categoryList);
    }
}

// The number-marking engine of the call-identification screens: a number's location comes from
// the number-location table (TelNumberLocator), its mark from the mark server, asked through the
// app's shark channel (command 7240). A number the server has no mark for, or every number when
// the server cannot be reached, is answered with its location alone; a number with neither is left
// out of the answer.
package com.tencent.qqpim.apps.nummark;

import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.tccdb.TelNumberLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

public class NumberQueryManager {
    public static final String TAG = "NumberQueryManager";

    /**
     * Shark command of the mark query (NumMarkQuery, answered with NumMarkReply).
     */
    private static final int CMD_QUERY_MARK = 7240;

    private static volatile NumberQueryManager instance;

    private NumberQueryManager() {
    }

    public static NumberQueryManager getInstance() {
        if (instance == null) {
            synchronized (NumberQueryManager.class) {
                if (instance == null) {
                    instance = new NumberQueryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Answers through listener, on the network layer's thread.
     */
    public void queryNumber(String number, NumberQueryListener listener) {
        List<String> numbers = new ArrayList<>();
        numbers.add(number);
        queryNumbers(numbers, listener);
    }

    /**
     * Answers through listener, on the network layer's thread, with the layer's result code and one
     * result per number that has a mark or a location (null when none has).
     */
    public void queryNumbers(final List<String> numbers, final NumberQueryListener listener) {
        NumMarkQuery request = new NumMarkQuery();
        request.numbers = new ArrayList<>(numbers);
        SharkNetworkManager.getInstance().sendRequestWithCallback(CMD_QUERY_MARK, request, new NumMarkReply(), new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia rsp) {
                Map<String, NumMarkItem> marks = new HashMap<>();
                if (retCode == 0 && rsp instanceof NumMarkReply && ((NumMarkReply) rsp).marks != null) {
                    for (NumMarkItem item : ((NumMarkReply) rsp).marks) {
                        marks.put(item.number, item);
                    }
                }
                List<NumberMarkInfo> infos = new ArrayList<>();
                for (String number : numbers) {
                    NumberMarkInfo info = toInfo(number, marks.get(number));
                    if (info != null) {
                        infos.add(info);
                    }
                }
                if (listener != null) {
                    listener.onResult(retCode, infos.isEmpty() ? null : infos);
                }
            }
        });
    }

    /**
     * The result for number: its location, and its mark when the server gave one; null when it has
     * neither.
     */
    private static NumberMarkInfo toInfo(String number, NumMarkItem mark) {
        String area = locate(number);
        boolean marked = mark != null && (mark.category != 0 || !TextUtils.isEmpty(mark.name));
        if (!marked && TextUtils.isEmpty(area)) {
            return null;
        }
        NumberMarkInfo info = new NumberMarkInfo();
        info.number = number;
        info.area = area;
        info.name = "";
        info.iconUrl = "";
        if (marked) {
            info.category = mark.category;
            info.name = mark.name == null ? "" : mark.name;
            info.iconUrl = mark.iconUrl == null ? "" : mark.iconUrl;
        }
        String markText = TextUtils.isEmpty(info.name) ? NumberUtil.defaultMarkText(info.category) : info.name;
        // The float window shows this after the number: the mark, else where the number is from.
        info.tagName = TextUtils.isEmpty(markText) ? area : markText;
        return info;
    }

    /**
     * Province and city, then the carrier, as the number-location table tells them; "" when it
     * knows nothing of the number.
     */
    private static String locate(String number) {
        StringBuffer province = new StringBuffer();
        StringBuffer city = new StringBuffer();
        StringBuffer carrier = new StringBuffer();
        TelNumberLocator.getDefault(AppContext.context).getLocation(province, city, carrier, number, false);
        return (province.toString() + city.toString() + " " + carrier.toString()).trim();
    }
}

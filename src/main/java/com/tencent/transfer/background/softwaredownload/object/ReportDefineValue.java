/*
 * Builds a semicolon-separated report parameter string from a download's source and display
 * details.
 */
package com.tencent.transfer.background.softwaredownload.object;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.SourceFrom;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem.VIEW_STYLE;
import com.tencent.transferwscl.wslib.platform.TextUtil;

public class ReportDefineValue {
    public static final String SEPERATOR = ";";
    
    /**
     * Every field, the last one included, is followed by SEPERATOR. For example, source 3,
     * position 5, template "tp", topic "t", style 1 and true give "3;5;tp;t;1;1;". fromWhere and
     * viewStyle must be non-null, since toInt is called on them.
     */
    public static String getReportParam(SourceFrom fromWhere, int position, String template,
            String topicId, VIEW_STYLE viewStyle, boolean fSmsRecommend) {
        StringBuilder builder = new StringBuilder();
        builder.append(fromWhere.toInt()).append(SEPERATOR)
                .append(position).append(SEPERATOR)
                .append(TextUtil.emptyIfNull(template)).append(SEPERATOR)
                .append(TextUtil.emptyIfNull(topicId)).append(SEPERATOR)
                .append(viewStyle.toInt()).append(SEPERATOR)
                .append(fSmsRecommend ? 1 : 0).append(SEPERATOR);
        return builder.toString();
    }
}

package talvilor;

import service.ServiceLocator;
import report.ReportService;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class DataReporter {

    public static void reportString(int groupId, ArrayList<String> data) {
        Logger.i("DataReporter", "reportString, featureId:" + groupId + ", values:" + data);
        // Looks up ReportService on every call, so the service must be registered before the first
        // report.
        ServiceLocator.get(ReportService.class).report(groupId, data, 4);
    }

}

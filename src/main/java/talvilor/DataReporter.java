package talvilor;

import app.report2.SoftUseUploadController;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class DataReporter {

    public static void reportString(int groupId, ArrayList<String> data) {
        Logger.i("DataReporter", "reportString, featureId:" + groupId + ", values:" + data);
        // The values go out as the string parameters of the feature's count.
        SoftUseUploadController.reportStringParams(groupId, false, data.toArray(new String[0]));
    }

}

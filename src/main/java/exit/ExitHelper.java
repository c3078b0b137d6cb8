package exit;

import android.app.Activity;

import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.ui.ChooseActivity;

/**
 * Leaving the transfer: the Wi-Fi state kept when the choose screen first opened is put back.
 */
public class ExitHelper {

    public void handleExit(Activity activity) {
        if (ChooseActivity.wifiStateSaved) {
            ChooseActivity.wifiStateSaved = false;
            LogicFactory.getInstance().getWifiNetworkLogic(activity.getApplicationContext()).resetWifiState();
        }
    }
}

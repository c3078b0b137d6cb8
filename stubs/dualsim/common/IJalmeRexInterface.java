// Stands in for dualsim.common.IJalmeRexInterface of the king-card (carrier data plan) SDK, which no
// registry serves: builds the SDK's activation page for an activity.
package dualsim.common;

import android.app.Activity;

public interface IJalmeRexInterface {
    IKcActivationViewer generateActivationView(Activity activity);
}

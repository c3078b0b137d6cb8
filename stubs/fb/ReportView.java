// Stand-in for the feedback-assistant SDK's report page (no registry serves the SDK): shows the
// page's title; the SDK's page and its server are not available.
package fb;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.ailenhu.feedbackassist.fg.LetterChangedListener;
import com.tencent.belnonor.R;

public class ReportView extends LetterChangedListener {

    public ReportView(Bundle extras, Activity activity) {
        super(activity, R.string.feedback);
    }
}

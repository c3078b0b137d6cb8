// Stand-in for the feedback-assistant SDK's help page (no registry serves the SDK): shows the
// page's title; the SDK's page and its server are not available.
package fb;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.ailenhu.feedbackassist.fg.LetterChangedListener;
import com.tencent.belnonor.R;

public class HelpView extends LetterChangedListener {

    public HelpView(Bundle extras, Activity activity) {
        super(activity, R.string.str_syncinit_help);
    }
}

package serviceimpl;

import android.content.Intent;

import com.tencent.belnonor.qqyunlogin.ui.CodeCaptureActivity;

import app.AppContext;
import app.intent.IntentCallback;

/**
 * Registered in ServiceRegistry for IntentCallback. ExcelImportActivity hands it the intent with
 * its jump_from once the camera is allowed; the code scanner is opened with those extras.
 */
public class IntentCallbackImpl implements IntentCallback {

    @Override
    public void onIntent(Intent value) {
        Intent intent = value == null ? new Intent() : new Intent(value);
        intent.setClass(AppContext.context, CodeCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }
}

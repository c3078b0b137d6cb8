// The call-answer assistant's page, in its plainest form: the number the assistant answers for
// and how many free answered calls are left, or, with no number bound, the button that opens the
// assistant. Opening the page marks its messages seen and asks the server again.
package app.answerassistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import prefs.SharedPrefsSettings;

public class AnswerAssistantActivity extends Activity {

    private TextView stateView;
    private View openButton;
    /**
     * Answered calls as the server last told; -1 until it did.
     */
    private int msgCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_assistant);
        AndroidLTopbar topbar = findViewById(R.id.answer_assistant_topbar);
        topbar.setTitleText(R.string.more_data_office_item_answer_assistan);
        topbar.setStyle(1);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        stateView = findViewById(R.id.answer_assistant_state);
        openButton = findViewById(R.id.answer_assistant_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerAssistant.openAssistant(new AnswerAssistant.StateCallback() {
                    @Override
                    public void onResult(int code) {
                        onStateAnswered(code, true);
                    }
                });
            }
        });
        SharedPrefsSettings.getInstance().putBoolean(AnswerAssistant.KEY_NEW_PUSH, false);
        showState();
        AnswerAssistant.refreshState(new AnswerAssistant.StateCallback() {
            @Override
            public void onResult(int code) {
                onStateAnswered(code, false);
            }
        });
    }

    /**
     * After the server answered (code 0) the state is shown again and, with a number bound, the
     * answered calls are asked for; a failed opening is told to the user.
     */
    private void onStateAnswered(final int code, final boolean opening) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (code != 0 && opening) {
                    Toast.makeText(AnswerAssistantActivity.this, R.string.card_collect_net_err, Toast.LENGTH_SHORT).show();
                }
                showState();
                if (code == 0 && AnswerAssistant.hasBindNumber()) {
                    AnswerAssistant.fetchMsgCount(new AnswerAssistant.CountCallback() {
                        @Override
                        public void onResult(final int nums) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    msgCount = nums;
                                    showState();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void showState() {
        if (!AnswerAssistant.hasBindNumber()) {
            stateView.setText(R.string.answer_assistan_open);
            openButton.setVisibility(View.VISIBLE);
            return;
        }
        openButton.setVisibility(View.GONE);
        String state = AnswerAssistant.getBoundNumber();
        if (msgCount >= 0) {
            if (msgCount < AnswerAssistant.getCategory()) {
                state += "\n" + getString(R.string.answer_assistan_times, AnswerAssistant.getCategory() - msgCount);
            } else {
                state += "\n" + getString(R.string.answer_assistan_expire);
            }
        }
        stateView.setText(state);
    }
}

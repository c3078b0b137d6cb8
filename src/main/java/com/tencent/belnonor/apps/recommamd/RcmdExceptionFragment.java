/*
 * Shows an error screen for a recommendation topic: an icon, a coloured title, an optional
 * subtitle and an optional action button, all taken from an ExceptionType constant. newInstance
 * puts the topic and the exception code into the arguments and sets the listener on the instance.
 * The lifecycle then runs in order: onAttach keeps the activity, onCreate reads the arguments,
 * onCreateView inflates the views and wires the button, and onActivityCreated fills the views. The
 * button asks the listener to swap in a content fragment chosen by the topic's status. If any
 * precondition fails, the host activity is finished.
 */
package com.tencent.belnonor.apps.recommamd;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;

/**
 * This is the exception state of app recommend
 */
public class RcmdExceptionFragment extends Fragment {

    /**
     * Both argument keys are built from RcmdLinearFragment's simple name. They only need to match
     * between newInstance, which writes them, and onCreate, which reads them.
     */
    public static final String TOPIC_ARGUMENT_KEY = RcmdLinearFragment.class.getSimpleName() + "_argument_topic";

    public static final String EXCEPTION_ARGUMENT_KEY = RcmdLinearFragment.class.getSimpleName() + "_argument_exception";

    /**
     * Each constant holds the look of one error state. A resource value of -1 means "none", and
     * bindException turns that into an empty line or a hidden button, so NO_DATA shows no button
     * and NO_NETWORK shows a retry button.
     */
    public enum ExceptionType {
        NO_DATA(0,
                R.drawable.blank_icon,
                Color.parseColor("#a0a0a0"),
                Color.parseColor("#ef8750"),
                R.string.rcmd_exception_no_data,
                -1,
                -1),

        NO_NETWORK(1,
                R.drawable.rcmd_exception_network_error,
                Color.parseColor("#ef8750"),
                Color.parseColor("#ef8750"),
                R.string.rcmd_exception_no_network,
                -1,
                R.string.str_retry);

        /**
         * A stable integer is stored in the arguments instead of the enum itself, and fromValue
         * maps it back.
         */
        final int code;

        int iconRes;

        int titleColor;

        int buttonColor;

        int titleRes;

        int subtitleRes;

        int buttonTextRes;

        /**
         * Enum constants are initialized before the other static fields, so NO_DATA already exists
         * here and this value is 0.
         */
        static final int DEFAULT_VALUE = NO_DATA.getValue();

        ExceptionType(int code, int iconRes, int titleColor, int buttonColor, int titleRes, int subtitleRes, int buttonTextRes) {
            this.code = code;
            this.iconRes = iconRes;
            this.titleColor = titleColor;
            this.buttonColor = buttonColor;
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
            this.buttonTextRes = buttonTextRes;
        }

        public int getValue() {
            return code;
        }

        /**
         * Any unknown code, for example 5, falls back to NO_DATA, so a bad argument still produces
         * a screen.
         */
        public static ExceptionType fromValue(int code) {
            switch (code) {
                case 0: {
                    return NO_DATA;
                }
                case 1: {
                    return NO_NETWORK;
                }
                default: {
                    return NO_DATA;
                }
            }
        }
    }

    private TopicInfo topicInfo;

    private ExceptionType exceptionType;

    private Activity activity;

    /**
     * The listener lives only in this field, not in the arguments. An instance not built by
     * newInstance therefore has a null listener, and onCreate then finishes the host activity.
     */
    private TaskController listener;

    private ImageView imageView;

    private TextView lineOneView;

    private TextView lineTwoView;

    private Button actionButton;

    /**
     * All three inputs are checked before anything is built. The topic and the exception code go
     * into the bundle, while the listener is set directly on the new instance.
     */
    public static Fragment newInstance(TopicInfo topicInfo, TaskController listener, ExceptionType exceptionType) {
        if (topicInfo == null || listener == null || exceptionType == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        Bundle args = new Bundle();
        args.putParcelable(TOPIC_ARGUMENT_KEY, topicInfo);
        args.putInt(EXCEPTION_ARGUMENT_KEY, exceptionType.getValue());
        Fragment fragment = new RcmdExceptionFragment();
        fragment.setArguments(args);
        ((RcmdExceptionFragment) fragment).setListener(listener);
        return fragment;
    }

    private void setListener(TaskController listener) {
        if (listener == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        this.listener = listener;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // When any input is missing, the host activity is ended rather than left with a half-built
        // screen. topicInfo then stays null, and onActivityCreated checks for that.
        if (activity == null || activity.isFinishing() || listener == null || args == null || args.getParcelable(TOPIC_ARGUMENT_KEY) == null) {
            finishHost();
            return;
        }
        topicInfo = args.getParcelable(TOPIC_ARGUMENT_KEY);
        // If the key is absent, DEFAULT_VALUE applies and the screen shows NO_DATA.
        exceptionType = ExceptionType.fromValue(args.getInt(EXCEPTION_ARGUMENT_KEY, ExceptionType.DEFAULT_VALUE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without views. The same failures leave topicInfo null
        // or the activity finishing, so onActivityCreated stops before bindException reaches the
        // unset views.
        if (activity == null || activity.isFinishing() || listener == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.layout_apprcmd_exception, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.rcmd_exception_image);
        lineOneView = (TextView) rootView.findViewById(R.id.rcmd_exception_line_one);
        lineTwoView = (TextView) rootView.findViewById(R.id.rcmd_exception_line_two);
        actionButton = (Button) rootView.findViewById(R.id.rcmd_exception_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the retry path: the error screen is replaced by a new content fragment
                // from createContentFragment for the same topic.
                if (listener != null) {
                    // to jump topic status changed
                    listener.attachFragment(createContentFragment(), false);
                }
            }
        });
        return rootView;
    }

    /**
     * The content layout is chosen from topicInfo.status: 4 gives the grid, 2 the linear list, and
     * 8 or any other value the card. For example, status 2 yields RcmdLinearFragment, and status 0
     * yields TopicCardFragment.
     */
    private Fragment createContentFragment() {
        Fragment fragment;
        switch (topicInfo.status) {
            case 4: {
                fragment = RcmdGridFragment.newInstance(topicInfo, listener);
                break;
            }
            case 2: {
                fragment = RcmdLinearFragment.newInstance(topicInfo, listener);
                break;
            }
            case 8: {
                fragment = TopicCardFragment.newInstance(topicInfo, listener);
                break;
            }
            default: {
                fragment = TopicCardFragment.newInstance(topicInfo, listener);
                break;
            }
        }
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // topicInfo is set only after onCreate passed all of its checks, so a null here means
        // setup failed earlier.
        if (topicInfo == null || activity == null || activity.isFinishing() || exceptionType == null) {
            finishHost();
            return;
        }
        bindException();
    }

    private void bindException() {
        imageView.setImageResource(exceptionType.iconRes);
        lineOneView.setTextColor(exceptionType.titleColor);
        actionButton.setBackgroundColor(exceptionType.buttonColor);

        lineOneView.setText(exceptionType.titleRes);
        // A non-positive value is the enum's "no text" marker, so -1 clears the line instead of
        // being passed to setText as a resource id.
        if (exceptionType.subtitleRes <= 0) {
            lineTwoView.setText("");
        } else {
            lineTwoView.setText(exceptionType.subtitleRes);
        }

        // Without button text, GONE removes the button from the layout, so NO_DATA offers no retry
        // action.
        if (exceptionType.buttonTextRes <= 0) {
            actionButton.setText("");
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setText(exceptionType.buttonTextRes);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The isFinishing check stops finish from being requested again when several lifecycle steps
     * fail in a row.
     */
    private void finishHost() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}

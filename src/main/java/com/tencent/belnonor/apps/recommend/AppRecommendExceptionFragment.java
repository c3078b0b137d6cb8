/*
 * Shows an error or empty-state screen for one recommendation topic, styled by an ExceptionType,
 * with an optional button that swaps in the topic's real content fragment. newInstance packs the
 * topic and the type's integer flag into the arguments and sets the navigator on the field.
 * onCreate unpacks them, onCreateView finds the views, and onActivityCreated binds the type's
 * image, colours and strings. If the activity, navigator, arguments or topic is missing at a
 * lifecycle step, the host activity is finished instead of showing the screen.
 */
package com.tencent.belnonor.apps.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import recommend.callback.AppActionListener;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

public class AppRecommendExceptionFragment extends Fragment {
    public static final String topicArgument = AppRecommendListFragment.class.getSimpleName() + "_argument_topic";
    public static final String exceptionArgument = AppRecommendListFragment.class.getSimpleName() + "_argument_exception";

    private TopicInfo topic;

    private ExceptionType exceptionType;

    /**
     * Set only through newInstance and never written into the arguments. An instance created any
     * other way, such as by the framework's no-argument constructor on recreation, has it null, so
     * onCreate finishes the activity.
     */
    private AppActionListener navigator;

    private Activity activity;

    private ImageView imageView;

    private TextView mainText;

    private TextView secondaryText;

    private Button actionButton;

    public static Fragment newInstance(TopicInfo topicInfo, AppActionListener navigator, ExceptionType type) {
        if (topicInfo == null || navigator == null || type == null) {
            throw new IllegalArgumentException("params can not be null!");
        }

        AppRecommendExceptionFragment fragment = new AppRecommendExceptionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(topicArgument, topicInfo);
        arguments.putInt(exceptionArgument, type.toInt());
        fragment.setArguments(arguments);
        fragment.setNavigator(navigator);
        return fragment;
    }

    private void setNavigator(AppActionListener navigator) {
        if (navigator == null) {
            throw new IllegalArgumentException("params can not be null!");
        }

        this.navigator = navigator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();

        if (activity == null || activity.isFinishing() || navigator == null
                || arguments == null
                || arguments.getParcelable(topicArgument) == null) {
            finishActivity();
            return;
        }

        this.topic = arguments.getParcelable(topicArgument);
        // An absent or unknown flag falls back to NO_DATA through both DEFAULT and fromInt, so
        // exceptionType is never null once this line runs.
        this.exceptionType = ExceptionType.fromInt(arguments.getInt(exceptionArgument, ExceptionType.DEFAULT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null || activity.isFinishing() || navigator == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.layout_apprcmd_exception, container, false);
        this.imageView = (ImageView) view.findViewById(R.id.rcmd_exception_image);
        this.mainText = (TextView) view.findViewById(R.id.rcmd_exception_line_one);
        this.secondaryText = (TextView) view.findViewById(R.id.rcmd_exception_line_two);
        this.actionButton = (Button) view.findViewById(R.id.rcmd_exception_button);
        this.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts as a retry: the navigator receives a new content fragment for the same
                // topic, for example a grid fragment when topic.type is 4.
                if (navigator != null) {
                    navigator.addFragment(createContentFragment(), false);
                }
            }
        });
        return view;
    }

    // Chooses the content fragment from the topic's display style
    private Fragment createContentFragment() {
        switch (this.topic.type) {
        case 2:
            return AppRecommendListFragment.newInstance(this.topic, this.navigator);
        case 4:
            return AppRecommendGridFragment.newInstance(this.topic, this.navigator);
        case 8:
            return AppRecommendCardFragment.newInstance(this.topic, this.navigator);

        }

        // Any type other than 2, 4 or 8, such as 0, falls through to the card fragment, the same
        // result as type 8.
        return AppRecommendCardFragment.newInstance(this.topic, this.navigator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Along with the isFinishing check, this covers every case where onCreateView returned
        // null, so bindViews never touches view fields that were left unset.
        if (this.topic == null || activity == null || activity.isFinishing()
                || this.exceptionType == null) {
            finishActivity();
            return;
        }

        bindViews();
    }

    private void bindViews() {

        this.imageView.setImageResource(this.exceptionType.imageRes);
        this.mainText.setTextColor(this.exceptionType.mainColor);
        this.actionButton.setBackgroundColor(this.exceptionType.buttonColor);
        this.mainText.setText(this.exceptionType.mainTitle);
        // Non-positive resource ids mean the text is absent. NO_DATA passes -1 for both subtitle
        // and button, so it shows an empty second line and no button. NO_NETWORK passes -1 only
        // for the subtitle, so its retry button stays visible.
        if (this.exceptionType.secondaryTitle <= 0) {
            this.secondaryText.setText("");
        } else {
            this.secondaryText.setText(this.exceptionType.secondaryTitle);
        }
        if (this.exceptionType.buttonTitle <= 0) {
            this.actionButton.setText("");
            this.actionButton.setVisibility(View.GONE);
        } else {
            this.actionButton.setText(this.exceptionType.buttonTitle);
            this.actionButton.setVisibility(View.VISIBLE);
        }
    }

    private void finishActivity() {

        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Each constant bundles the flag stored in the arguments, a drawable, the title and button
     * colours, and string resources for the title, subtitle and button label, with -1 marking an
     * absent string.
     */
    public enum ExceptionType {
        NO_DATA(0, R.drawable.empty, 0xffa0a0a0, 0xffef8750, R.string.rcmd_exception_no_data, -1, -1),
        NO_NETWORK(1, R.drawable.rcmd_exception_network_error, 0xffef8750, 0xffef8750, R.string.rcmd_exception_no_network, -1, R.string.str_retry);

        private ExceptionType(int flag, int imageResource, int titleColor, int buttonColor, int title, int subTitle, int label) {
            this.flag = flag;
            this.imageRes = imageResource;
            this.mainColor = titleColor;
            this.buttonColor = buttonColor;
            this.mainTitle = title;
            this.secondaryTitle = subTitle;
            this.buttonTitle = label;
        }

        public int toInt() {
            return this.flag;
        }

        /**
         * Inverse of toInt for the two defined flags; every other value, negatives included, maps
         * to NO_DATA.
         */
        public static ExceptionType fromInt(int flag) {
            switch(flag) {
            case 0:
                return NO_DATA;
            case 1:
                return NO_NETWORK;
            default:
                return NO_DATA;
            }
        }

        /**
         * Equals NO_DATA's flag, 0; onCreate uses it as the fallback when the arguments hold no
         * flag.
         */
        static final int DEFAULT = NO_DATA.toInt();
        final int flag;
        int imageRes;
        int mainColor;
        int buttonColor;
        int mainTitle;
        int secondaryTitle;
        int buttonTitle;
    }
}

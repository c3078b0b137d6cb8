/*
 * Draws a push panel with a title, description, button and image. The base class asks getView for
 * the content, and getView first calls loadConfigData to copy fields out of the push's content
 * info. A tap on either the body or the button reports a click and dismisses the panel, and the
 * panel also closes on its own after five seconds.
 */
package app.pushview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.belnonor.R;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.ui.NotificationPushView;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import common.display.ScreenUtil;

public class CustomPushView extends NotificationPushView {

    private TextView descView;
    private ImageView imageView;
    private Button buttonView;
    private TextView titleView3;

    @Override
    protected boolean shouldWrapWithBackground() {
        return false;
    }

    @Override
    protected int getPanelHeight() {
        // Fixed at 100 dp, converted to pixels for the current screen density.
        return ScreenUtil.dpToPx(100.0F);
    }

    @Override
    protected View getView() {
        FileLog.logInfo(toString(), "getView");
        // Must run before the views are filled, since the texts and image below come from the
        // fields it sets.
        loadConfigData();
        // The panel dismisses itself after 5000 ms.
        setAutoDismissMillis(5000L);

        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_custom_push, null, false);
        titleView3 = (TextView) rootView.findViewById(androidx.media.R.id.title);
        descView = (TextView) rootView.findViewById(R.id.desc);
        buttonView = (Button) rootView.findViewById(R.id.btn);

        imageView = (ImageView) rootView.findViewById(R.id.img);

        rootView.setOnClickListener(v -> {
            onBodyClick(v);
        });
        buttonView.setOnClickListener(v -> {
            onButtonClick(v);
        });

        // nullToEmpty keeps a missing field from reaching setText as null.
        titleView3.setText(StringUtil.nullToEmpty(this.title));
        descView.setText(StringUtil.nullToEmpty(this.body));
        buttonView.setText(StringUtil.nullToEmpty(this.detail));

        Glide.with(context).load(this.iconName).into(imageView);

        return rootView;
    }

    /**
     * Body and button taps both report a click and then dismiss the panel.
     */
    private void onBodyClick(View v) {
        notifyClick();
        dismiss(true);
    }

    private void onButtonClick(View v) {
        notifyClick();
        dismiss(true);
    }

    /**
     * Maps the summary to the title, imageUrl to the description text, the data4 extra to the
     * button label and the first tag to the image. With no content info it returns early and
     * leaves the fields as they were. A null extras map gives an empty label, and null or empty
     * tags give an empty image address.
     */
    protected void loadConfigData() {
        ContentInfoForPush.ContentInfo cf = this.pushInfo.getContentInfo().contentInfo;
        if (cf == null) {
            return;
        }
        this.title = cf.summary;
        this.body = cf.imageUrl;
        this.detail = cf.extras == null ? "" : cf.extras.get("data4");
        String imgUrl = cf.tags == null || cf.tags.isEmpty() ? "" : cf.tags.get(0);
        this.iconName = imgUrl;

        FileLog.logInfo(toString(), "configData title=" + title + " subtitle=" + body + " url=" + iconName + " btn"
                + detail);
    }

}

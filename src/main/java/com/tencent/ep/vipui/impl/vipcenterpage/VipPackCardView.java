/*
 * Card view that exposes its container, button and AppModel through getters. getBenefits returns
 * the model's privileges list. typeNames is a single static map shared by all instances and by any
 * other code that reads it.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.privilege.AppModel;
import app.privilege.PrivilegeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipPackCardView extends FrameLayout {



    public static final String TAG = "VIP-" + VipPackCardView.class.getSimpleName();
    private LinearLayout container;
    private Button button;

    private AppModel pack;


    public static Map<Integer, String> typeNames = new HashMap<>();

    public View getContainer() {
        return container;
    }

    public View getButton() {
        return button;
    }

    public AppModel getPack() {

        return pack;
    }

    public List<PrivilegeModel> getBenefits() {
        return pack.privileges;
    }

    /**
     * Only subclasses can construct it, and it passes a null Context to FrameLayout.
     */
    protected VipPackCardView() {
        super(null);
    }

}

package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.ui.autocheck.page.AutoDetectViewModel;

/**
 * Binding of the automatic-detection page (layout activity_auto_detecetion): its views, and the
 * page's view model as variable.
 */
public abstract class ActivityAutoDetectBinding extends ViewDataBinding {
    @NonNull
    public final Button backButton;
    @NonNull
    public final Button moreButton;
    @NonNull
    public final View contentItem;
    @NonNull
    public final TextView contentValue;
    @NonNull
    public final View rateItem;
    @NonNull
    public final TextView rateValue;
    @NonNull
    public final TextView permissionTip;
    @NonNull
    public final Button startButton;

    @Bindable
    protected AutoDetectViewModel viewModel;

    protected ActivityAutoDetectBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            Button backButton, Button moreButton, View contentItem, TextView contentValue, View rateItem,
            TextView rateValue, TextView permissionTip, Button startButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.moreButton = moreButton;
        this.contentItem = contentItem;
        this.contentValue = contentValue;
        this.rateItem = rateItem;
        this.rateValue = rateValue;
        this.permissionTip = permissionTip;
        this.startButton = startButton;
    }

    public abstract void setViewModel(@Nullable AutoDetectViewModel viewModel);
}

package binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.ui.autocheck.dialog.ContentChoosePresenter;

/**
 * Binding of the detection content chooser (layout dialog_auto_det_cont): close, one check box per
 * content item (checked from the presenter's flags, clicks toggle them) and confirm.
 */
public abstract class DialogAutoDetContBinding extends ViewDataBinding {
    @NonNull
    public final View closeView;
    @NonNull
    public final CheckBox contactCheck;
    @NonNull
    public final CheckBox smsCheck;
    @NonNull
    public final CheckBox fileCheck;
    @NonNull
    public final Button confirmButton;

    @Bindable
    protected ContentChoosePresenter presenter;

    protected DialogAutoDetContBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            View closeView, CheckBox contactCheck, CheckBox smsCheck, CheckBox fileCheck, Button confirmButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeView = closeView;
        this.contactCheck = contactCheck;
        this.smsCheck = smsCheck;
        this.fileCheck = fileCheck;
        this.confirmButton = confirmButton;
    }

    public abstract void setPresenter(@Nullable ContentChoosePresenter presenter);
}

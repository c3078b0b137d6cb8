package binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.ui.autocheck.dialog.RateChoosePresenter;

/**
 * Binding of the detection rate chooser (layout dialog_auto_det_rate): the three rate rows and
 * cancel, whose clicks go to the presenter.
 */
public abstract class DialogAutoDetRateBinding extends ViewDataBinding {
    @NonNull
    public final TextView rateEveryDay;
    @NonNull
    public final TextView rate7Days;
    @NonNull
    public final TextView rate14Days;
    @NonNull
    public final TextView rateCancel;

    @Bindable
    protected RateChoosePresenter presenter;

    protected DialogAutoDetRateBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            TextView rateEveryDay, TextView rate7Days, TextView rate14Days, TextView rateCancel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rateEveryDay = rateEveryDay;
        this.rate7Days = rate7Days;
        this.rate14Days = rate14Days;
        this.rateCancel = rateCancel;
    }

    public abstract void setPresenter(@Nullable RateChoosePresenter presenter);
}

package bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.autocheck.DetRate;
import com.tencent.belnonor.ui.autocheck.dialog.RateChoosePresenter;

import binding.DialogAutoDetRateBinding;

/**
 * Binding of dialog_auto_det_rate: slot 0 is the root, the rows take slots 1 to 4. Binding the
 * presenter points each row's click at it with that row's DetRate index.
 */
public class DialogAutoDetRateBindingImpl extends DialogAutoDetRateBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rate_every_day, 1);
        sViewsWithIds.put(R.id.rate_7_days, 2);
        sViewsWithIds.put(R.id.rate_14_days, 3);
        sViewsWithIds.put(R.id.rate_cancel, 4);
    }

    // 0x1: presenter, 0x2: everything
    private long dirtyFlags = -1;

    public DialogAutoDetRateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private DialogAutoDetRateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variable instanceof RateChoosePresenter) {
            setPresenter((RateChoosePresenter) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setPresenter(@Nullable RateChoosePresenter presenter) {
        this.presenter = presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        final RateChoosePresenter presenter = this.presenter;
        if (presenter == null) {
            rateEveryDay.setOnClickListener(null);
            rate7Days.setOnClickListener(null);
            rate14Days.setOnClickListener(null);
            rateCancel.setOnClickListener(null);
            return;
        }
        rateEveryDay.setOnClickListener(v -> presenter.onRateClick(DetRate.every_days));
        rate7Days.setOnClickListener(v -> presenter.onRateClick(DetRate._7_days));
        rate14Days.setOnClickListener(v -> presenter.onRateClick(DetRate._14_days));
        rateCancel.setOnClickListener(v -> presenter.onCancelClick());
    }
}

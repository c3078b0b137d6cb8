package bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.autocheck.DetContent;
import com.tencent.belnonor.ui.autocheck.dialog.ContentChoosePresenter;

import binding.DialogAutoDetContBinding;

/**
 * Binding of dialog_auto_det_cont: slot 0 is the root, the views with ids take slots 1 to 5. Each
 * pass checks the boxes from the presenter's flags and points their clicks and confirm at it.
 */
public class DialogAutoDetContBindingImpl extends DialogAutoDetContBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close_view, 1);
        sViewsWithIds.put(R.id.content_contact_check, 2);
        sViewsWithIds.put(R.id.content_sms_check, 3);
        sViewsWithIds.put(R.id.content_file_check, 4);
        sViewsWithIds.put(R.id.content_confirm, 5);
    }

    // 0x1: presenter, 0x2: everything
    private long dirtyFlags = -1;

    public DialogAutoDetContBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private DialogAutoDetContBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[3]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.Button) bindings[5]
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
        if (variable instanceof ContentChoosePresenter) {
            setPresenter((ContentChoosePresenter) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setPresenter(@Nullable ContentChoosePresenter presenter) {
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
        final ContentChoosePresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        contactCheck.setChecked(presenter.isChecked(DetContent.contact));
        smsCheck.setChecked(presenter.isChecked(DetContent.sms));
        fileCheck.setChecked(presenter.isChecked(DetContent.file));
        contactCheck.setOnClickListener(v -> presenter.onItemClick(DetContent.contact));
        smsCheck.setOnClickListener(v -> presenter.onItemClick(DetContent.sms));
        fileCheck.setOnClickListener(v -> presenter.onItemClick(DetContent.file));
        confirmButton.setOnClickListener(v -> presenter.onConfirmClick());
    }
}

package bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.autocheck.page.AutoDetectViewModel;

import databinding.ActivityAutoDetectBinding;

/**
 * Binding of activity_auto_detecetion: slot 0 is the root, the views with ids take slots 1 to 8.
 * The page writes the texts itself from the view model's live data, so nothing is bound here.
 */
public class ActivityAutoDetectionBindingImpl extends ActivityAutoDetectBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.more_button, 2);
        sViewsWithIds.put(R.id.content_item, 3);
        sViewsWithIds.put(R.id.content_value, 4);
        sViewsWithIds.put(R.id.rate_item, 5);
        sViewsWithIds.put(R.id.rate_value, 6);
        sViewsWithIds.put(R.id.permission_tip, 7);
        sViewsWithIds.put(R.id.start_button, 8);
    }

    private long dirtyFlags = -1;

    public ActivityAutoDetectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    private ActivityAutoDetectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[8]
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
        if (variable instanceof AutoDetectViewModel) {
            setViewModel((AutoDetectViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable AutoDetectViewModel viewModel) {
        this.viewModel = viewModel;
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
    }
}

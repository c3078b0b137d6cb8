package bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.autocheck.page.PerReqViewModel;

import databinding.ActivityPerReqBinding;

/**
 * Binding of activity_per_req: slot 0 is the root, the views with ids take slots 1 to 26. The
 * page writes the states itself from the view model's live data, so nothing is bound here.
 */
public class ActivityPerReqBindingImpl extends ActivityPerReqBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.close_button, 1);
        sViewsWithIds.put(R.id.result_icon, 2);
        sViewsWithIds.put(R.id.result_title, 3);
        sViewsWithIds.put(R.id.result_desc, 4);
        sViewsWithIds.put(R.id.detect_section, 5);
        sViewsWithIds.put(R.id.contact_item, 6);
        sViewsWithIds.put(R.id.contact_desc, 7);
        sViewsWithIds.put(R.id.contact_good_icon, 8);
        sViewsWithIds.put(R.id.contact_fix_button, 9);
        sViewsWithIds.put(R.id.sms_item, 10);
        sViewsWithIds.put(R.id.sms_desc, 11);
        sViewsWithIds.put(R.id.sms_good_icon, 12);
        sViewsWithIds.put(R.id.sms_fix_button, 13);
        sViewsWithIds.put(R.id.file_item, 14);
        sViewsWithIds.put(R.id.file_desc, 15);
        sViewsWithIds.put(R.id.file_good_icon, 16);
        sViewsWithIds.put(R.id.file_fix_button, 17);
        sViewsWithIds.put(R.id.backup_section, 18);
        sViewsWithIds.put(R.id.backup_primary_item, 19);
        sViewsWithIds.put(R.id.backup_primary_desc, 20);
        sViewsWithIds.put(R.id.backup_primary_good_icon, 21);
        sViewsWithIds.put(R.id.backup_primary_fix_button, 22);
        sViewsWithIds.put(R.id.backup_secondary_item, 23);
        sViewsWithIds.put(R.id.backup_secondary_desc, 24);
        sViewsWithIds.put(R.id.backup_secondary_good_icon, 25);
        sViewsWithIds.put(R.id.backup_secondary_fix_button, 26);
    }

    private long dirtyFlags = -1;

    public ActivityPerReqBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, null, sViewsWithIds));
    }

    private ActivityPerReqBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.Button) bindings[9]
            , (android.view.View) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.Button) bindings[13]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.Button) bindings[17]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.Button) bindings[22]
            , (android.view.View) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.Button) bindings[26]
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
        if (variable instanceof PerReqViewModel) {
            setViewModel((PerReqViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PerReqViewModel viewModel) {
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

/*
 * Concrete binding for the comment screen that keeps the content input's maximum length in step
 * with the view model's page size. The constructor collects views into a seven-slot array, hands
 * them to CommentBinding and marks everything dirty. setViewModel, and change callbacks from the
 * registered model, OR bits into dirtyFlags under this object's lock. executeBindings later takes
 * and clears those bits, reads getPageSize and applies it with setMaxLength. The flags are the
 * only state shared between these paths.
 */
package app.comment.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.R;

public class CommentBindingImpl extends CommentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to array slots 2 to 6. Slots 0 (root) and 1 (content input) have no entry
        // here, so mapBindings fills them from their binding tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comment_top_bar, 2);
        sViewsWithIds.put(R.id.comment_recycler_view, 3);
        sViewsWithIds.put(R.id.comment_btn_send, 4);
        sViewsWithIds.put(R.id.comment_scroll, 5);
        sViewsWithIds.put(R.id.comment_line, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    // 0x1: viewModel, 0x2: viewModel.pageSize, 0x4: everything
    private long dirtyFlags = -1;
    public CommentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CommentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed slot, which updateRegistration(0, …) uses for the view
        // model. The casts fix which array slot feeds each CommentBinding field.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.view.View) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.tencent.belnonor.apps.comment.view.MaxHeightScrollView) bindings[5]
            , (com.tencent.belnonor.ui.components.AndroidLTopbar) bindings[2]
            );
        // Tags are cleared once the views are mapped. invalidateAll then forces a first binding
        // pass in which a missing model gives a max length of 0.
        this.contentInput.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 rather than ORing it is enough, since executeBindings tests every
                // bit against the mask 0x7.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6: viewModel
        if (6 == variableId) {
            setViewModel((com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel viewModel) {
        // Moves the slot-0 change listener from the previous model to this one, so later property
        // changes arrive through onFieldChange.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onViewModelChanged((com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelChanged(com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel ViewModel, int fieldId) {
        // Field 0 means any property changed and 7 is pageSize. Returning true asks the base class
        // to schedule a rebind; other ids are ignored.
        switch (fieldId) {
            // any property
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            // pageSize
            case 7: {
                synchronized(this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change that arrives while views
            // are being updated sets new bits for the next pass rather than being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int viewModelPageSize = 0;
        com.tencent.belnonor.apps.comment.viewmodel.CommentPagingModel viewModel = this.viewModel;

        // Every dirty bit leads here. For example, a pageSize notification sets 0x2, and 0x2 & 0x7
        // is non-zero, so the size is read again.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.pageSize
                viewModelPageSize = viewModel.getPageSize();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.contentInput, viewModelPageSize);
        }
    }
}

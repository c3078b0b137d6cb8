// Stands in for androidx.databinding.DataBinderMapper of the androidx data binding runtime
// (databinding-runtime), which the registry does not serve: maps a layout id to the generated
// binding class of that layout.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** Binds the root of a layout; null when the layout is not one of this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** Binds the roots of a merge layout; null when the layout is not one of this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** Layout id for a root tag "layout/<name>_0", or 0 when the tag is not one of this mapper's. */
    public abstract int getLayoutId(String tag);

    /** Name of a BR id, or null when it is not one of this mapper's. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of the modules this one depends on; they are merged in after it. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

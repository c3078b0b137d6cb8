package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tencent.belnonor.ui.autocheck.page.PerReqViewModel;

/**
 * Binding of the detection permission page (layout activity_per_req): the result header, the
 * detection items and the backup items, each with its description, granted icon and fix button;
 * the page's view model as variable.
 */
public abstract class ActivityPerReqBinding extends ViewDataBinding {
    @NonNull
    public final Button closeButton;
    @NonNull
    public final ImageView resultIcon;
    @NonNull
    public final TextView resultTitle;
    @NonNull
    public final TextView resultDesc;
    @NonNull
    public final View detectSection;
    @NonNull
    public final View contactItem;
    @NonNull
    public final TextView contactDesc;
    @NonNull
    public final ImageView contactGoodIcon;
    @NonNull
    public final Button contactFixButton;
    @NonNull
    public final View smsItem;
    @NonNull
    public final TextView smsDesc;
    @NonNull
    public final ImageView smsGoodIcon;
    @NonNull
    public final Button smsFixButton;
    @NonNull
    public final View fileItem;
    @NonNull
    public final TextView fileDesc;
    @NonNull
    public final ImageView fileGoodIcon;
    @NonNull
    public final Button fileFixButton;
    @NonNull
    public final View backupSection;
    @NonNull
    public final View backupPrimaryItem;
    @NonNull
    public final TextView backupPrimaryDesc;
    @NonNull
    public final ImageView backupPrimaryGoodIcon;
    @NonNull
    public final Button backupPrimaryFixButton;
    @NonNull
    public final View backupSecondaryItem;
    @NonNull
    public final TextView backupSecondaryDesc;
    @NonNull
    public final ImageView backupSecondaryGoodIcon;
    @NonNull
    public final Button backupSecondaryFixButton;

    @Bindable
    protected PerReqViewModel viewModel;

    protected ActivityPerReqBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
            Button closeButton,
            ImageView resultIcon,
            TextView resultTitle,
            TextView resultDesc,
            View detectSection,
            View contactItem,
            TextView contactDesc,
            ImageView contactGoodIcon,
            Button contactFixButton,
            View smsItem,
            TextView smsDesc,
            ImageView smsGoodIcon,
            Button smsFixButton,
            View fileItem,
            TextView fileDesc,
            ImageView fileGoodIcon,
            Button fileFixButton,
            View backupSection,
            View backupPrimaryItem,
            TextView backupPrimaryDesc,
            ImageView backupPrimaryGoodIcon,
            Button backupPrimaryFixButton,
            View backupSecondaryItem,
            TextView backupSecondaryDesc,
            ImageView backupSecondaryGoodIcon,
            Button backupSecondaryFixButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.resultIcon = resultIcon;
        this.resultTitle = resultTitle;
        this.resultDesc = resultDesc;
        this.detectSection = detectSection;
        this.contactItem = contactItem;
        this.contactDesc = contactDesc;
        this.contactGoodIcon = contactGoodIcon;
        this.contactFixButton = contactFixButton;
        this.smsItem = smsItem;
        this.smsDesc = smsDesc;
        this.smsGoodIcon = smsGoodIcon;
        this.smsFixButton = smsFixButton;
        this.fileItem = fileItem;
        this.fileDesc = fileDesc;
        this.fileGoodIcon = fileGoodIcon;
        this.fileFixButton = fileFixButton;
        this.backupSection = backupSection;
        this.backupPrimaryItem = backupPrimaryItem;
        this.backupPrimaryDesc = backupPrimaryDesc;
        this.backupPrimaryGoodIcon = backupPrimaryGoodIcon;
        this.backupPrimaryFixButton = backupPrimaryFixButton;
        this.backupSecondaryItem = backupSecondaryItem;
        this.backupSecondaryDesc = backupSecondaryDesc;
        this.backupSecondaryGoodIcon = backupSecondaryGoodIcon;
        this.backupSecondaryFixButton = backupSecondaryFixButton;
    }

    public abstract void setViewModel(@Nullable PerReqViewModel viewModel);
}

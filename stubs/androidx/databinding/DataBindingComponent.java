// Stands in for androidx.databinding.DataBindingComponent, which the androidx data binding
// compiler (not served by the registry) generates into the app with one getter per class holding
// instance binding adapters. The tree's only binding adapter (CommentActivity.loadImage) is
// static, so the generated interface has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}

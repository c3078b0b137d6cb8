// Stands in for androidx.databinding.DataBinderMapperImpl, which the androidx data binding compiler
// (not served by the registry) generates into the app: the mapper DataBindingUtil asks, merging the
// app's own mapper com.tencent.belnonor.DataBinderMapperImpl (the comment and auto-detection
// layouts); its dependency (the adapters library's mapper) is merged in after it.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tencent.belnonor.DataBinderMapperImpl());
    }
}

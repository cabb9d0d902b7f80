package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: it hands on to the app's mapper, which brings in the mappers
 * of its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dordezo.keepsolidsmartdns.DataBinderMapperImpl());
  }
}

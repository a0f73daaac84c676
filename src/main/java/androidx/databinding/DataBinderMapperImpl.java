/*
 * Combines the mappers DataBindingUtil consults when it inflates a layout, so bindings resolve
 * through the app's own mapper.
 */
package androidx.databinding;

/**
 * DataBindingUtil creates this class by name; the data binding compiler normally generates it.
 * Written by hand here: it merges the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.ixbetia.parceltrack.DataBinderMapperImpl());
    }
}

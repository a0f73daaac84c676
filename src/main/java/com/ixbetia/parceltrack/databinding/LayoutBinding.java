/*
 * A ViewDataBinding with no variables and no observed fields: it keeps one dirty flag, set by
 * invalidateAll and cleared by executeBindings, and that flag is all that hasPendingBindings
 * reports.
 */
package com.ixbetia.parceltrack.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the data binding compiler generates for a layout without variables, written by hand: the
 * subclasses only hold the layout's views that the code uses, looked up by id.
 */
public abstract class LayoutBinding extends ViewDataBinding {
    /**
     * Starts dirty, so the binding reports pending work until its first executeBindings.
     */
    private long dirtyFlags = 1L;

    protected LayoutBinding(DataBindingComponent component, View root) {
        // Zero observable fields, which matches onFieldChange never reporting a change.
        super(component, root, 0);
        // Tags the root so DataBindingUtil can find this binding again from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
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
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells callers that no variable id is recognised.
        return false;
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

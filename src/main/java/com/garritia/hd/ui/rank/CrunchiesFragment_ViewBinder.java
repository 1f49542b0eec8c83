/*
 * Implements ButterKnife's ViewBinder for CrunchiesFragment by returning a
 * CrunchiesFragment_ViewBinding that fills the fragment's view fields from source.
 */
package com.garritia.hd.ui.rank;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CrunchiesFragment_ViewBinder
        implements ViewBinder<CrunchiesFragment> {
    @Override
    public Unbinder bind(Finder finder, CrunchiesFragment target, Object source) {
        return new CrunchiesFragment_ViewBinding<>(target, finder, source);
    }
}

/*
 * Connects the seven layout views of PackageDetailsListView to its fields by id and clears them
 * again. bind looks up each id in the source, casts it to the field's type and assigns it; unbind
 * nulls the same fields so the binder keeps no view references.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class PackageDetailsListView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.PackageDetailsListView>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required: if an id is missing from the inflated layout, the finder fails and
     * reports the quoted field name. The layout must therefore contain every id listed here, and
     * each find is paired with the cast for that same id.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.detailsList, "field 'detailsList'");
        target.detailsList = finder.castView(view, R.id.detailsList, "field 'detailsList'");
        view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
        target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
        view = finder.findRequiredView(source, R.id.subTitleLabel, "field 'subTitleLabel'");
        target.subTitleLabel = finder.castView(view, R.id.subTitleLabel, "field 'subTitleLabel'");
        view = finder.findRequiredView(source, R.id.priceLabel, "field 'priceLabel'");
        target.priceLabel = finder.castView(view, R.id.priceLabel, "field 'priceLabel'");
        view = finder.findRequiredView(source, R.id.includeLabel, "field 'includeLabel'");
        target.includeLabel = finder.castView(view, R.id.includeLabel, "field 'includeLabel'");
        view = finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'");
        target.refreshLayout = finder.castView(view, R.id.refreshLayout, "field 'refreshLayout'");
        view = finder.findRequiredView(source, R.id.segmentedGroup, "field 'segmentedGroup'");
        target.segmentedGroup = finder.castView(view, R.id.segmentedGroup,
                "field 'segmentedGroup'");
    }

    @Override public void unbind(T target) {
        target.detailsList = null;
        target.titleLabel = null;
        target.subTitleLabel = null;
        target.priceLabel = null;
        target.includeLabel = null;
        target.refreshLayout = null;
        target.segmentedGroup = null;
    }
}

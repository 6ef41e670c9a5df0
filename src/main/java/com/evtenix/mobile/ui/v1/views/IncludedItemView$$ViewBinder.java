/*
 * Binds IncludedItemView's icon, labels, dividers and header row to its fields by id, throwing if
 * any id is missing from source. unbind nulls them again.
 */
package com.evtenix.mobile.ui.v1.views;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class IncludedItemView$$ViewBinder<T extends IncludedItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.includedIcon = finder.castView(finder.findRequiredView(source, R.id.includedIcon, "field 'includedIcon'"), R.id.includedIcon, "field 'includedIcon'");
    target.detailLabel = finder.castView(finder.findRequiredView(source, R.id.detailLabel, "field 'detailLabel'"), R.id.detailLabel, "field 'detailLabel'");
    // Both dividers are plain Views, so they are assigned without a cast.
    target.topDivider = finder.findRequiredView(source, R.id.topDivider, "field 'topDivider'");
    target.titleLabel = finder.castView(finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'"), R.id.titleLabel, "field 'titleLabel'");
    target.bottomDivider = finder.findRequiredView(source, R.id.bottomDivider, "field 'bottomDivider'");
    target.segmentTitle = finder.castView(finder.findRequiredView(source, R.id.segmentTitle, "field 'segmentTitle'"), R.id.segmentTitle, "field 'segmentTitle'");
  }

  @Override public void unbind(T target) {
    // After unbind these fields stay null until bind runs again, so setDataSource needs a bound
    // view.
    target.includedIcon = null;
    target.detailLabel = null;
    target.topDivider = null;
    target.titleLabel = null;
    target.bottomDivider = null;
    target.segmentTitle = null;
  }
}

/*
 * Binds the @Bind fields of an OrderDetailsCell to views looked up by id in the given source, and
 * nulls them again on unbind. It also wires the subtitle's click to the cell's handler. The cell's
 * fields stay null until bind has run.
 */
package com.evtenix.mobile.ui.subviews;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class OrderDetailsCell$$ViewBinder<T extends OrderDetailsCell> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every one of
    // these views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.iconImage, "field 'iconImage'");
    target.iconImage = finder.castView(view, R.id.iconImage, "field 'iconImage'");
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.subTitleLabel, "field 'subTitleLabel' and method 'setSubTitleLabelClicked'");
    target.subTitleLabel = finder.castView(view, R.id.subTitleLabel, "field 'subTitleLabel'");
    // Subtitle clicks pass through a debouncing listener, which filters rapid repeated taps before
    // calling setSubTitleLabelClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setSubTitleLabelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.containerView, "field 'containerView'");
    target.containerView = view;
  }

  /**
   * Only the field references are cleared. The click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.iconImage = null;
    target.titleLabel = null;
    target.subTitleLabel = null;
    target.containerView = null;
  }
}

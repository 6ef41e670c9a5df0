/*
 * Connects MainActivity's container field to the R.id.container view in the inflated layout when
 * bound, and sets the field back to null on unbind.
 */
package com.evtenix.app;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.mobile.ui.pathview.FramePathContainerView;

public class MainActivity$$ViewBinder<T extends com.evtenix.app.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description if the layout has no R.id.container view.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
  }

  @Override public void unbind(T target) {
    target.container = null;
  }
}

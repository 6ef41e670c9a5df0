/*
 * Connects the annotated fields of PackageDetailsView to the views with matching ids in its
 * layout, and sends clicks on three of them to the view's handlers. bind looks up each id through
 * the finder, which fails if the view is missing. It then casts the view to the field's type and
 * stores it. unbind clears the same eight fields, so the target keeps no view references after it
 * detaches.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class PackageDetailsView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.PackageDetailsView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup, and each click listener is attached to the view found just
    // before it, so a lookup and its listener must stay next to each other.
    View view;
    view = finder.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'back'");
    target.backButton = finder.castView(view, R.id.backButton, "field 'backButton'");
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables them, so a
    // quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.tabsList, "field 'tabsList'");
    target.tabsList = finder.castView(view, R.id.tabsList, "field 'tabsList'");
    view = finder.findRequiredView(source, R.id.tabsScroller, "field 'tabsScroller'");
    target.tabsScroller = finder.castView(view, R.id.tabsScroller, "field 'tabsScroller'");
    view = finder.findRequiredView(source, R.id.addServicesBtn, "field 'addServicesBtn' and method 'addServices'");
    target.addServicesBtn = finder.castView(view, R.id.addServicesBtn, "field 'addServicesBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addServices();
      }
    });
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
  }

  /**
   * Clears exactly the set of fields that bind fills, so adding a field to bind needs a matching
   * line here.
   */
  @Override
  public void unbind(T target) {
    target.backButton = null;
    target.titleLabel = null;
    target.cancelButton = null;
    target.header = null;
    target.tabsList = null;
    target.tabsScroller = null;
    target.addServicesBtn = null;
    target.pager = null;
  }
}

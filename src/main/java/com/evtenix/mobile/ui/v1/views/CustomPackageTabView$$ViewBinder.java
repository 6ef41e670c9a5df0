/*
 * Connects CustomPackageTabView to its inflated layout. bind stores the check image, name label,
 * indicator image and tab container in the target's fields and makes a debounced tap on the tab
 * call tab(); unbind nulls all four fields.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

// Generated code from Butter Knife. Do not modify!
public class CustomPackageTabView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.CustomPackageTabView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkedStateImage, "field 'checkedStateImage'");
    target.checkedStateImage = finder.castView(view, R.id.checkedStateImage, "field 'checkedStateImage'");
    view = finder.findRequiredView(source, R.id.packageNameLabel, "field 'packageNameLabel'");
    target.packageNameLabel = finder.castView(view, R.id.packageNameLabel, "field 'packageNameLabel'");
    view = finder.findRequiredView(source, R.id.indicatorImage, "field 'indicatorImage'");
    target.indicatorImage = finder.castView(view, R.id.indicatorImage, "field 'indicatorImage'");
    // The tab view is both stored and given the listener, so its description names the field and
    // the method; a missing id fails bind with this text.
    view = finder.findRequiredView(source, R.id.tab, "field 'tab' and method 'tab'");
    target.tab = finder.castView(view, R.id.tab, "field 'tab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tab();
      }
    });
  }

  @Override public void unbind(T target) {
    target.checkedStateImage = null;
    target.packageNameLabel = null;
    target.indicatorImage = null;
    target.tab = null;
  }
}

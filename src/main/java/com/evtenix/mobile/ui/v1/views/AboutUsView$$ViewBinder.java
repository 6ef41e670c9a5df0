/*
 * Connects an AboutUsView to its inflated layout. bind looks up each id in source through the
 * finder, stores the title and description labels in the target's fields, and attaches click
 * listeners that call the target's menu and aboutUsMoreClicked methods. Every lookup is required,
 * so a missing id fails with the quoted field or method description. unbind clears only the two
 * label fields and leaves the click listeners attached.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class AboutUsView$$ViewBinder<T extends AboutUsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.menuButton, "method 'menu'");
    // DebouncingOnClickListener drops taps that arrive while an earlier click is still being
    // handled, so menu runs once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu();
      }
    });
    view = finder.findRequiredView(source, R.id.moreButton, "method 'aboutUsMoreClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.aboutUsMoreClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.descLabel = null;
  }
}

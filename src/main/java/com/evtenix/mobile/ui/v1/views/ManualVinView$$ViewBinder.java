/*
 * Connects ManualVinView to its inflated layout: bind looks up each view by resource id, stores it
 * in the matching field of the target and attaches click handlers that call the target's scan,
 * add, back and cancel methods. unbind clears the stored fields again. ManualVinView reaches these
 * two methods through ButterKnife.bind when it is attached and ButterKnife.unbind when it is
 * detached.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class ManualVinView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.ManualVinView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids makes binding fail with an
   * error quoting the description string, such as "field 'titleLabel'".
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.textInputView, "field 'textInputView'");
    target.textInputView = finder.castView(view, R.id.textInputView, "field 'textInputView'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.scanVinButton, "field 'scanVinButton' and method 'scanVin'");
    target.scanVinButton = finder.castView(view, R.id.scanVinButton, "field 'scanVinButton'");
    // The debouncing listener drops clicks that arrive before it re-enables itself after handling
    // one, so a quick double tap runs scanVin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.scanVin();
      }
    });
    view = finder.findRequiredView(source, R.id.addVinButton, "field 'addVinButton' and method 'addVin'");
    target.addVinButton = finder.castView(view, R.id.addVinButton, "field 'addVinButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addVin();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonLayout, "field 'buttonLayout'");
    target.buttonLayout = finder.castView(view, R.id.buttonLayout, "field 'buttonLayout'");
    // The back and cross buttons get only click handlers and no fields, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.crossButton, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancel();
      }
    });
  }

  /**
   * Only field references are cleared; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.textInputView = null;
    target.descLabel = null;
    target.scanVinButton = null;
    target.addVinButton = null;
    target.buttonLayout = null;
  }
}

/*
 * Connects a BarcodeScannerView to its layout. bind looks up each required child by id and stores
 * it in the matching field. It also wires the flash and cancel buttons to the view's flash() and
 * cancel() methods through debouncing click listeners. unbind clears the four fields again.
 * findRequiredView fails when an id is missing from the layout, and each description string names
 * the field and method for that error.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class BarcodeScannerView$$ViewBinder<T extends BarcodeScannerView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.zxingScannerView, "field 'zxingScannerView'");
    target.zxingScannerView = finder.castView(view, R.id.zxingScannerView, "field 'zxingScannerView'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.flashButton, "field 'flashButton' and method 'flash'");
    target.flashButton = finder.castView(view, R.id.flashButton, "field 'flashButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.flash();
      }
    });
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancel'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners stay set on the button views and still
   * refer to the target.
   */
  @Override public void unbind(T target) {
    target.zxingScannerView = null;
    target.descLabel = null;
    target.flashButton = null;
    target.cancelButton = null;
  }
}

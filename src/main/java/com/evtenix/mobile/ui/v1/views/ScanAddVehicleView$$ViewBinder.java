/*
 * Connects a ScanAddVehicleView's layout to its fields and buttons. bind looks up each required
 * view in source by id, casts it into the matching field on target, and attaches debouncing click
 * listeners for four buttons. Two of those buttons, dontSeeButton and scanButton, are also stored
 * as fields, while back and cross only get listeners. unbind nulls all seven fields and leaves the
 * listeners on the views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class ScanAddVehicleView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.ScanAddVehicleView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used in the error raised when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = finder.castView(view, R.id.header, "field 'header'");
    view = finder.findRequiredView(source, R.id.subHeaderLabel, "field 'subHeaderLabel'");
    target.subHeaderLabel = finder.castView(view, R.id.subHeaderLabel, "field 'subHeaderLabel'");
    view = finder.findRequiredView(source, R.id.barcodeVehicleImage, "field 'barcodeVehicleImage'");
    target.barcodeVehicleImage = finder.castView(view, R.id.barcodeVehicleImage, "field 'barcodeVehicleImage'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    // One lookup serves both the field and the click handler, so its description names both
    // members for the error message.
    view = finder.findRequiredView(source, R.id.dontSeeButton, "field 'dontSeeButton' and method 'dontSeeBarcode'");
    target.dontSeeButton = finder.castView(view, R.id.dontSeeButton, "field 'dontSeeButton'");
    // Debouncing drops extra clicks until the listener re-enables on the main thread, so one tap
    // opens one manual VIN screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.dontSeeBarcode();
      }
    });
    view = finder.findRequiredView(source, R.id.scanButton, "field 'scanButton' and method 'scan'");
    target.scanButton = finder.castView(view, R.id.scanButton, "field 'scanButton'");
    // A quick double tap on scan starts at most one permission request or scan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.scan();
      }
    });
    // The back and cross buttons are not kept as fields; they need only a click listener.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.crossButton, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.cancel();
      }
    });
  }

  /**
   * Only the seven fields are cleared; the listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.titleLabel = null;
    target.header = null;
    target.subHeaderLabel = null;
    target.barcodeVehicleImage = null;
    target.descLabel = null;
    target.dontSeeButton = null;
    target.scanButton = null;
  }
}

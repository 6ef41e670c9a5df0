/*
 * Connects AddVehicleView to its layout. bind stores the title label, description label and VIN
 * button in the target's fields. It also attaches debounced click listeners that call addVin and
 * back. unbind nulls the three fields again.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class AddVehicleView$$ViewBinder<T extends AddVehicleView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.addVinButton, "field 'addVinButton' and method 'addVin'");
    target.addVinButton = finder.castView(view, R.id.addVinButton, "field 'addVinButton'");
    // Debounced so that a fast double tap triggers the scan navigation only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.addVin();
      }
    });
    // The back button is looked up only to receive a listener; it has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.descLabel = null;
    target.addVinButton = null;
  }
}

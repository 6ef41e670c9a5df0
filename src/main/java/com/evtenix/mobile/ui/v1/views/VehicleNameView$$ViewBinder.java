/*
 * Wires a VehicleNameView's six view fields to their layout ids and clears them again. bind looks
 * up each required view under source, casts it to the field's type and stores it on the target.
 * The add-vehicle button also gets a debounced click listener that calls addVehicle.
 * VehicleNameView calls bind when it is attached to the window and unbind when it is detached, so
 * the fields are only usable between those two calls.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class VehicleNameView$$ViewBinder<T extends VehicleNameView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what ButterKnife puts in the error it raises when this id is
    // missing from the layout, so a missing view stops binding at that field.
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.vehicleImage, "field 'vehicleImage'");
    target.vehicleImage = finder.castView(view, R.id.vehicleImage, "field 'vehicleImage'");
    view = finder.findRequiredView(source, R.id.textInputView, "field 'textInputView'");
    target.textInputView = finder.castView(view, R.id.textInputView, "field 'textInputView'");
    view = finder.findRequiredView(source, R.id.errorLabel, "field 'errorLabel'");
    target.errorLabel = finder.castView(view, R.id.errorLabel, "field 'errorLabel'");
    view = finder.findRequiredView(source, R.id.addVehicleButton, "field 'addVehicleButton' and method 'addVehicle'");
    target.addVehicleButton = finder.castView(view, R.id.addVehicleButton, "field 'addVehicleButton'");
    // The debouncing listener drops rapid repeated clicks, so a quick double tap calls addVehicle
    // once and does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addVehicle();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonLayout, "field 'buttonLayout'");
    target.buttonLayout = finder.castView(view, R.id.buttonLayout, "field 'buttonLayout'");
  }

  /**
   * Only the fields are cleared; the click listener stays on the button view itself.
   */
  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.vehicleImage = null;
    target.textInputView = null;
    target.errorLabel = null;
    target.addVehicleButton = null;
    target.buttonLayout = null;
  }
}

/*
 * Connects a WelcomeView's five view fields to their layout ids and adds debounced click
 * listeners: the menu button calls menu and the add-vehicle button calls addVehicle. Each required
 * view is looked up under source, cast to its field's type and stored on the target, and a missing
 * id stops binding with an error naming the field. unbind nulls the five fields and leaves the
 * listeners on the views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class WelcomeView$$ViewBinder<T extends WelcomeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // This view is both stored in a field and given a listener, which is why one lookup serves
    // both.
    view = finder.findRequiredView(source, R.id.menuButton, "field 'menuButton' and method 'menu'");
    target.menuButton = finder.castView(view, R.id.menuButton, "field 'menuButton'");
    // Debouncing drops rapid repeated taps, so one burst opens the menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.menu();
      }
    });
    view = finder.findRequiredView(source, R.id.slickLabel, "field 'slickLabel'");
    target.slickLabel = finder.castView(view, R.id.slickLabel, "field 'slickLabel'");
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.addVehicleButton, "field 'addVehicleButton' and method 'addVehicle'");
    target.addVehicleButton = finder.castView(view, R.id.addVehicleButton, "field 'addVehicleButton'");
    // One burst of taps opens a single dialog rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addVehicle();
      }
    });
  }

  @Override public void unbind(T target) {
    target.menuButton = null;
    target.slickLabel = null;
    target.titleLabel = null;
    target.descLabel = null;
    target.addVehicleButton = null;
  }
}

/*
 * Connects AddVehicleConfirmationView to its layout. bind looks up each of the thirteen widgets by
 * resource id within the source, casts each to its field's type and stores it on the target. It
 * also gives the two buttons debounced click listeners that call the target's handlers. unbind
 * nulls every field again. The view calls ButterKnife.bind when attached and ButterKnife.unbind
 * when detached, so the fields hold widgets only between those two calls.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class AddVehicleConfirmationView$$ViewBinder<T extends AddVehicleConfirmationView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for the ids; here it is the view itself, so every id must exist
   * among its descendants. The one local view is reused for each lookup, and each description
   * string names the field, and the method where there is one, so a failure is reported against
   * them.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null, so a layout that lacks any of these ids
    // breaks binding as a whole rather than leaving one field null.
    view = finder.findRequiredView(source, R.id.vehicleTitleLabel, "field 'vehicleTitle'");
    // castView converts the found view to the declared field type, so a layout widget of the wrong
    // class fails at this step.
    target.vehicleTitle = finder.castView(view, R.id.vehicleTitleLabel, "field 'vehicleTitle'");
    view = finder.findRequiredView(source, R.id.modelYearLabel, "field 'modelYearText'");
    target.modelYearText = finder.castView(view, R.id.modelYearLabel, "field 'modelYearText'");
    view = finder.findRequiredView(source, R.id.modelLabel, "field 'modelLabel'");
    target.modelLabel = finder.castView(view, R.id.modelLabel, "field 'modelLabel'");
    view = finder.findRequiredView(source, R.id.specificationLabel, "field 'specificationLabel'");
    target.specificationLabel = finder.castView(view, R.id.specificationLabel, "field 'specificationLabel'");
    view = finder.findRequiredView(source, R.id.oilTypeLabel, "field 'oilTypeLabel'");
    target.oilTypeLabel = finder.castView(view, R.id.oilTypeLabel, "field 'oilTypeLabel'");
    view = finder.findRequiredView(source, R.id.durationMilesLabel, "field 'durationMilesLabel'");
    target.durationMilesLabel = finder.castView(view, R.id.durationMilesLabel, "field 'durationMilesLabel'");
    view = finder.findRequiredView(source, R.id.durationMonthsLabel, "field 'durationMonthsLabel'");
    target.durationMonthsLabel = finder.castView(view, R.id.durationMonthsLabel, "field 'durationMonthsLabel'");
    view = finder.findRequiredView(source, R.id.serviceHistoryLabel, "field 'serviceHistoryLabel'");
    target.serviceHistoryLabel = finder.castView(view, R.id.serviceHistoryLabel, "field 'serviceHistoryLabel'");
    view = finder.findRequiredView(source, R.id.serviceDateLabel, "field 'serviceDateLabel'");
    target.serviceDateLabel = finder.castView(view, R.id.serviceDateLabel, "field 'serviceDateLabel'");
    view = finder.findRequiredView(source, R.id.serviceMilesLabel, "field 'serviceMilesLabel'");
    target.serviceMilesLabel = finder.castView(view, R.id.serviceMilesLabel, "field 'serviceMilesLabel'");
    view = finder.findRequiredView(source, R.id.vehicleImage, "field 'vehicleImage'");
    target.vehicleImage = finder.castView(view, R.id.vehicleImage, "field 'vehicleImage'");
    // Lookup and cast are separate so the same raw view can both become the field and then receive
    // the click listener.
    view = finder.findRequiredView(source, R.id.myVehicleButton, "field 'myVehicleButton' and method 'myVehicleClicked'");
    target.myVehicleButton = finder.castView(view, R.id.myVehicleButton, "field 'myVehicleButton'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap cannot start two navigations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        // target is final so the anonymous listener can capture it; the listener keeps a reference
        // to the view for as long as the button holds it.
        target.myVehicleClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tryAgainButton, "field 'tryAgainButton' and method 'tryAgainClicked'");
    target.tryAgainButton = finder.castView(view, R.id.tryAgainButton, "field 'tryAgainButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.tryAgainClicked();
      }
    });
  }

  /**
   * Clears exactly the fields set in bind, so the view drops its widget references after
   * detaching; the click listeners themselves stay on the buttons.
   */
  @Override public void unbind(T target) {
    target.vehicleTitle = null;
    target.modelYearText = null;
    target.modelLabel = null;
    target.specificationLabel = null;
    target.oilTypeLabel = null;
    target.durationMilesLabel = null;
    target.durationMonthsLabel = null;
    target.serviceHistoryLabel = null;
    target.serviceDateLabel = null;
    target.serviceMilesLabel = null;
    target.vehicleImage = null;
    target.myVehicleButton = null;
    target.tryAgainButton = null;
  }
}

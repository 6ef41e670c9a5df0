/*
 * Connects the views of an inflated EditSpecView layout to the view's fields and click handlers
 * through ButterKnife's Finder. bind looks up each required id in the source, casts it into the
 * matching field on the target, and attaches debounced click listeners. The update button calls
 * submitSpecChange, and all four back buttons call back. unbind clears the fields again. The
 * target's fields are only usable after bind has run, and unbind resets the fields but leaves the
 * listeners attached to their views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * The type bound lets one binder serve EditSpecView and any subclass of it, because every
 * assignment goes through T's package-visible fields.
 */
public class EditSpecView$$ViewBinder<T extends EditSpecView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error that quotes its description string if the id is
   * absent from source, so the layout must contain every id listed here. castView then assigns the
   * view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friendlyNameLabel, "field 'friendlyNameLabel'");
    target.friendlyNameLabel = finder.castView(view, R.id.friendlyNameLabel, "field 'friendlyNameLabel'");
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.tipLabel, "field 'tipLabel'");
    target.tipLabel = finder.castView(view, R.id.tipLabel, "field 'tipLabel'");
    view = finder.findRequiredView(source, R.id.stateNameLabel, "field 'stateNameLabel'");
    target.stateNameLabel = finder.castView(view, R.id.stateNameLabel, "field 'stateNameLabel'");
    view = finder.findRequiredView(source, R.id.milesText, "field 'milesText'");
    target.milesText = finder.castView(view, R.id.milesText, "field 'milesText'");
    view = finder.findRequiredView(source, R.id.dateText, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.dateText, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.monthText, "field 'monthText'");
    target.monthText = finder.castView(view, R.id.monthText, "field 'monthText'");
    view = finder.findRequiredView(source, R.id.frontPressureText, "field 'frontPressureText'");
    target.frontPressureText = finder.castView(view, R.id.frontPressureText, "field 'frontPressureText'");
    view = finder.findRequiredView(source, R.id.rearPressureText, "field 'rearPressureText'");
    target.rearPressureText = finder.castView(view, R.id.rearPressureText, "field 'rearPressureText'");
    view = finder.findRequiredView(source, R.id.tireSizeText, "field 'tireSizeText'");
    target.tireSizeText = finder.castView(view, R.id.tireSizeText, "field 'tireSizeText'");
    view = finder.findRequiredView(source, R.id.licenseNumberText, "field 'licenseNumberText'");
    target.licenseNumberText = finder.castView(view, R.id.licenseNumberText, "field 'licenseNumberText'");
    view = finder.findRequiredView(source, R.id.friendlyNameText, "field 'friendlyNameText'");
    target.friendlyNameText = finder.castView(view, R.id.friendlyNameText, "field 'friendlyNameText'");
    // The update button is looked up once and used twice: once as a field and once as a click
    // target. That is why its description names both the field and the method.
    view = finder.findRequiredView(source, R.id.updateSpecBtn, "field 'updateSpecBtn' and method 'submitSpecChange'");
    target.updateSpecBtn = finder.castView(view, R.id.updateSpecBtn, "field 'updateSpecBtn'");
    // The debouncing listener drops a repeat click that arrives before the previous one has
    // settled, so a double tap does not start two saves through submitSpecChange.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitSpecChange();
      }
    });
    view = finder.findRequiredView(source, R.id.buttonLayout, "field 'buttonLayout'");
    target.buttonLayout = finder.castView(view, R.id.buttonLayout, "field 'buttonLayout'");
    view = finder.findRequiredView(source, R.id.stateSelectionView, "field 'stateSelectionView'");
    target.stateSelectionView = finder.castView(view, R.id.stateSelectionView, "field 'stateSelectionView'");
    // The layout id stateList is bound to a field with a different name, stateListView. The
    // description string uses the field name so that an error points at the Java side.
    view = finder.findRequiredView(source, R.id.stateList, "field 'stateListView'");
    target.stateListView = finder.castView(view, R.id.stateList, "field 'stateListView'");
    view = finder.findRequiredView(source, R.id.licensePlateEntryView, "field 'licensePlateEntryView'");
    target.licensePlateEntryView = finder.castView(view, R.id.licensePlateEntryView, "field 'licensePlateEntryView'");
    view = finder.findRequiredView(source, R.id.friendlyNameEntryView, "field 'friendlyNameEntryView'");
    target.friendlyNameEntryView = finder.castView(view, R.id.friendlyNameEntryView, "field 'friendlyNameEntryView'");
    view = finder.findRequiredView(source, R.id.vehicleImage, "field 'vehicleImage'");
    target.vehicleImage = finder.castView(view, R.id.vehicleImage, "field 'vehicleImage'");
    // The back buttons have no fields. Only their listeners are installed, and all four routes end
    // in the same back method.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.backButton2, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.backButton3, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.backButton4, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  /**
   * Only the fields are nulled here. The click listeners installed in bind stay on the views and
   * still capture target for as long as those views exist.
   */
  @Override public void unbind(T target) {
    target.friendlyNameLabel = null;
    target.titleLabel = null;
    target.tipLabel = null;
    target.stateNameLabel = null;
    target.milesText = null;
    target.dateText = null;
    target.monthText = null;
    target.frontPressureText = null;
    target.rearPressureText = null;
    target.tireSizeText = null;
    target.licenseNumberText = null;
    target.friendlyNameText = null;
    target.updateSpecBtn = null;
    target.buttonLayout = null;
    target.stateSelectionView = null;
    target.stateListView = null;
    target.licensePlateEntryView = null;
    target.friendlyNameEntryView = null;
    target.vehicleImage = null;
  }
}

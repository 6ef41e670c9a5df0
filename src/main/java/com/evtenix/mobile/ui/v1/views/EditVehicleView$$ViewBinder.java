/*
 * Wires the edit-vehicle layout to an EditVehicleView. bind looks up sixteen views by resource id
 * inside the source, casts each one to the type of the matching target field and stores it, and
 * attaches click handlers to twelve views. Ten spec buttons all go to the target's editSpec with
 * the tapped Button, while the back and delete buttons call back and delete. unbind clears the
 * same sixteen fields, so the target must not touch them between unbind and the next bind.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class EditVehicleView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.EditVehicleView> implements ButterKnife.ViewBinder<T> {
  /**
   * The steps run in layout order, and the local view is reused, so each listener is attached to
   * the view found just before it. A lookup that fails stops binding partway and leaves the later
   * fields unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in source and puts the quoted description in the
    // message. castView then throws if the view is not the field's declared type, for example a
    // TextView found for a Button field.
    view = finder.findRequiredView(source, R.id.friendlyNameLabel, "field 'friendlyNameLabel'");
    target.friendlyNameLabel = finder.castView(view, R.id.friendlyNameLabel, "field 'friendlyNameLabel'");
    view = finder.findRequiredView(source, R.id.modelLabel, "field 'modelLabel'");
    target.modelLabel = finder.castView(view, R.id.modelLabel, "field 'modelLabel'");
    view = finder.findRequiredView(source, R.id.vehicleImage, "field 'vehicleImage'");
    target.vehicleImage = finder.castView(view, R.id.vehicleImage, "field 'vehicleImage'");
    // The description names both the field and the method because this one view serves both, so an
    // error names both uses.
    view = finder.findRequiredView(source, R.id.friendlyNameBtn, "field 'friendlyNameBtn' and method 'editSpec'");
    target.friendlyNameBtn = finder.castView(view, R.id.friendlyNameBtn, "field 'friendlyNameBtn'");
    // The debouncing listener drops clicks that arrive while an earlier click is still being
    // handled, so a fast double tap opens one edit screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam turns the clicked View into the Button that editSpec takes. All ten buttons
        // share this handler, so the target tells them apart only by the button's id.
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.licensePlateBtn, "field 'licensePlateBtn' and method 'editSpec'");
    target.licensePlateBtn = finder.castView(view, R.id.licensePlateBtn, "field 'licensePlateBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.odometerBtn, "field 'odometerBtn' and method 'editSpec'");
    target.odometerBtn = finder.castView(view, R.id.odometerBtn, "field 'odometerBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.oilChangeMilesBtn, "field 'oilChangeMilesBtn' and method 'editSpec'");
    target.oilChangeMilesBtn = finder.castView(view, R.id.oilChangeMilesBtn, "field 'oilChangeMilesBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    // This is a plain caption with no listener; the target switches its text between the last and
    // the next oil change.
    view = finder.findRequiredView(source, R.id.oilChangeMiles, "field 'oilChangeMiles'");
    target.oilChangeMiles = finder.castView(view, R.id.oilChangeMiles, "field 'oilChangeMiles'");
    view = finder.findRequiredView(source, R.id.oilChangeDateBtn, "field 'oilChangeDateBtn' and method 'editSpec'");
    target.oilChangeDateBtn = finder.castView(view, R.id.oilChangeDateBtn, "field 'oilChangeDateBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.oilChangeDate, "field 'oilChangeDate'");
    target.oilChangeDate = finder.castView(view, R.id.oilChangeDate, "field 'oilChangeDate'");
    view = finder.findRequiredView(source, R.id.oilLifeMilesBtn, "field 'oilLifeMilesBtn' and method 'editSpec'");
    target.oilLifeMilesBtn = finder.castView(view, R.id.oilLifeMilesBtn, "field 'oilLifeMilesBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.oilLifeMonthsBtn, "field 'oilLifeMonthsBtn' and method 'editSpec'");
    target.oilLifeMonthsBtn = finder.castView(view, R.id.oilLifeMonthsBtn, "field 'oilLifeMonthsBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tireSizeBtn, "field 'tireSizeBtn' and method 'editSpec'");
    target.tireSizeBtn = finder.castView(view, R.id.tireSizeBtn, "field 'tireSizeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tirePressureFrontBtn, "field 'tirePressureFrontBtn' and method 'editSpec'");
    target.tirePressureFrontBtn = finder.castView(view, R.id.tirePressureFrontBtn, "field 'tirePressureFrontBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tirePressureRearBtn, "field 'tirePressureRearBtn' and method 'editSpec'");
    target.tirePressureRearBtn = finder.castView(view, R.id.tirePressureRearBtn, "field 'tirePressureRearBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.editSpec(finder.<Button>castParam(p0, "doClick", 0, "editSpec", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.footerNote, "field 'footerNote'");
    target.footerNote = finder.castView(view, R.id.footerNote, "field 'footerNote'");
    // Back and delete are looked up only to attach their click handlers and are not stored in
    // fields, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
    // delete takes no parameter; the target reads the vehicle from its own field.
    view = finder.findRequiredView(source, R.id.deleteVehicleButton, "method 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
  }

  /**
   * Nulls every field that bind assigned, in the same order; the views themselves and their
   * listeners are left as they are.
   */
  @Override public void unbind(T target) {
    target.friendlyNameLabel = null;
    target.modelLabel = null;
    target.vehicleImage = null;
    target.friendlyNameBtn = null;
    target.licensePlateBtn = null;
    target.odometerBtn = null;
    target.oilChangeMilesBtn = null;
    target.oilChangeMiles = null;
    target.oilChangeDateBtn = null;
    target.oilChangeDate = null;
    target.oilLifeMilesBtn = null;
    target.oilLifeMonthsBtn = null;
    target.tireSizeBtn = null;
    target.tirePressureFrontBtn = null;
    target.tirePressureRearBtn = null;
    target.footerNote = null;
  }
}

/*
 * Connects a ChooseDateTimeView to its inflated layout. bind looks up each required child by
 * resource id under the given source, casts it to the field's type and stores it on the target. It
 * also attaches debounced click listeners that forward to the target's viewOrderSummary, back and
 * close methods. unbind later nulls the thirteen view fields so the target no longer holds those
 * views. The click listeners set during bind are left on their views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

// Generated code from Butter Knife. Do not modify!
public class ChooseDateTimeView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.ChooseDateTimeView> implements ButterKnife.ViewBinder<T> {
  /**
   * The one local view is reused for every lookup. Each listener is attached right after its own
   * lookup, so it lands on that view and not a later one. findRequiredView throws when an id is
   * absent from the layout, and the quoted text names the field or method that needed it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.morningGroup, "field 'morningGroup'");
    target.morningGroup = finder.castView(view, R.id.morningGroup, "field 'morningGroup'");
    view = finder.findRequiredView(source, R.id.afternoonGroup, "field 'afternoonGroup'");
    target.afternoonGroup = finder.castView(view, R.id.afternoonGroup, "field 'afternoonGroup'");
    view = finder.findRequiredView(source, R.id.eveningGroup, "field 'eveningGroup'");
    target.eveningGroup = finder.castView(view, R.id.eveningGroup, "field 'eveningGroup'");
    view = finder.findRequiredView(source, R.id.morningLabel, "field 'morningLabel'");
    target.morningLabel = finder.castView(view, R.id.morningLabel, "field 'morningLabel'");
    view = finder.findRequiredView(source, R.id.afternoonLabel, "field 'afternoonLabel'");
    target.afternoonLabel = finder.castView(view, R.id.afternoonLabel, "field 'afternoonLabel'");
    view = finder.findRequiredView(source, R.id.eveningLabel, "field 'eveningLabel'");
    target.eveningLabel = finder.castView(view, R.id.eveningLabel, "field 'eveningLabel'");
    view = finder.findRequiredView(source, R.id.morningUnavailableLabel, "field 'morningUnavailableLabel'");
    target.morningUnavailableLabel = finder.castView(view, R.id.morningUnavailableLabel, "field 'morningUnavailableLabel'");
    view = finder.findRequiredView(source, R.id.afternoonUnavailableLabel, "field 'afternoonUnavailableLabel'");
    target.afternoonUnavailableLabel = finder.castView(view, R.id.afternoonUnavailableLabel, "field 'afternoonUnavailableLabel'");
    view = finder.findRequiredView(source, R.id.eveningUnavailableLabel, "field 'eveningUnavailableLabel'");
    target.eveningUnavailableLabel = finder.castView(view, R.id.eveningUnavailableLabel, "field 'eveningUnavailableLabel'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.viewOrderSummaryBtn, "field 'viewOrderSummaryBtn' and method 'viewOrderSummary'");
    target.viewOrderSummaryBtn = finder.castView(view, R.id.viewOrderSummaryBtn, "field 'viewOrderSummaryBtn'");
    // The debouncing listener ignores further clicks that arrive before the previous one has been
    // handled, so a double tap does not run viewOrderSummary twice.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.viewOrderSummary();
      }
    });
    view = finder.findRequiredView(source, R.id.mapImage, "field 'mapImage'");
    target.mapImage = finder.castView(view, R.id.mapImage, "field 'mapImage'");
    view = finder.findRequiredView(source, R.id.addressLabel, "field 'addressLabel'");
    target.addressLabel = finder.castView(view, R.id.addressLabel, "field 'addressLabel'");
    view = finder.findRequiredView(source, R.id.cityStateLabel, "field 'cityStateLabel'");
    target.cityStateLabel = finder.castView(view, R.id.cityStateLabel, "field 'cityStateLabel'");
    // backButton and closeButton have no field on the target. They are looked up only to hang
    // listeners on, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.closeButton, "method 'close'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.close();
      }
    });
  }

  /**
   * Only the view fields are cleared; the target object itself stays usable and can be bound
   * again.
   */
  @Override public void unbind(T target) {
    target.morningGroup = null;
    target.afternoonGroup = null;
    target.eveningGroup = null;
    target.morningLabel = null;
    target.afternoonLabel = null;
    target.eveningLabel = null;
    target.morningUnavailableLabel = null;
    target.afternoonUnavailableLabel = null;
    target.eveningUnavailableLabel = null;
    target.viewOrderSummaryBtn = null;
    target.mapImage = null;
    target.addressLabel = null;
    target.cityStateLabel = null;
  }
}

/*
 * Connects an OrderSummaryView to the views of its inflated layout and later releases them. bind
 * looks up each required view id in source through the Finder and casts it where the field type is
 * narrower than View. It stores the view on the target and attaches debounced click listeners that
 * call five target methods. unbind clears the thirteen view fields that bind set, so the target
 * stops holding those views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class OrderSummaryView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.OrderSummaryView> implements ButterKnife.ViewBinder<T> {

  /**
   * One local view variable is reused for every lookup. Each findRequiredView call fails with the
   * given description if the id is absent, so every listed id must exist in the source layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scheduleSlickButton, "field 'scheduleSlickButton' and method 'scheduleSlick'");
    // The same view object gets both the field and the click listener, so the button fires
    // scheduleSlick while the target also keeps a reference to it.
    target.scheduleSlickButton = finder.castView(view, R.id.scheduleSlickButton, "field 'scheduleSlickButton'");
    // DebouncingOnClickListener drops extra clicks that arrive before it re-enables itself, so a
    // fast double tap calls scheduleSlick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.scheduleSlick();
      }
    });
    // Fields declared as plain View take the lookup result directly, with no cast.
    view = finder.findRequiredView(source, R.id.dottedBackgroundView, "field 'dottedBackgroundView'");
    target.dottedBackgroundView = view;
    view = finder.findRequiredView(source, R.id.dottedBackgroundView1, "field 'dottedBackgroundView1'");
    target.dottedBackgroundView1 = view;
    view = finder.findRequiredView(source, R.id.locationLabel, "field 'locationLabel'");
    target.locationLabel = finder.castView(view, R.id.locationLabel, "field 'locationLabel'");
    view = finder.findRequiredView(source, R.id.scheduleLabel, "field 'scheduleLabel'");
    target.scheduleLabel = finder.castView(view, R.id.scheduleLabel, "field 'scheduleLabel'");
    view = finder.findRequiredView(source, R.id.serviceName, "field 'serviceName'");
    target.serviceName = finder.castView(view, R.id.serviceName, "field 'serviceName'");
    view = finder.findRequiredView(source, R.id.serviceCost, "field 'serviceCost'");
    target.serviceCost = finder.castView(view, R.id.serviceCost, "field 'serviceCost'");
    view = finder.findRequiredView(source, R.id.totalAmountLabel, "field 'totalAmountLabel'");
    target.totalAmountLabel = finder.castView(view, R.id.totalAmountLabel, "field 'totalAmountLabel'");
    view = finder.findRequiredView(source, R.id.paymentRequiredView, "field 'paymentRequiredView'");
    target.paymentRequiredView = view;
    view = finder.findRequiredView(source, R.id.selectPaymentView, "field 'selectPaymentView'");
    target.selectPaymentView = view;
    view = finder.findRequiredView(source, R.id.cardInfoLabel, "field 'cardInfoLabel'");
    target.cardInfoLabel = finder.castView(view, R.id.cardInfoLabel, "field 'cardInfoLabel'");
    view = finder.findRequiredView(source, R.id.mapImage, "field 'mapImage'");
    target.mapImage = finder.castView(view, R.id.mapImage, "field 'mapImage'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // Ids that only carry a click method get a listener but no field, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.addPaymentMethodButton, "method 'addPaymentMethod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.addPaymentMethod();
      }
    });
    view = finder.findRequiredView(source, R.id.editPaymentMethodButton, "method 'editPaymentMethod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.editPaymentMethod();
      }
    });
    view = finder.findRequiredView(source, R.id.closeButton, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.close();
      }
    });
  }

  /**
   * Only the fields are reset; listeners attached in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.scheduleSlickButton = null;
    target.dottedBackgroundView = null;
    target.dottedBackgroundView1 = null;
    target.locationLabel = null;
    target.scheduleLabel = null;
    target.serviceName = null;
    target.serviceCost = null;
    target.totalAmountLabel = null;
    target.paymentRequiredView = null;
    target.selectPaymentView = null;
    target.cardInfoLabel = null;
    target.mapImage = null;
    target.listView = null;
  }
}

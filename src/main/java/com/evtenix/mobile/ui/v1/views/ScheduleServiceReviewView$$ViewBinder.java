/*
 * Connects the schedule-service review view to its layout. bind looks up each widget by resource
 * id, casts it to the field's declared type and stores it on the target. The cancel and done
 * widgets also get click listeners that call cancelService and done on the target. unbind clears
 * the same fields, so the view stops holding references to its widgets after detach.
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
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Generated per target class; T is bounded to ScheduleServiceReviewView so the listeners can call
 * its package-visible methods and assign its fields.
 */
public class ScheduleServiceReviewView$$ViewBinder<T extends ScheduleServiceReviewView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the click method, so the error raised when
    // the id is absent from the inflated layout points at what needed it.
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'cancelService'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
    // The debouncing listener drops repeat taps that arrive in quick succession, so one double tap
    // opens the cancel dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelService();
      }
    });
    // The remaining display-only widgets follow the same find-then-cast pattern, with no listener
    // attached.
    view = finder.findRequiredView(source, R.id.slickLogo, "field 'slickLogo'");
    target.slickLogo = finder.castView(view, R.id.slickLogo, "field 'slickLogo'");
    view = finder.findRequiredView(source, R.id.slickLabel, "field 'slickLabel'");
    target.slickLabel = finder.castView(view, R.id.slickLabel, "field 'slickLabel'");
    view = finder.findRequiredView(source, R.id.logoLayout, "field 'logoLayout'");
    target.logoLayout = finder.castView(view, R.id.logoLayout, "field 'logoLayout'");
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.serviceVehicle, "field 'serviceVehicle'");
    target.serviceVehicle = finder.castView(view, R.id.serviceVehicle, "field 'serviceVehicle'");
    view = finder.findRequiredView(source, R.id.doneButton, "field 'doneButton' and method 'done'");
    target.doneButton = finder.castView(view, R.id.doneButton, "field 'doneButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.done();
      }
    });
    view = finder.findRequiredView(source, R.id.totalAmountLabel, "field 'totalAmountLabel'");
    target.totalAmountLabel = finder.castView(view, R.id.totalAmountLabel, "field 'totalAmountLabel'");
    view = finder.findRequiredView(source, R.id.paymentMethodView, "field 'paymentMethodView'");
    target.paymentMethodView = finder.castView(view, R.id.paymentMethodView, "field 'paymentMethodView'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  /**
   * Nulls exactly the ten fields assigned in bind; the click listeners stay attached to the
   * widgets themselves.
   */
  @Override public void unbind(T target) {
    target.cancelButton = null;
    target.slickLogo = null;
    target.slickLabel = null;
    target.logoLayout = null;
    target.titleLabel = null;
    target.serviceVehicle = null;
    target.doneButton = null;
    target.totalAmountLabel = null;
    target.paymentMethodView = null;
    target.listView = null;
  }
}

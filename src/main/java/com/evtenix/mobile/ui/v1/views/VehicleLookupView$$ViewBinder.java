/*
 * Copies the six views of the vehicle lookup screen into the fields of the target
 * VehicleLookupView, wires the back button's click to target.back(), and clears the fields on
 * unbind.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.subviews.circularprogress.CircularProgressView;

public class VehicleLookupView$$ViewBinder<T extends VehicleLookupView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required, so a missing view, or a view of the wrong type, fails the bind with a
   * message naming the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.<TextView>castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.<TextView>castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.slickLogo, "field 'slickLogo'");
    target.slickLogo = finder.<ImageView>castView(view, R.id.slickLogo, "field 'slickLogo'");
    view = finder.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.progressView = finder.<CircularProgressView>castView(view, R.id.progressView, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.infoLabel, "field 'infoLabel'");
    target.infoLabel = finder.<TextView>castView(view, R.id.infoLabel, "field 'infoLabel'");
    // The description names both the field and the method because this one view supplies the
    // backButton field and the back() click handler.
    view = finder.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'back'");
    target.backButton = finder.<Button>castView(view, R.id.backButton, "field 'backButton'");
    // The debouncing listener drops clicks that arrive before its reset runs on the main thread,
    // so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.back();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.descLabel = null;
    target.slickLogo = null;
    target.progressView = null;
    target.infoLabel = null;
    target.backButton = null;
  }
}

/*
 * Connects a QuoteRequestView's layout to its fields and buttons. bind looks up each required view
 * in source by id, casts it into the matching field on target, and attaches debouncing click
 * listeners that call the view's back, contactMeButton and close methods. unbind clears only the
 * three view fields.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class QuoteRequestView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.QuoteRequestView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the member in the error ButterKnife raises when the layout has
    // no view with this id.
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.locationLabel, "field 'locationLabel'");
    target.locationLabel = finder.castView(view, R.id.locationLabel, "field 'locationLabel'");
    view = finder.findRequiredView(source, R.id.mapImage, "field 'mapImage'");
    target.mapImage = finder.castView(view, R.id.mapImage, "field 'mapImage'");
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    // The debouncing listener drops further clicks until it re-enables itself on the main thread,
    // so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.contactMeButton, "method 'contactMeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.contactMeButton();
      }
    });
    view = finder.findRequiredView(source, R.id.closeButton, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.close();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views themselves.
   */
  @Override
  public void unbind(T target) {
    target.descLabel = null;
    target.locationLabel = null;
    target.mapImage = null;
  }
}

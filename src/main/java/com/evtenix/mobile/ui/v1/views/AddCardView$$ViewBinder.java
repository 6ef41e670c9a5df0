/*
 * Connects an AddCardView to its inflated layout. It looks up seven views by id and stores them in
 * the view's fields. It gives the add and back buttons debounced click listeners that call
 * addCardClicked and backClicked. Unbinding clears the seven fields again.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class AddCardView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.AddCardView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id under source, then cast to the field's declared type. The quoted
   * description is the text used when a required view is absent or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.cardNumber, "field 'cardNumber'");
    target.cardNumber = finder.castView(view, R.id.cardNumber, "field 'cardNumber'");
    view = finder.findRequiredView(source, R.id.expiry, "field 'expiry'");
    target.expiry = finder.castView(view, R.id.expiry, "field 'expiry'");
    view = finder.findRequiredView(source, R.id.cvc, "field 'cvc'");
    target.cvc = finder.castView(view, R.id.cvc, "field 'cvc'");
    view = finder.findRequiredView(source, R.id.zipCode, "field 'zipCode'");
    target.zipCode = finder.castView(view, R.id.zipCode, "field 'zipCode'");
    view = finder.findRequiredView(source, R.id.addCardButton, "field 'addCardButton' and method 'addCardClicked'");
    target.addCardButton = finder.castView(view, R.id.addCardButton, "field 'addCardButton'");
    // The listener is attached to the same view that was just stored in addCardButton, so one
    // lookup serves both the field and the handler.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.addCardClicked();
        }
      });
    // The back button is looked up only to wire its click handler, so no field holds it and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.backButton, "method 'backClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.backClicked();
        }
      });
  }

  /**
   * Only the seven field references are nulled here; the click listeners set in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.name = null;
    target.cardNumber = null;
    target.expiry = null;
    target.cvc = null;
    target.zipCode = null;
    target.addCardButton = null;
  }
}

/*
 * Connects PaymentOptionsView to its inflated layout. bind looks up the title label, card list and
 * add-card button by id and stores them in the view's fields. Clicks on the add-card and back
 * buttons go to addCardClicked and back. unbind clears only the three stored fields, because the
 * back button gets a listener but is never stored.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class PaymentOptionsView$$ViewBinder<T extends PaymentOptionsView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from source, so every id listed here must
    // exist in the layout; the quoted text only names the field in that error.
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.creditCardsList, "field 'creditCardsList'");
    target.creditCardsList = finder.castView(view, R.id.creditCardsList, "field 'creditCardsList'");
    view = finder.findRequiredView(source, R.id.addCardButton, "field 'addCardButton' and method 'addCardClicked'");
    target.addCardButton = finder.castView(view, R.id.addCardButton, "field 'addCardButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap opens one add-card screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCardClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleLabel = null;
    target.creditCardsList = null;
    target.addCardButton = null;
  }
}

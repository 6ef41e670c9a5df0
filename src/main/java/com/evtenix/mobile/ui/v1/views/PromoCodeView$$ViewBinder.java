/*
 * Connects PromoCodeView to its layout. bind stores the apply button and the code field by id, and
 * sends clicks on the apply and back buttons to applyCode and back. unbind clears the two stored
 * fields, while the back button only receives a listener.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class PromoCodeView$$ViewBinder<T extends PromoCodeView> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.applyCodeButton, "field 'applyCodeButton' and method 'applyCode'");
    target.applyCodeButton = finder.castView(view, R.id.applyCodeButton, "field 'applyCodeButton'");
    // DebouncingOnClickListener drops repeat clicks that come in quick succession, so a fast
    // double tap starts one coupon check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyCode();
      }
    });
    view = finder.findRequiredView(source, R.id.promoCodeText, "field 'promoCodeText'");
    target.promoCodeText = finder.castView(view, R.id.promoCodeText, "field 'promoCodeText'");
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
    target.applyCodeButton = null;
    target.promoCodeText = null;
  }
}

/*
 * Connects a ForgotPasswordView's fields and click methods to the views with matching ids in the
 * source, and unbind clears all four fields. Both buttons are stored in fields and also get their
 * click listeners here.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class ForgotPasswordView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.ForgotPasswordView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description when the id is missing, and castView fails
    // when the view does not match the field's type.
    view = finder.findRequiredView(source, R.id.backToLogin, "field 'backToLogin' and method 'backToLoginClicked'");
    target.backToLogin = finder.castView(view, R.id.backToLogin, "field 'backToLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.backToLoginClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.forgotPasswordLayout, "field 'forgotPasswordLayout'");
    // forgotPasswordLayout is declared as a plain View, so it is assigned without a cast.
    target.forgotPasswordLayout = view;
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.sendEmailButton, "field 'sendEmailButton' and method 'setSendEmailButton'");
    target.sendEmailButton = finder.castView(view, R.id.sendEmailButton, "field 'sendEmailButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.setSendEmailButton();
      }
    });
  }

  @Override public void unbind(T target) {
    target.backToLogin = null;
    target.forgotPasswordLayout = null;
    target.email = null;
    target.sendEmailButton = null;
  }
}

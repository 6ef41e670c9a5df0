/*
 * Connects a LoginRegisterMenuView to its layout: bind looks up the create-account and login
 * buttons in the source, stores them in the target's fields and sends their clicks to the target's
 * handler methods, while unbind clears both fields again.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class LoginRegisterMenuView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.LoginRegisterMenuView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so both buttons must
    // exist in the inflated layout.
    view = (View) finder.findRequiredView(source, R.id.createAccountButton, "field 'createAccountButton' and method 'creatAccountClicked'");
    target.createAccountButton = (Button) finder.castView(view, R.id.createAccountButton, "field 'createAccountButton'");
    // Clicks go through ButterKnife's debouncing listener, which ignores rapid repeat taps, so one
    // tap starts one navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.creatAccountClicked();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'loginClicked'");
    target.loginButton = (Button) finder.castView(view, R.id.loginButton, "field 'loginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.loginClicked();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.createAccountButton = null;
    target.loginButton = null;
  }
}

/*
 * Connects a LoginView to its inflated layout. bind looks up fifteen views by resource id in the
 * given source and stores each in the matching field of the target. It also attaches click
 * listeners to four of those views, and each listener forwards to one of the target's handler
 * methods. unbind clears the same fifteen fields. LoginView calls ButterKnife.bind and unbind on
 * attach and detach, so the fields are only filled while the view is attached.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.subviews.CustomMaterialEditText;

public class LoginView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.LoginView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which fails with the quoted description when the id is
   * absent from source. A layout missing any of these ids therefore stops binding at that view.
   * The description names the field and, for clickable views, the handler method.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for every id, so the cast and the listener for an id must
    // come right after its lookup, before the next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.createAccountButton, "field 'createAccountButton' and method 'creatAccountClicked'");
    target.createAccountButton = finder.castView(view, R.id.createAccountButton, "field 'createAccountButton'");
    // DebouncingOnClickListener filters out rapid repeated clicks. The handler runs on the target
    // captured by this closure, and the clicked view argument is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.creatAccountClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'loginClicked'");
    target.loginButton = finder.castView(view, R.id.loginButton, "field 'loginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginClicked();
      }
    });
    // The two layout containers are stored as plain View fields, so no cast step is needed.
    view = finder.findRequiredView(source, R.id.signupLayout, "field 'signupLayout'");
    target.signupLayout = view;
    view = finder.findRequiredView(source, R.id.fname, "field 'fname'");
    target.fname = finder.castView(view, R.id.fname, "field 'fname'");
    view = finder.findRequiredView(source, R.id.lname, "field 'lname'");
    target.lname = finder.castView(view, R.id.lname, "field 'lname'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.zipCode, "field 'zipCode'");
    target.zipCode = finder.castView(view, R.id.zipCode, "field 'zipCode'");
    view = finder.findRequiredView(source, R.id.termsLabel, "field 'termsLabel'");
    target.termsLabel = finder.castView(view, R.id.termsLabel, "field 'termsLabel'");
    view = finder.findRequiredView(source, R.id.loginLayout, "field 'loginLayout'");
    target.loginLayout = view;
    view = finder.findRequiredView(source, R.id.loginEmail, "field 'loginEmail'");
    target.loginEmail = finder.castView(view, R.id.loginEmail, "field 'loginEmail'");
    view = finder.findRequiredView(source, R.id.loginPassword, "field 'loginPassword'");
    target.loginPassword = finder.castView(view, R.id.loginPassword, "field 'loginPassword'");
    view = finder.findRequiredView(source, R.id.forgotPassword, "field 'forgotPassword' and method 'forgotPasswordClicked'");
    target.forgotPassword = finder.castView(view, R.id.forgotPassword, "field 'forgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgotPasswordClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.registerLoginButton, "field 'registerLoginButton' and method 'loginRegisterButtonClicked'");
    target.registerLoginButton = finder.castView(view, R.id.registerLoginButton, "field 'registerLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginRegisterButtonClicked();
      }
    });
  }

  /**
   * Only the fields are set to null. The click listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.createAccountButton = null;
    target.loginButton = null;
    target.signupLayout = null;
    target.fname = null;
    target.lname = null;
    target.email = null;
    target.password = null;
    target.phone = null;
    target.zipCode = null;
    target.termsLabel = null;
    target.loginLayout = null;
    target.loginEmail = null;
    target.loginPassword = null;
    target.forgotPassword = null;
    target.registerLoginButton = null;
  }
}

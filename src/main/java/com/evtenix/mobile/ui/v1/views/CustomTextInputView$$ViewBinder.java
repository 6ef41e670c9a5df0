/*
 * Connects CustomTextInputView to its inflated layout, storing the view with id textInput in
 * clearableEditText and the error and title labels in their fields, with no click handlers; unbind
 * nulls all three.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

// Generated code from Butter Knife. Do not modify!
public class CustomTextInputView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.CustomTextInputView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field name differs from the id, so the description names the field for the error shown
    // when the id is missing.
    view = finder.findRequiredView(source, R.id.textInput, "field 'clearableEditText'");
    target.clearableEditText = finder.castView(view, R.id.textInput, "field 'clearableEditText'");
    view = finder.findRequiredView(source, R.id.errorLabel, "field 'errorLabel'");
    target.errorLabel = finder.castView(view, R.id.errorLabel, "field 'errorLabel'");
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
  }

  @Override public void unbind(T target) {
    target.clearableEditText = null;
    target.errorLabel = null;
    target.titleLabel = null;
  }
}

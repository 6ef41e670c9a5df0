/*
 * Connects ChooseServiceTypeView to its inflated layout. bind looks up each required view by id,
 * stores the title label, list and next-step button in the target's fields, and attaches click
 * listeners that call nextStepClicked, cancel and back. unbind clears only those three fields, so
 * the listeners stay on the views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

// Generated code from Butter Knife. Do not modify!
public class ChooseServiceTypeView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.ChooseServiceTypeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, so every id here
    // must exist in the view's layout.
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.nextStepButton, "field 'nextStepButton' and method 'nextStepClicked'");
    target.nextStepButton = finder.castView(view, R.id.nextStepButton, "field 'nextStepButton'");
    // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a quick
    // double tap runs nextStepClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextStepClicked();
      }
    });
    // Cancel and back get listeners but no fields, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.cancelButton, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.backButton, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.listView = null;
    target.nextStepButton = null;
  }
}

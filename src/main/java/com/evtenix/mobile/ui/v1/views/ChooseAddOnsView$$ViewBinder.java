/*
 * Connects a ChooseAddOnsView to its layout. bind finds the title label, list and next-step button
 * by id and stores them in the view's fields. It routes the next-step, menu and back buttons to
 * nextStepClicked, menu and back through debouncing click listeners. The menu and back buttons get
 * only a listener and no field, so unbind clears just the three stored fields.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class ChooseAddOnsView$$ViewBinder<T extends ChooseAddOnsView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.nextStepButton, "field 'nextStepButton' and method 'nextStepClicked'");
    target.nextStepButton = finder.castView(view, R.id.nextStepButton, "field 'nextStepButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextStepClicked();
      }
    });
    // A missing menuButton or backButton id fails the bind just as a missing field would, because
    // findRequiredView is used for listener-only views too.
    view = finder.findRequiredView(source, R.id.menuButton, "method 'menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menu();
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

/*
 * Connects a FeedbackView's fields and click methods to the child views with matching ids inside
 * the source, and unbind clears those fields again. bind must run before the target uses any of
 * its view fields, and after unbind they are null again.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class FeedbackView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.FeedbackView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing, and castView fails
    // the same way if the view is not of the field's type, so the layout must contain every id
    // listed here.
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'send'");
    target.sendButton = finder.castView(view, R.id.sendButton, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.send();
      }
    });
    view = finder.findRequiredView(source, R.id.feedbackText, "field 'feedbackText'");
    target.feedbackText = finder.castView(view, R.id.feedbackText, "field 'feedbackText'");
    // The menu button only gets a click listener and no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.menuButton, "method 'menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.menu();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.descLabel = null;
    target.sendButton = null;
    target.feedbackText = null;
  }
}

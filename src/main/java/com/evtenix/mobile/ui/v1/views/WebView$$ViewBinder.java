/*
 * Binds a WebView screen's page view, progress bar and title label by id and hooks the menu button
 * to crossClicked through a debounced click listener. unbind clears the three fields; the menu
 * button is never stored in a field, so there is nothing to clear for it.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class WebView$$ViewBinder<T extends WebView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.termsWebView, "field 'termsWebView'");
    target.termsWebView = finder.castView(view, R.id.termsWebView, "field 'termsWebView'");
    // The progressBar field is bound from the id progress, not from a matching name.
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    // This view is looked up only to attach the listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.menuButton, "method 'crossClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.crossClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.termsWebView = null;
    target.progressBar = null;
    target.titleLabel = null;
  }
}

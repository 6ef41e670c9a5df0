/*
 * Wires the five view fields of a SlickDialog to views looked up by id in the source, and routes
 * clicks on the two buttons to the dialog's primaryButton and secondaryButton methods. bind must
 * run before any field is read, and unbind sets every field back to null.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class SlickDialog$$ViewBinder<T extends SlickDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.titleLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'"), R.id.titleLabel, "field 'titleLabel'");
    target.descLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'"), R.id.descLabel, "field 'descLabel'");
    // The same looked-up view serves both the field and the click listener, so each button is
    // found once.
    view = (View) finder.findRequiredView(source, R.id.primaryButton, "field 'primaryButton' and method 'primaryButton'");
    target.primaryButton = (Button) finder.castView(view, R.id.primaryButton, "field 'primaryButton'");
    // The debouncing listener stops rapid repeated taps from calling the handler several times, so
    // one click closes the dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.primaryButton();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.secondaryButton, "field 'secondaryButton' and method 'secondaryButton'");
    target.secondaryButton = (Button) finder.castView(view, R.id.secondaryButton, "field 'secondaryButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.secondaryButton();
      }
    });
    target.imageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.imageView, "field 'imageView'"), R.id.imageView, "field 'imageView'");
  }

  /**
   * After this, code that reads any of the five fields gets null.
   */
  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.descLabel = null;
    target.primaryButton = null;
    target.secondaryButton = null;
    target.imageView = null;
  }
}

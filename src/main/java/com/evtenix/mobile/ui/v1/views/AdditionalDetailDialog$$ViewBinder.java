/*
 * Connects AdditionalDetailDialog to its content view. bind looks up the title label, primary
 * button, detail container and list by id and stores them on the target. It also gives the button
 * a debounced listener that calls the dialog's primaryButton method. unbind nulls all four fields.
 * The dialog binds right after setContentView, because the ids are searched within that content.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;
import com.zhy.autolayout.AutoLinearLayout;

public class AdditionalDetailDialog$$ViewBinder<T extends AdditionalDetailDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, with the description naming the field.
    view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
    target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
    // The field and the handler share the name primaryButton, and the description names both, so a
    // missing id is reported against each.
    view = finder.findRequiredView(source, R.id.primaryButton, "field 'primaryButton' and method 'primaryButton'");
    target.primaryButton = finder.castView(view, R.id.primaryButton, "field 'primaryButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.primaryButton();
      }
    });
    view = finder.findRequiredView(source, R.id.detailView, "field 'detailView'");
    target.detailView = finder.castView(view, R.id.detailView, "field 'detailView'");
    view = finder.findRequiredView(source, R.id.detailsList, "field 'detailsList'");
    target.detailsList = finder.castView(view, R.id.detailsList, "field 'detailsList'");
  }

  /**
   * Nulls all four fields; the button's click listener stays on the widget.
   */
  @Override public void unbind(T target) {
    target.titleLabel = null;
    target.primaryButton = null;
    target.detailView = null;
    target.detailsList = null;
  }
}

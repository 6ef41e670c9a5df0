/*
 * Wires the HistorySpecsView's child views into its annotated fields and hooks its three header
 * buttons to their click methods. bind looks up each view by id in source, casts it to the field's
 * type and assigns it. unbind only drops the references and leaves the click listeners on the
 * views.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class HistorySpecsView$$ViewBinder<T extends HistorySpecsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this field-and-method text if the id is missing from source, so
    // the layout must contain every id used below. The found view serves as both the field value
    // and the click target.
    view = finder.findRequiredView(source, R.id.homeButton, "field 'homeButton' and method 'home'");
    target.homeButton = finder.castView(view, R.id.homeButton, "field 'homeButton'");
    // The debouncing listener collapses rapid repeated taps into one call, so a double tap does
    // not run home, history or specs twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.home();
      }
    });
    target.historyImage = finder.castView(finder.findRequiredView(source, R.id.historyImage, "field 'historyImage'"), R.id.historyImage, "field 'historyImage'");
    target.historyLabel = finder.castView(finder.findRequiredView(source, R.id.historyLabel, "field 'historyLabel'"), R.id.historyLabel, "field 'historyLabel'");
    view = finder.findRequiredView(source, R.id.historyButton, "field 'historyButton' and method 'history'");
    target.historyButton = finder.castView(view, R.id.historyButton, "field 'historyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.history();
      }
    });
    target.specsImage = finder.castView(finder.findRequiredView(source, R.id.specsImage, "field 'specsImage'"), R.id.specsImage, "field 'specsImage'");
    target.specsLabel = finder.castView(finder.findRequiredView(source, R.id.specsLabel, "field 'specsLabel'"), R.id.specsLabel, "field 'specsLabel'");
    view = finder.findRequiredView(source, R.id.specsButton, "field 'specsButton' and method 'specs'");
    target.specsButton = finder.castView(view, R.id.specsButton, "field 'specsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.specs();
      }
    });
    // headerDivider is a plain View, so it is assigned without a cast.
    target.headerDivider = finder.findRequiredView(source, R.id.headerDivider, "field 'headerDivider'");
    target.pager = finder.castView(finder.findRequiredView(source, R.id.pager, "field 'pager'"), R.id.pager, "field 'pager'");
    target.pointer = finder.castView(finder.findRequiredView(source, R.id.pointer, "field 'pointer'"), R.id.pointer, "field 'pointer'");
  }

  @Override public void unbind(T target) {
    // Nulling every bound field lets the detached view hierarchy be released. bind must run again
    // before any of these fields are read.
    target.homeButton = null;
    target.historyImage = null;
    target.historyLabel = null;
    target.historyButton = null;
    target.specsImage = null;
    target.specsLabel = null;
    target.specsButton = null;
    target.headerDivider = null;
    target.pager = null;
    target.pointer = null;
  }
}

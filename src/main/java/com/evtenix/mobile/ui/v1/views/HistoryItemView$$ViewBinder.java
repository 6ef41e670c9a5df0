/*
 * Stores the two views a HistoryItemView uses, found by id in the source, in its fields, failing
 * with the quoted description if one is missing or of the wrong type; unbind sets both to null.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class HistoryItemView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.HistoryItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.treeCollaspe, "field 'treeCollaspe'");
    target.treeCollaspe = finder.castView(view, R.id.treeCollaspe, "field 'treeCollaspe'");
    view = finder.findRequiredView(source, R.id.detailLabel, "field 'detailLabel'");
    target.detailLabel = finder.castView(view, R.id.detailLabel, "field 'detailLabel'");
  }

  @Override public void unbind(T target) {
    target.treeCollaspe = null;
    target.detailLabel = null;
  }
}

/*
 * Binds HistoryView's list, pull-to-refresh layout and message label to its fields by id, throwing
 * if any id is absent, and nulls them again on unbind.
 */
package com.evtenix.mobile.ui.v1.views;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class HistoryView$$ViewBinder<T extends HistoryView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.historyCardsList = finder.castView(finder.findRequiredView(source, R.id.historyCardsList, "field 'historyCardsList'"), R.id.historyCardsList, "field 'historyCardsList'");
    target.refreshLayout = finder.castView(finder.findRequiredView(source, R.id.refreshLayout, "field 'refreshLayout'"), R.id.refreshLayout, "field 'refreshLayout'");
    target.messageLabel = finder.castView(finder.findRequiredView(source, R.id.messageLabel, "field 'messageLabel'"), R.id.messageLabel, "field 'messageLabel'");
  }

  @Override public void unbind(T target) {
    // bind must run again before the view reads these fields after unbind.
    target.historyCardsList = null;
    target.refreshLayout = null;
    target.messageLabel = null;
  }
}

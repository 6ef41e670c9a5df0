/*
 * Looks up the five views a HistoryCardView uses by id inside the source and stores them in its
 * fields; unbind sets the same five back to null. No click listeners are attached.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class HistoryCardView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.HistoryCardView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description when the id is missing or castView finds a
    // different type, so the card layout must contain all five ids.
    view = finder.findRequiredView(source, R.id.oilImage, "field 'oilImage'");
    target.oilImage = finder.castView(view, R.id.oilImage, "field 'oilImage'");
    view = finder.findRequiredView(source, R.id.dateLabel, "field 'dateLabel'");
    target.dateLabel = finder.castView(view, R.id.dateLabel, "field 'dateLabel'");
    view = finder.findRequiredView(source, R.id.milesLabel, "field 'milesLabel'");
    target.milesLabel = finder.castView(view, R.id.milesLabel, "field 'milesLabel'");
    view = finder.findRequiredView(source, R.id.headerLayout, "field 'headerLayout'");
    target.headerLayout = finder.castView(view, R.id.headerLayout, "field 'headerLayout'");
    view = finder.findRequiredView(source, R.id.historyDetailsList, "field 'historyDetailsList'");
    target.historyDetailsList = finder.castView(view, R.id.historyDetailsList, "field 'historyDetailsList'");
  }

  @Override public void unbind(T target) {
    target.oilImage = null;
    target.dateLabel = null;
    target.milesLabel = null;
    target.headerLayout = null;
    target.historyDetailsList = null;
  }
}

/*
 * Connects MapsView's nine view fields to its inflated layout so the view can use them after
 * binding. MapsView triggers this through ButterKnife.bind when attached to a window and
 * ButterKnife.unbind when detached, so the fields are non-null only between those two calls.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class MapsView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.MapsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is looked up by resource ID in source and then cast to the field's declared type.
   * The quoted field name is the label ButterKnife reports when a required view is missing or has
   * the wrong type. Some field names differ from their IDs, so a layout edit must keep these IDs.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapView, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.textFeild, "field 'editText'");
    target.editText = finder.castView(view, R.id.textFeild, "field 'editText'");
    view = finder.findRequiredView(source, R.id.textFeildCross, "field 'editTextCrossButton'");
    target.editTextCrossButton = finder.castView(view, R.id.textFeildCross, "field 'editTextCrossButton'");
    view = finder.findRequiredView(source, R.id.shopsButton, "field 'shopsButton'");
    target.shopsButton = finder.castView(view, R.id.shopsButton, "field 'shopsButton'");
    view = finder.findRequiredView(source, R.id.currentLocationButton, "field 'currentLocationButton'");
    target.currentLocationButton = finder.castView(view, R.id.currentLocationButton, "field 'currentLocationButton'");
    view = finder.findRequiredView(source, R.id.popupShopsListView, "field 'listView'");
    target.listView = finder.castView(view, R.id.popupShopsListView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.popupParentView, "field 'popupParentView'");
    target.popupParentView = finder.castView(view, R.id.popupParentView, "field 'popupParentView'");
    view = finder.findRequiredView(source, R.id.nextButton, "field 'nextButton'");
    target.nextButton = finder.castView(view, R.id.nextButton, "field 'nextButton'");
    view = finder.findRequiredView(source, R.id.cancelButton, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancelButton, "field 'cancelButton'");
  }

  /**
   * Nulls the same nine fields bind sets. Code in MapsView that may run after detach, such as
   * animation callbacks, has to check for null.
   */
  @Override public void unbind(T target) {
    target.mapView = null;
    target.editText = null;
    target.editTextCrossButton = null;
    target.shopsButton = null;
    target.currentLocationButton = null;
    target.listView = null;
    target.popupParentView = null;
    target.nextButton = null;
    target.cancelButton = null;
  }
}

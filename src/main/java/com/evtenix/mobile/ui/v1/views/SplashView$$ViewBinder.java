/*
 * Copies the four splash-screen views out of an inflated hierarchy into the fields of the target
 * SplashView, and clears those fields again. SplashView calls ButterKnife.bind when it is attached
 * and ButterKnife.unbind when it is detached, and ButterKnife routes both calls here.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.zhy.autolayout.AutoLinearLayout;

public class SplashView$$ViewBinder<T extends SplashView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up with findRequiredView, so a layout that lacks any of them fails the bind
   * with an error naming the field. castView then checks the view's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.serviceVehicle, "field 'serviceVehicle'");
    target.serviceVehicle = finder.<ImageView>castView(view, R.id.serviceVehicle, "field 'serviceVehicle'");
    view = finder.findRequiredView(source, R.id.logoLayout, "field 'logoLayout'");
    target.logoLayout = finder.<AutoLinearLayout>castView(view, R.id.logoLayout, "field 'logoLayout'");
    view = finder.findRequiredView(source, R.id.descLabel, "field 'descLabel'");
    target.descLabel = finder.<TextView>castView(view, R.id.descLabel, "field 'descLabel'");
    view = finder.findRequiredView(source, R.id.traitsImage, "field 'traitsImage'");
    target.traitsImage = finder.<ImageView>castView(view, R.id.traitsImage, "field 'traitsImage'");
  }

  /**
   * Clearing the fields drops the target's references to the views of the detached hierarchy.
   */
  @Override public void unbind(T target) {
    target.serviceVehicle = null;
    target.logoLayout = null;
    target.descLabel = null;
    target.traitsImage = null;
  }
}

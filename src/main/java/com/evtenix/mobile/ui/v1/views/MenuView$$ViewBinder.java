/*
 * Connects MenuView to its inflated layout: bind finds each view by resource id, stores it in the
 * target's matching field and, for each button, attaches a click handler that calls the MenuView
 * method named in its description string. unbind clears every stored field. MenuView reaches both
 * methods through ButterKnife.bind when it is attached and ButterKnife.unbind when it is detached,
 * so the fields are only filled while the view is on screen.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class MenuView$$ViewBinder<T extends com.evtenix.mobile.ui.v1.views.MenuView> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView makes binding fail with an error quoting the description string when an id is
   * absent, so every id used here must exist in MenuView's layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view object is stored in the field and given the listener, so the field and the
    // click handler always refer to one widget.
    view = finder.findRequiredView(source, R.id.menuButton, "field 'menuButton' and method 'menu'");
    target.menuButton = finder.castView(view, R.id.menuButton, "field 'menuButton'");
    // The debouncing listener drops clicks that arrive before it re-enables itself after handling
    // one, so a fast double tap on a menu entry navigates only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.menu();
      }
    });
    // slickLogo, emailLabel and versionLabel are bound as fields only and get no click handlers.
    view = finder.findRequiredView(source, R.id.slickLogo, "field 'slickLogo'");
    target.slickLogo = finder.castView(view, R.id.slickLogo, "field 'slickLogo'");
    view = finder.findRequiredView(source, R.id.addVehicleButton, "field 'addVehicleButton' and method 'addVehicle'");
    target.addVehicleButton = finder.castView(view, R.id.addVehicleButton, "field 'addVehicleButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.addVehicle();
      }
    });
    view = finder.findRequiredView(source, R.id.paymentOptionsButton, "field 'paymentOptionsButton' and method 'paymentOptions'");
    target.paymentOptionsButton = finder.castView(view, R.id.paymentOptionsButton, "field 'paymentOptionsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.paymentOptions();
      }
    });
    view = finder.findRequiredView(source, R.id.aboutSlickButton, "field 'aboutSlickButton' and method 'aboutSlick'");
    target.aboutSlickButton = finder.castView(view, R.id.aboutSlickButton, "field 'aboutSlickButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.aboutSlick();
      }
    });
    view = finder.findRequiredView(source, R.id.feedbackButton, "field 'feedbackButton' and method 'feedback'");
    target.feedbackButton = finder.castView(view, R.id.feedbackButton, "field 'feedbackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.feedback();
      }
    });
    view = finder.findRequiredView(source, R.id.termsButton, "field 'termsButton' and method 'terms'");
    target.termsButton = finder.castView(view, R.id.termsButton, "field 'termsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.terms();
      }
    });
    view = finder.findRequiredView(source, R.id.privacyPolicyButton, "field 'privacyPolicyButton' and method 'privacyPolicy'");
    target.privacyPolicyButton = finder.castView(view, R.id.privacyPolicyButton, "field 'privacyPolicyButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.privacyPolicy();
      }
    });
    view = finder.findRequiredView(source, R.id.logoutButton, "field 'logoutButton' and method 'logout'");
    target.logoutButton = finder.castView(view, R.id.logoutButton, "field 'logoutButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.logout();
      }
    });
    // Binding order among these views does not matter, because no click can be dispatched while
    // bind is still running on the main thread.
    view = finder.findRequiredView(source, R.id.emailLabel, "field 'emailLabel'");
    target.emailLabel = finder.castView(view, R.id.emailLabel, "field 'emailLabel'");
    view = finder.findRequiredView(source, R.id.versionLabel, "field 'versionLabel'");
    target.versionLabel = finder.castView(view, R.id.versionLabel, "field 'versionLabel'");
  }

  /**
   * All eleven fields set in bind are cleared here; the click listeners stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.menuButton = null;
    target.slickLogo = null;
    target.addVehicleButton = null;
    target.paymentOptionsButton = null;
    target.aboutSlickButton = null;
    target.feedbackButton = null;
    target.termsButton = null;
    target.privacyPolicyButton = null;
    target.logoutButton = null;
    target.emailLabel = null;
    target.versionLabel = null;
  }
}

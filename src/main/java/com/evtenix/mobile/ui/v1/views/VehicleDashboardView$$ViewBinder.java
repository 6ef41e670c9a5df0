/*
 * Wires a VehicleDashboardView to its layout. bind looks up each required child by resource id,
 * casts it to the target field's type and stores it, and attaches click listeners that call the
 * matching target method. unbind later clears the stored fields. bind must run after the target's
 * children exist, and an absent id makes findRequiredView throw rather than leave a null field.
 * Each listener captures the final target, so clicks reach that one instance for as long as the
 * listener stays on its view.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

/**
 * The type parameter lets one binder serve VehicleDashboardView or a subclass, since it only
 * touches fields and methods declared there.
 */
public class VehicleDashboardView$$ViewBinder<T extends VehicleDashboardView> implements ButterKnife.ViewBinder<T> {
    /**
     * source is the root that is searched. The single view variable is reused for every lookup, so
     * each setOnClickListener must follow its own findRequiredView call.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string only feeds the message thrown when the id is absent. The field
        // name friendlyNameLable matches the target field exactly, so both must change together.
        view = finder.findRequiredView(source, R.id.friendlyNameLabel, "field 'friendlyNameLable'");
        target.friendlyNameLable = finder.castView(view, R.id.friendlyNameLabel, "field 'friendlyNameLable'");
        view = finder.findRequiredView(source, R.id.addVehicleButton, "field 'addVehicleButton' and method 'addVehicle'");
        target.addVehicleButton = finder.castView(view, R.id.addVehicleButton, "field 'addVehicleButton'");
        // DebouncingOnClickListener drops a click that arrives while another debounced click is
        // still being handled on the main thread, so a double tap calls addVehicle once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.addVehicle();
            }
        });
        view = finder.findRequiredView(source, R.id.menuButton, "field 'menuButton' and method 'menu'");
        target.menuButton = finder.castView(view, R.id.menuButton, "field 'menuButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.menu();
            }
        });
        view = finder.findRequiredView(source, R.id.scheduleSlickButton, "field 'scheduleSlickButton' and method 'scheduleSlick'");
        target.scheduleSlickButton = finder.castView(view, R.id.scheduleSlickButton, "field 'scheduleSlickButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.scheduleSlick();
            }
        });
        view = finder.findRequiredView(source, R.id.addManuallyButton, "field 'addManuallyButton' and method 'addManually'");
        target.addManuallyButton = finder.castView(view, R.id.addManuallyButton, "field 'addManuallyButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.addManually();
            }
        });
        view = finder.findRequiredView(source, R.id.slickReportButton, "field 'slickReportButton' and method 'slickReport'");
        // slickReportButton is declared as a plain View, so the found view is stored without
        // castView.
        target.slickReportButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.slickReport();
            }
        });
        view = finder.findRequiredView(source, R.id.historyButton, "field 'historyButton' and method 'history'");
        target.historyButton = finder.castView(view, R.id.historyButton, "field 'historyButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.history();
            }
        });
        view = finder.findRequiredView(source, R.id.specsButton, "field 'specsButton' and method 'specs'");
        target.specsButton = finder.castView(view, R.id.specsButton, "field 'specsButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.specs();
            }
        });
        // The oil change label is both a bound field and a click target, so tapping its text calls
        // toggleOilChangeDue.
        view = finder.findRequiredView(source, R.id.oilChangeLabel, "field 'oilChangeLabel' and method 'toggleOilChangeDue'");
        target.oilChangeLabel = finder.castView(view, R.id.oilChangeLabel, "field 'oilChangeLabel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.toggleOilChangeDue();
            }
        });
        view = finder.findRequiredView(source, R.id.odometerLabel, "field 'odometerLabel'");
        target.odometerLabel = finder.castView(view, R.id.odometerLabel, "field 'odometerLabel'");
        view = finder.findRequiredView(source, R.id.noServiceLabel, "field 'noServiceLabel'");
        target.noServiceLabel = finder.castView(view, R.id.noServiceLabel, "field 'noServiceLabel'");
        view = finder.findRequiredView(source, R.id.serviceDate, "field 'serviceDate'");
        target.serviceDate = finder.castView(view, R.id.serviceDate, "field 'serviceDate'");
        view = finder.findRequiredView(source, R.id.lastServiceLabel, "field 'lastServiceLabel'");
        target.lastServiceLabel = finder.castView(view, R.id.lastServiceLabel, "field 'lastServiceLabel'");
        // The view with id pager_container must be a PagerContainer, or castView throws, because
        // the field has that type.
        view = finder.findRequiredView(source, R.id.pager_container, "field 'pagerContainer'");
        target.pagerContainer = finder.castView(view, R.id.pager_container, "field 'pagerContainer'");
        view = finder.findRequiredView(source, R.id.viewAppointmentButton, "field 'viewAppointmentButton' and method 'viewAppointment'");
        target.viewAppointmentButton = finder.castView(view, R.id.viewAppointmentButton, "field 'viewAppointmentButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.viewAppointment();
            }
        });
        // editButton is bound for its click only. No field holds it, which is why unbind has no
        // line for it.
        view = finder.findRequiredView(source, R.id.editButton, "method 'editVehicle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0
            ) {
                target.editVehicle();
            }
        });
    }

    /**
     * Clears only the field references; the click listeners set in bind stay attached to the
     * views.
     */
    @Override public void unbind(T target) {
        target.friendlyNameLable = null;
        target.addVehicleButton = null;
        target.menuButton = null;
        target.scheduleSlickButton = null;
        target.addManuallyButton = null;
        target.slickReportButton = null;
        target.historyButton = null;
        target.specsButton = null;
        target.oilChangeLabel = null;
        target.odometerLabel = null;
        target.noServiceLabel = null;
        target.serviceDate = null;
        target.lastServiceLabel = null;
        target.pagerContainer = null;
        target.viewAppointmentButton = null;
    }
}

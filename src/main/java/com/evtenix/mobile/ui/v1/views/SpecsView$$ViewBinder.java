/*
 * Connects each view field of a SpecsView to its child view in the inflated layout by resource id,
 * and releases those references again. bind looks up every id through the ButterKnife finder
 * against the given source, casts the result to the field's declared type and stores it directly
 * on the target, so none of the target's fields can be private. unbind sets the same fields back
 * to null, so the target stops holding its child views. bind must run after the layout has been
 * inflated into the source, because each lookup is required and fails with an exception naming the
 * field when an id is absent.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

/**
 * The type parameter lets the same binder fill any subclass of SpecsView, since every field it
 * touches is declared on SpecsView itself.
 */
public class SpecsView$$ViewBinder<T extends SpecsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field goes through the same two steps: findRequiredView resolves the id within source,
   * and castView converts the result to the field's type. The quoted description appears only in
   * the error raised when either step fails. SpecsView.init calls ButterKnife.bind(this), so
   * source is the SpecsView whose inflated layout holds these ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch holder reused for every lookup; it only carries a view from findRequiredView to the
    // assignment that follows.
    View view;
    // Fields are assigned one at a time, so if a lookup throws partway, fields assigned earlier
    // stay set and later ones stay unassigned.
    view = finder.findRequiredView(source, R.id.warningLabel, "field 'warningLabel'");
    target.warningLabel = finder.castView(view, R.id.warningLabel, "field 'warningLabel'");
    view = finder.findRequiredView(source, R.id.generalSectionLabel, "field 'generalSectionLabel'");
    target.generalSectionLabel = finder.castView(view, R.id.generalSectionLabel, "field 'generalSectionLabel'");
    view = finder.findRequiredView(source, R.id.generalSectionDivider, "field 'generalSectionDivider'");
    // Divider fields are declared as plain View, so the found view is stored as is, with no
    // castView step.
    target.generalSectionDivider = view;
    // Each data row below binds three views in turn: its title label, the value label that
    // SpecsView.viewsPopulated fills, and the row's container layout.
    view = finder.findRequiredView(source, R.id.lpTitleLabel, "field 'lpTitleLabel'");
    target.lpTitleLabel = finder.castView(view, R.id.lpTitleLabel, "field 'lpTitleLabel'");
    view = finder.findRequiredView(source, R.id.lpLabel, "field 'lpLabel'");
    target.lpLabel = finder.castView(view, R.id.lpLabel, "field 'lpLabel'");
    view = finder.findRequiredView(source, R.id.licensePlateLayout, "field 'licensePlateLayout'");
    target.licensePlateLayout = finder.castView(view, R.id.licensePlateLayout, "field 'licensePlateLayout'");
    view = finder.findRequiredView(source, R.id.vinTitleLabel, "field 'vinTitleLabel'");
    target.vinTitleLabel = finder.castView(view, R.id.vinTitleLabel, "field 'vinTitleLabel'");
    view = finder.findRequiredView(source, R.id.vinLabel, "field 'vinLabel'");
    target.vinLabel = finder.castView(view, R.id.vinLabel, "field 'vinLabel'");
    view = finder.findRequiredView(source, R.id.vinLayout, "field 'vinLayout'");
    target.vinLayout = finder.castView(view, R.id.vinLayout, "field 'vinLayout'");
    view = finder.findRequiredView(source, R.id.yearTitleLabel, "field 'yearTitleLabel'");
    target.yearTitleLabel = finder.castView(view, R.id.yearTitleLabel, "field 'yearTitleLabel'");
    view = finder.findRequiredView(source, R.id.yearLabel, "field 'yearLabel'");
    target.yearLabel = finder.castView(view, R.id.yearLabel, "field 'yearLabel'");
    view = finder.findRequiredView(source, R.id.yearLayout, "field 'yearLayout'");
    target.yearLayout = finder.castView(view, R.id.yearLayout, "field 'yearLayout'");
    view = finder.findRequiredView(source, R.id.makeTitleLabel, "field 'makeTitleLabel'");
    target.makeTitleLabel = finder.castView(view, R.id.makeTitleLabel, "field 'makeTitleLabel'");
    view = finder.findRequiredView(source, R.id.makeLabel, "field 'makeLabel'");
    target.makeLabel = finder.castView(view, R.id.makeLabel, "field 'makeLabel'");
    view = finder.findRequiredView(source, R.id.makeLayout, "field 'makeLayout'");
    target.makeLayout = finder.castView(view, R.id.makeLayout, "field 'makeLayout'");
    view = finder.findRequiredView(source, R.id.modelTitleLabel, "field 'modelTitleLabel'");
    target.modelTitleLabel = finder.castView(view, R.id.modelTitleLabel, "field 'modelTitleLabel'");
    view = finder.findRequiredView(source, R.id.modelLabel, "field 'modelLabel'");
    target.modelLabel = finder.castView(view, R.id.modelLabel, "field 'modelLabel'");
    view = finder.findRequiredView(source, R.id.modelLayout, "field 'modelLayout'");
    target.modelLayout = finder.castView(view, R.id.modelLayout, "field 'modelLayout'");
    view = finder.findRequiredView(source, R.id.trimTitleLabel, "field 'trimTitleLabel'");
    target.trimTitleLabel = finder.castView(view, R.id.trimTitleLabel, "field 'trimTitleLabel'");
    view = finder.findRequiredView(source, R.id.trimLabel, "field 'trimLabel'");
    target.trimLabel = finder.castView(view, R.id.trimLabel, "field 'trimLabel'");
    view = finder.findRequiredView(source, R.id.trimLayout, "field 'trimLayout'");
    target.trimLayout = finder.castView(view, R.id.trimLayout, "field 'trimLayout'");
    view = finder.findRequiredView(source, R.id.styleTitleLabel, "field 'styleTitleLabel'");
    target.styleTitleLabel = finder.castView(view, R.id.styleTitleLabel, "field 'styleTitleLabel'");
    view = finder.findRequiredView(source, R.id.styleLabel, "field 'styleLabel'");
    target.styleLabel = finder.castView(view, R.id.styleLabel, "field 'styleLabel'");
    view = finder.findRequiredView(source, R.id.styleLayout, "field 'styleLayout'");
    target.styleLayout = finder.castView(view, R.id.styleLayout, "field 'styleLayout'");
    // The engine row's title label binds under the id engineitleLabel, which must exist in the
    // v1_specs layout under exactly that name or bind throws here.
    view = finder.findRequiredView(source, R.id.engineitleLabel, "field 'engineitleLabel'");
    target.engineitleLabel = finder.castView(view, R.id.engineitleLabel, "field 'engineitleLabel'");
    view = finder.findRequiredView(source, R.id.engineLabel, "field 'engineLabel'");
    target.engineLabel = finder.castView(view, R.id.engineLabel, "field 'engineLabel'");
    view = finder.findRequiredView(source, R.id.engineLayout, "field 'engineLayout'");
    target.engineLayout = finder.castView(view, R.id.engineLayout, "field 'engineLayout'");
    // Section headers and dividers are bound like any other field, although SpecsView does not
    // change them after binding.
    view = finder.findRequiredView(source, R.id.engineSectionLabel, "field 'engineSectionLabel'");
    target.engineSectionLabel = finder.castView(view, R.id.engineSectionLabel, "field 'engineSectionLabel'");
    view = finder.findRequiredView(source, R.id.engineSectionDivider, "field 'engineSectionDivider'");
    target.engineSectionDivider = view;
    view = finder.findRequiredView(source, R.id.oilTitleLabel, "field 'oilTitleLabel'");
    target.oilTitleLabel = finder.castView(view, R.id.oilTitleLabel, "field 'oilTitleLabel'");
    view = finder.findRequiredView(source, R.id.oilLabel, "field 'oilLabel'");
    target.oilLabel = finder.castView(view, R.id.oilLabel, "field 'oilLabel'");
    view = finder.findRequiredView(source, R.id.oilLayout, "field 'oilLayout'");
    target.oilLayout = finder.castView(view, R.id.oilLayout, "field 'oilLayout'");
    view = finder.findRequiredView(source, R.id.oilVTitleLabel, "field 'oilVTitleLabel'");
    target.oilVTitleLabel = finder.castView(view, R.id.oilVTitleLabel, "field 'oilVTitleLabel'");
    view = finder.findRequiredView(source, R.id.oilVLabel, "field 'oilVLabel'");
    target.oilVLabel = finder.castView(view, R.id.oilVLabel, "field 'oilVLabel'");
    view = finder.findRequiredView(source, R.id.oilVLayout, "field 'oilVLayout'");
    target.oilVLayout = finder.castView(view, R.id.oilVLayout, "field 'oilVLayout'");
    view = finder.findRequiredView(source, R.id.oilLTitleLabel, "field 'oilLTitleLabel'");
    target.oilLTitleLabel = finder.castView(view, R.id.oilLTitleLabel, "field 'oilLTitleLabel'");
    view = finder.findRequiredView(source, R.id.oilLLabel, "field 'oilLLabel'");
    target.oilLLabel = finder.castView(view, R.id.oilLLabel, "field 'oilLLabel'");
    view = finder.findRequiredView(source, R.id.oilLLayout, "field 'oilLLayout'");
    target.oilLLayout = finder.castView(view, R.id.oilLLayout, "field 'oilLLayout'");
    view = finder.findRequiredView(source, R.id.oilLMonthsTitleLabel, "field 'oilLMonthsTitleLabel'");
    target.oilLMonthsTitleLabel = finder.castView(view, R.id.oilLMonthsTitleLabel, "field 'oilLMonthsTitleLabel'");
    view = finder.findRequiredView(source, R.id.oilLMonthsLabel, "field 'oilLMonthsLabel'");
    target.oilLMonthsLabel = finder.castView(view, R.id.oilLMonthsLabel, "field 'oilLMonthsLabel'");
    view = finder.findRequiredView(source, R.id.oilLMonthsLayout, "field 'oilLMonthsLayout'");
    target.oilLMonthsLayout = finder.castView(view, R.id.oilLMonthsLayout, "field 'oilLMonthsLayout'");
    view = finder.findRequiredView(source, R.id.performanceSectionLabel, "field 'performanceSectionLabel'");
    target.performanceSectionLabel = finder.castView(view, R.id.performanceSectionLabel, "field 'performanceSectionLabel'");
    view = finder.findRequiredView(source, R.id.performanceSectionDivider, "field 'performanceSectionDivider'");
    target.performanceSectionDivider = view;
    view = finder.findRequiredView(source, R.id.tireSizeTitleLabel, "field 'tireSizeTitleLabel'");
    target.tireSizeTitleLabel = finder.castView(view, R.id.tireSizeTitleLabel, "field 'tireSizeTitleLabel'");
    view = finder.findRequiredView(source, R.id.tireSizeLabel, "field 'tireSizeLabel'");
    target.tireSizeLabel = finder.castView(view, R.id.tireSizeLabel, "field 'tireSizeLabel'");
    view = finder.findRequiredView(source, R.id.tireSizeLayout, "field 'tireSizeLayout'");
    target.tireSizeLayout = finder.castView(view, R.id.tireSizeLayout, "field 'tireSizeLayout'");
    view = finder.findRequiredView(source, R.id.tirePFTitleLabel, "field 'tirePFTitleLabel'");
    target.tirePFTitleLabel = finder.castView(view, R.id.tirePFTitleLabel, "field 'tirePFTitleLabel'");
    view = finder.findRequiredView(source, R.id.tirePFLabel, "field 'tirePFLabel'");
    target.tirePFLabel = finder.castView(view, R.id.tirePFLabel, "field 'tirePFLabel'");
    view = finder.findRequiredView(source, R.id.tirePFLayout, "field 'tirePFLayout'");
    target.tirePFLayout = finder.castView(view, R.id.tirePFLayout, "field 'tirePFLayout'");
    view = finder.findRequiredView(source, R.id.tirePRTitleLabel, "field 'tirePRTitleLabel'");
    target.tirePRTitleLabel = finder.castView(view, R.id.tirePRTitleLabel, "field 'tirePRTitleLabel'");
    view = finder.findRequiredView(source, R.id.tirePRLabel, "field 'tirePRLabel'");
    target.tirePRLabel = finder.castView(view, R.id.tirePRLabel, "field 'tirePRLabel'");
    view = finder.findRequiredView(source, R.id.tirePRLayout, "field 'tirePRLayout'");
    target.tirePRLayout = finder.castView(view, R.id.tirePRLayout, "field 'tirePRLayout'");
    // scrollView is bound last even though SpecsView declares it first; the binder's order does
    // not have to follow declaration order.
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Clears every field that bind assigns, in the same order, so the target no longer references
   * its views. After this call the fields are null, and code that reads them, such as
   * viewsPopulated, would fail until bind runs again.
   */
  @Override public void unbind(T target) {
    target.warningLabel = null;
    target.generalSectionLabel = null;
    target.generalSectionDivider = null;
    target.lpTitleLabel = null;
    target.lpLabel = null;
    target.licensePlateLayout = null;
    target.vinTitleLabel = null;
    target.vinLabel = null;
    target.vinLayout = null;
    target.yearTitleLabel = null;
    target.yearLabel = null;
    target.yearLayout = null;
    target.makeTitleLabel = null;
    target.makeLabel = null;
    target.makeLayout = null;
    target.modelTitleLabel = null;
    target.modelLabel = null;
    target.modelLayout = null;
    target.trimTitleLabel = null;
    target.trimLabel = null;
    target.trimLayout = null;
    target.styleTitleLabel = null;
    target.styleLabel = null;
    target.styleLayout = null;
    target.engineitleLabel = null;
    target.engineLabel = null;
    target.engineLayout = null;
    target.engineSectionLabel = null;
    target.engineSectionDivider = null;
    target.oilTitleLabel = null;
    target.oilLabel = null;
    target.oilLayout = null;
    target.oilVTitleLabel = null;
    target.oilVLabel = null;
    target.oilVLayout = null;
    target.oilLTitleLabel = null;
    target.oilLLabel = null;
    target.oilLLayout = null;
    target.oilLMonthsTitleLabel = null;
    target.oilLMonthsLabel = null;
    target.oilLMonthsLayout = null;
    target.performanceSectionLabel = null;
    target.performanceSectionDivider = null;
    target.tireSizeTitleLabel = null;
    target.tireSizeLabel = null;
    target.tireSizeLayout = null;
    target.tirePFTitleLabel = null;
    target.tirePFLabel = null;
    target.tirePFLayout = null;
    target.tirePRTitleLabel = null;
    target.tirePRLabel = null;
    target.tirePRLayout = null;
    target.scrollView = null;
  }
}

/*
 * Shows a vehicle's specification details in a scrolling layout inflated from v1_specs. Every
 * constructor funnels into init, which inflates the layout and binds the view fields through the
 * generated binder. Only when a Vehicle was supplied does init then copy its values into the value
 * labels. viewsPopulated writes each text field of the vehicle, substituting a placeholder for
 * empty strings, formats oil volume and tire pressures with units, and shows the warning label
 * depending on the oil spec source.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Vehicle;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Locale;

@SuppressLint("NewApi")
public class SpecsView extends AutoRelativeLayout {

    /**
     * Data source for viewsPopulated. Only the (Context, Vehicle) constructor assigns it, so views
     * built from XML keep it null and show the layout's own contents.
     */
    private Vehicle vehicle;

    @Bind(R.id.scrollView)
    ScrollView scrollView;

    @Bind(R.id.warningLabel)
    TextView warningLabel;

    @Bind(R.id.generalSectionLabel)
    TextView generalSectionLabel;

    @Bind(R.id.generalSectionDivider)
    View generalSectionDivider;

    @Bind(R.id.lpTitleLabel)
    TextView lpTitleLabel;

    @Bind(R.id.lpLabel)
    TextView lpLabel;

    @Bind(R.id.licensePlateLayout)
    AutoRelativeLayout licensePlateLayout;

    @Bind(R.id.vinTitleLabel)
    TextView vinTitleLabel;

    @Bind(R.id.vinLabel)
    TextView vinLabel;

    @Bind(R.id.vinLayout)
    AutoRelativeLayout vinLayout;

    @Bind(R.id.yearTitleLabel)
    TextView yearTitleLabel;

    @Bind(R.id.yearLabel)
    TextView yearLabel;

    @Bind(R.id.yearLayout)
    AutoRelativeLayout yearLayout;

    @Bind(R.id.makeTitleLabel)
    TextView makeTitleLabel;

    @Bind(R.id.makeLabel)
    TextView makeLabel;

    @Bind(R.id.makeLayout)
    AutoRelativeLayout makeLayout;

    @Bind(R.id.modelTitleLabel)
    TextView modelTitleLabel;

    @Bind(R.id.modelLabel)
    TextView modelLabel;

    @Bind(R.id.modelLayout)
    AutoRelativeLayout modelLayout;

    @Bind(R.id.trimTitleLabel)
    TextView trimTitleLabel;

    @Bind(R.id.trimLabel)
    TextView trimLabel;

    @Bind(R.id.trimLayout)
    AutoRelativeLayout trimLayout;

    @Bind(R.id.styleTitleLabel)
    TextView styleTitleLabel;

    @Bind(R.id.styleLabel)
    TextView styleLabel;

    @Bind(R.id.styleLayout)
    AutoRelativeLayout styleLayout;

    @Bind(R.id.engineitleLabel)
    TextView engineitleLabel;

    @Bind(R.id.engineLabel)
    TextView engineLabel;

    @Bind(R.id.engineLayout)
    AutoRelativeLayout engineLayout;

    @Bind(R.id.engineSectionLabel)
    TextView engineSectionLabel;

    @Bind(R.id.engineSectionDivider)
    View engineSectionDivider;

    @Bind(R.id.oilTitleLabel)
    TextView oilTitleLabel;

    @Bind(R.id.oilLabel)
    TextView oilLabel;

    @Bind(R.id.oilLayout)
    AutoRelativeLayout oilLayout;

    @Bind(R.id.oilVTitleLabel)
    TextView oilVTitleLabel;

    @Bind(R.id.oilVLabel)
    TextView oilVLabel;

    @Bind(R.id.oilVLayout)
    AutoRelativeLayout oilVLayout;

    @Bind(R.id.oilLTitleLabel)
    TextView oilLTitleLabel;

    @Bind(R.id.oilLLabel)
    TextView oilLLabel;

    @Bind(R.id.oilLLayout)
    AutoRelativeLayout oilLLayout;

    @Bind(R.id.oilLMonthsTitleLabel)
    TextView oilLMonthsTitleLabel;

    @Bind(R.id.oilLMonthsLabel)
    TextView oilLMonthsLabel;

    @Bind(R.id.oilLMonthsLayout)
    AutoRelativeLayout oilLMonthsLayout;

    @Bind(R.id.performanceSectionLabel)
    TextView performanceSectionLabel;

    @Bind(R.id.performanceSectionDivider)
    View performanceSectionDivider;

    @Bind(R.id.tireSizeTitleLabel)
    TextView tireSizeTitleLabel;

    @Bind(R.id.tireSizeLabel)
    TextView tireSizeLabel;

    @Bind(R.id.tireSizeLayout)
    AutoRelativeLayout tireSizeLayout;

    @Bind(R.id.tirePFTitleLabel)
    TextView tirePFTitleLabel;

    @Bind(R.id.tirePFLabel)
    TextView tirePFLabel;

    @Bind(R.id.tirePFLayout)
    AutoRelativeLayout tirePFLayout;

    @Bind(R.id.tirePRTitleLabel)
    TextView tirePRTitleLabel;

    @Bind(R.id.tirePRLabel)
    TextView tirePRLabel;

    @Bind(R.id.tirePRLayout)
    AutoRelativeLayout tirePRLayout;


    public SpecsView(Context context) {
        super(context);

        init();
    }

    public SpecsView(Context context, Vehicle vehicle) {
        super(context);

        // The vehicle is stored before init runs, because init checks it to decide whether to
        // populate the labels.
        this.vehicle = vehicle;

        init();
    }

    public SpecsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SpecsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Inflates v1_specs as children of this view. Binding must follow inflation, since each
        // required id is looked up among those children.
        inflate(getContext(), R.layout.v1_specs, this);

        // In the layout editor preview, binding and population are skipped, so the preview renders
        // only the inflated layout.
        if (isInEditMode()) {
            return;
        }

        ButterKnife.bind(this);
        if (vehicle != null) {
            viewsPopulated();
        }
    }

    /**
     * Placeholder text for a value label whose string field is null or empty.
     */
    private void setDataNotAvailable(TextView textView) {
        textView.setText("NO DATA**");
    }

    /**
     * Requires vehicle to be non-null and the fields to be bound; init calls it only after
     * ButterKnife.bind and only when a vehicle was supplied. Each string field is tested with
     * TextUtils.isEmpty, so both null and "" fall back to the placeholder.
     */
    public void viewsPopulated(){

        String value = vehicle.getLicensePlate();
        if(!TextUtils.isEmpty(value)) {
            lpLabel.setText(value);
        } else {
            setDataNotAvailable(lpLabel);
        }

        value = vehicle.getVin();
        if(!TextUtils.isEmpty(value)) {
            vinLabel.setText(value);
        } else {
            setDataNotAvailable(vinLabel);
        }

        value = vehicle.getYear();
        if(!TextUtils.isEmpty(value)) {
            yearLabel.setText(value);
        } else {
            setDataNotAvailable(yearLabel);
        }

        value = vehicle.getMake();
        if(!TextUtils.isEmpty(value)) {
            makeLabel.setText(value);
        } else {
            setDataNotAvailable(makeLabel);
        }

        value = vehicle.getModel();
        if(!TextUtils.isEmpty(value)) {
            modelLabel.setText(value);
        } else {
            setDataNotAvailable(modelLabel);
        }

        value = vehicle.getTrim();
        if(!TextUtils.isEmpty(value)) {
            trimLabel.setText(value);
        } else {
            setDataNotAvailable(trimLabel);
        }

        value = vehicle.getStyle();
        if(!TextUtils.isEmpty(value)) {
            styleLabel.setText(value);
        } else {
            setDataNotAvailable(styleLabel);
        }

        value = vehicle.getEngineDesc();
        if(!TextUtils.isEmpty(value)) {
            engineLabel.setText(value);
        } else {
            setDataNotAvailable(engineLabel);
        }

        value = vehicle.getOilWeight();
        if(!TextUtils.isEmpty(value)) {
            oilLabel.setText(value);
        } else {
            setDataNotAvailable(oilLabel);
        }

        // Locale.US keeps a period as the decimal separator whatever the device locale. With one
        // decimal place, 4.5 shows as "4.5 qts" and 5 as "5.0 qts".
        oilVLabel.setText(String.format(Locale.US, "%.1f qts", vehicle.getOilVolumeQuarts()));


        oilLLabel.setText(Util.floatToMiles(vehicle.getOilIntervalMiles()));
        // Months are shown only when positive, so 6 gives "6". Zero or a negative value leaves the
        // label empty rather than showing the placeholder.
        oilLMonthsLabel.setText(vehicle.getOilIntervalMonths() > 0 ? "" + vehicle.getOilIntervalMonths() : "");


        value = vehicle.getTireSize();
        if(!TextUtils.isEmpty(value)) {
            tireSizeLabel.setText(value);
        } else {
            setDataNotAvailable(tireSizeLabel);
        }

        value = vehicle.getTirePressureFront();
        if(!TextUtils.isEmpty(value)) {
            // A stored value of "32" is shown as "32 psi"; the unit is appended to the string as
            // it is.
            tirePFLabel.setText(String.format("%s psi", value));
        } else {
            setDataNotAvailable(tirePFLabel);
        }

        value = vehicle.getTirePressureRear();
        if(!TextUtils.isEmpty(value)) {
            tirePRLabel.setText(String.format("%s psi", value));
        } else {
            setDataNotAvailable(tirePRLabel);
        }

        // The oil spec source is compared with enum ordinals, so the stored integer must match the
        // declaration order of the VehicleOilSpecSource constants. For slick the label keeps the
        // text from the layout, and for user that text is replaced. For any other source the
        // label's visibility is left as the layout set it.
        if (vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.slick.ordinal()) {
            warningLabel.setVisibility(View.VISIBLE);
        } else if(vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.user.ordinal()) {
            warningLabel.setText("** Information provided by you");
            warningLabel.setVisibility(View.VISIBLE);
        }

    }
}

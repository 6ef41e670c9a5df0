/*
 * Shows the vehicle held by the backend's VIN lookup state. When attached outside the layout
 * editor, it binds its widgets, reads that vehicle and fills in the title, year, style, engine,
 * oil and service-history labels, hiding labels whose data is blank. Its two buttons replace the
 * whole Flow history with a single screen: the naming step or a fresh add-vehicle screen. Saved
 * state holds only this view's own state, wrapped in a Bundle under the class name, and children
 * are skipped.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.screens.AddVehicleConfirmationScreen;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleNameScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Calendar;

@SuppressLint("NewApi")
public class AddVehicleConfirmationView extends AutoRelativeLayout
{

	/**
	 * One Bundle lives as long as the view; each save puts the superclass state into it under the
	 * class name and returns this same object.
	 */
	Bundle bundle = new Bundle();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Bind(R.id.vehicleTitleLabel)
	TextView vehicleTitle;

	@Bind (R.id.modelYearLabel)
	TextView modelYearText;

	@Bind(R.id.modelLabel)
	TextView modelLabel;

	@Bind(R.id.specificationLabel)
	TextView specificationLabel;

	@Bind(R.id.oilTypeLabel)
	TextView oilTypeLabel;

	@Bind(R.id.durationMilesLabel)
	TextView durationMilesLabel;

	@Bind(R.id.durationMonthsLabel)
	TextView durationMonthsLabel;

	@Bind(R.id.serviceHistoryLabel)
	TextView serviceHistoryLabel;

	@Bind(R.id.serviceDateLabel)
	TextView serviceDateLabel;

	@Bind(R.id.serviceMilesLabel)
	TextView serviceMilesLabel;

	@Bind(R.id.vehicleImage)
	ImageView vehicleImage;

	@Bind(R.id.myVehicleButton)
	Button myVehicleButton;

	@Bind(R.id.tryAgainButton)
	Button tryAgainButton;

	public AddVehicleConfirmationView(Context context, AttributeSet attr)
	{
		super(context, attr);
		// Lets the framework request this view's state; the dispatch overrides below keep the
		// children out of it.
		setSaveEnabled(true);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Binding runs before the edit-mode check, so the layout preview also gets its fields. It
		// happens on attach and is undone on detach, so the widget fields are non-null only while
		// attached.
		ButterKnife.bind(this);

		// In the layout editor there is no backend or Flow context, so population is skipped.
		if (isInEditMode())
			return;

		AddVehicleConfirmationScreen screen = Path.get(getContext());

		// Runs on every attach, so reattaching shows whatever vehicle the lookup state holds at
		// that moment.
		viewsPopulated();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		ButterKnife.unbind(this);
	}

	@Override
	protected void finalize()
	{
		Log.d("Test view finalized");
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		super.onSaveInstanceState();
		// The class-name key must match the one onRestoreInstanceState reads back.
		bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
		return bundle;
	}

	public void viewsPopulated()
	{
		// Precondition: a lookup must already have set a vehicle to add, because
		// updateVehicleDetails dereferences it without a null check.
		Vehicle vehicle = BackendHandler.getInstance().getMotorVehicleLookupHandler().getVinLookupState().getVehicleToAdd();
		updateVehicleDetails(vehicle);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Unwraps the Bundle built by onSaveInstanceState; any other state type passes unchanged
		// to the superclass.
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			state = b.getParcelable(getClass().getName());
		}

		super.onRestoreInstanceState(state);
	}

	// save only this view's state, not the state of its children
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		dispatchFreezeSelfOnly(container);
	}

	// restore only this view's state, not the state of its children
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		dispatchThawSelfOnly(container);
	}

	@OnClick(R.id.myVehicleButton)
	void myVehicleClicked()
	{
		// Replaces the history with VehicleNameScreen as its only entry, using the left-in
		// animation.
		Flow.get(getContext()).setHistory(
				History.single(new VehicleNameScreen()), Flow.Direction.ADD_LEFT_IN_ANIMATE, true);
	}

	@OnClick(R.id.tryAgainButton)
	void tryAgainClicked()
	{
		// Same as above, but restarts the add-vehicle step with a new AddVehicleScreen.
		Flow.get(getContext()).setHistory(
				History.single(new AddVehicleScreen()), Flow.Direction.ADD_LEFT_IN_ANIMATE, true);
	}

	private void updateVehicleDetails(Vehicle vehicle)
	{
		// The image is only requested when a URL is present; otherwise the ImageView keeps its
		// layout drawable. resize(320, 0) fixes the width at 320 px, and the 0 lets Picasso keep
		// the aspect ratio.
		if (!TextUtils.isEmpty(vehicle.getImage()))
		{
			Picasso.get()
					.load(vehicle.getImage())
					.noFade()
					.resize(320, 0)
					.placeholder(R.drawable.v1_add_vehicle)
					.into(vehicleImage);
		}

		// For example, make Ford, model Focus and trim SE give "Ford Focus SE"; a null part is
		// printed as "null".
		vehicleTitle.setText(String.format("%s %s %s", vehicle.getMake(), vehicle.getModel(), vehicle.getTrim()));
		// A year of 2015 is shown as "- 2015 -".
		modelYearText.setText(String.format("- %s -", vehicle.getYear()));

		// INVISIBLE rather than GONE keeps the label's space, so the labels around it do not
		// shift.
		if (!TextUtils.isEmpty(vehicle.getStyle()))
			modelLabel.setText(vehicle.getStyle());
		else
			modelLabel.setVisibility(INVISIBLE);

		if (!TextUtils.isEmpty(vehicle.getEngineDesc()))
			specificationLabel.setText(vehicle.getEngineDesc());
		else
			specificationLabel.setVisibility(INVISIBLE);

		// A missing oil weight shows fixed text instead of hiding the label.
		if (TextUtils.isEmpty(vehicle.getOilWeight()))
			oilTypeLabel.setText("Oil data not provided");
		else
			oilTypeLabel.setText(vehicle.getOilWeight());

		// %.0f rounds to a whole number, so 7500.0 shows "7500 Miles"; %d needs an integer type,
		// so 6 shows "6 Months".
		durationMilesLabel.setText(String.format("%.0f Miles", vehicle.getOilIntervalMiles()));
		durationMonthsLabel.setText(String.format("%d Months", vehicle.getOilIntervalMonths()));

		// We have service data
		if (vehicle.getOilChangeDate() != 0 && vehicle.getOilChangeMileage() != 0)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis((long) vehicle.getOilChangeMileage() * 1000);

			// Reached only when both the date and the mileage are non-zero; a zero in either
			// counts as no history.
			serviceHistoryLabel.setText("LAST OIL CHANGE DATE");
			serviceMilesLabel.setText(String.format(" @ %s MILES", Util.floatToMiles(vehicle.getOilChangeMileage())));
			serviceDateLabel.setText(Util.unixTimeToSpecialDateString(vehicle.getOilChangeDate()));
		}
		else
		{
			// Keeps the header visible with its message and hides both value labels while keeping
			// their space.
			serviceHistoryLabel.setText("NO SERVICE HISTORY FOUND");
			serviceMilesLabel.setVisibility(INVISIBLE);
			serviceDateLabel.setVisibility(INVISIBLE);
		}
	}
}

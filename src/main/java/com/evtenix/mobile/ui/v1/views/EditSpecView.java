/*
 * Provides a form screen that edits one group of settings on a Vehicle and then saves it. When
 * attached, it reads the vehicle, a source id, a JSON payload and a screen tag from the current
 * EditSpecScreen. viewsPopulated uses the source id to choose which inputs to show and fill. On
 * submit, validate checks only the visible inputs, and updateVehicleObject writes their values
 * into the vehicle, again chosen by source id. The view then either pushes a further
 * EditSpecScreen carrying an incremented STACK_COUNT, or saves through the backend. In the save
 * case, handleNotification later pops that many history entries or resets history to the
 * dashboard.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.USState;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.EditSpecScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class EditSpecView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {

	@Bind(R.id.friendlyNameLabel) TextView friendlyNameLabel;
	@Bind(R.id.titleLabel) TextView titleLabel;
	@Bind(R.id.tipLabel) TextView tipLabel;
	@Bind(R.id.stateNameLabel) TextView stateNameLabel;
	@Bind(R.id.milesText) CustomTextInputView milesText;
	@Bind(R.id.dateText) CustomTextInputView dateText;
	@Bind(R.id.monthText) CustomTextInputView monthText;
	@Bind(R.id.frontPressureText) CustomTextInputView frontPressureText;
	@Bind(R.id.rearPressureText) CustomTextInputView rearPressureText;
	@Bind(R.id.tireSizeText) CustomTextInputView tireSizeText;
	@Bind(R.id.licenseNumberText) CustomTextInputView licenseNumberText;
	@Bind(R.id.friendlyNameText) CustomTextInputView friendlyNameText;
	@Bind(R.id.updateSpecBtn) Button updateSpecBtn;
	@Bind(R.id.buttonLayout) AutoRelativeLayout buttonLayout;
	@Bind(R.id.stateSelectionView) AutoRelativeLayout stateSelectionView;
	@Bind(R.id.stateList) ListView stateListView;
	@Bind(R.id.licensePlateEntryView) AutoRelativeLayout licensePlateEntryView;
	@Bind(R.id.friendlyNameEntryView) AutoRelativeLayout friendlyNameEntryView;
	@Bind(R.id.vehicleImage) ImageView vehicleImage;

	/**
	 * This counts how many EditSpecScreens form the current chain. It comes from the payload's
	 * STACK_COUNT, which defaults to 1, and handleNotification pops exactly this many history
	 * entries after a save.
	 */
	private int stackCount = 0;
	private Vehicle vehicle;
	private String screenTag;
	/**
	 * This is the id of the button that opened the screen. It drives both the switch in
	 * viewsPopulated and the switch in updateVehicleObject, so those two switches must stay in
	 * step.
	 */
	int sourceId;
	/**
	 * The payload may be null. getPayLoadInt and getPayLoadString catch the resulting exception
	 * and return their defaults.
	 */
	JSONObject payload;
	/**
	 * Resizing is switched on against buttonLayout in handleKeyboardFocus and switched off in
	 * onDetachedFromWindow.
	 */
	ViewReSizer resizer = new ViewReSizer();

	/**
	 * The indicator is shown just before the backend save starts and is dismissed when the save
	 * notification arrives.
	 */
	private SlickActivityIndicator indicator = SlickActivityIndicator.createActivityIndicator(null);

	/**
	 * This one Bundle is reused for every save. onSaveInstanceState stores the parent state in it
	 * under this class's name, and onRestoreInstanceState reads it back by the same key.
	 */
	Bundle bundle = new Bundle(); //to save instance state

	private Handler handler = new Handler(Looper.getMainLooper());

	//public constructor
	public EditSpecView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Enabling state saving is what makes the framework call onSaveInstanceState for this
		// view.
		setSaveEnabled(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Binding happens before the edit-mode check so the fields are set in every case.
		// viewsPopulated relies on them being non-null.
		ButterKnife.bind(this);

		if (isInEditMode()){
			return;
		}

		// The screen data is read again on every attach, so re-attaching the view re-runs
		// viewsPopulated and adds further text watchers to the inputs.
		EditSpecScreen screen = Path.get(getContext());
		this.vehicle = screen.getVehicle();
		this.sourceId = screen.getSourceId();
		this.payload = screen.getPayload();
		this.screenTag = screen.getScreenTag();

		// When the payload has no STACK_COUNT, the value is 1, so a screen opened directly pops
		// only itself after a save.
		this.stackCount = getPayLoadInt("STACK_COUNT");

		viewsPopulated();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Resizing is stopped while buttonLayout is still bound, because the unbind call below
		// nulls that field.
		resizer.deActivateResizing();
		ButterKnife.unbind(this);
	}

	@Override
	protected void finalize() { Log.d("Edit spec view finalized"); }

	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();

		// The parent state is wrapped under the class name as the key, which is the layout that
		// onRestoreInstanceState expects when it unwraps the state.
		bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
		return bundle;
	}

	@Override
	public Flow.Direction getFlowEnterDirection() {
		return Flow.Direction.FORWARD_ANIMATE;
	}

	@Override
	public Flow.Direction getFlowExitDirection() {
		return Flow.Direction.BACKWARD_ANIMATE;
	}

	@Override
	public Flow.Direction getFlowBackDirection() {
		return Flow.Direction.BACKWARD_ANIMATE;
	}

	@Override
	public boolean removeOnBackPressed() {
		return true;
	}

	@Override
	public void onViewAdded() {
	}

	@Override
	public void onViewRemoved() {
		// Hiding the keyboard here keeps it from lingering after the screen that owned the focused
		// input has been removed.
		MainActivity.hideKeyboard();
	}

	/**
	 * The first block applies input types, length limits and formatting watchers to every input,
	 * whether or not it will be shown. The switch then makes visible and fills only the inputs for
	 * sourceId. validate later checks only the inputs made visible here.
	 */
	public void viewsPopulated(){

		//common settings
		{
			friendlyNameLabel.setText(vehicle.getFriendlyName());
			milesText.setTitle("MILES");
			setUpMilesEditText(milesText);
			dateText.setTitle("DATE");
			setUpDateEditText(dateText);
			monthText.setTitle("MONTHS");
			setUpMonthOrPressureEditText(monthText);

			frontPressureText.setTitle("FRONT (PSI)");
			setUpMonthOrPressureEditText(frontPressureText);
			rearPressureText.setTitle("REAR (PSI)");
			setUpMonthOrPressureEditText(rearPressureText);

			tireSizeText.setTitle("SIZE");
			setUpTireSizeEditText(tireSizeText);
		}

		switch (sourceId){

			case R.id.oilChangeMilesBtn:
			case R.id.oilChangeDateBtn:
			{
				tipLabel.setVisibility(VISIBLE);
				milesText.setVisibility(VISIBLE);
				dateText.setVisibility(VISIBLE);

				//Depending on if the oil change has been performed, populate with either oil change history info or oil change due info

				if (vehicle.getOilChangeDate() > 0){
					long date = vehicle.getOilChangeDate();
					float mileage = vehicle.getOilChangeMileage();

					if (date > 0){
						// The MM/dd/yy pattern must match the pattern validate and
						// updateVehicleObject use to parse the date back into milliseconds.
						dateText.setText(Util.unixTimeToDateString(date, "MM/dd/yy", TimeUnit.MILLISECONDS));
					}
					if (mileage > 0){
						milesText.setText(Util.floatToMiles(mileage));
					}

					int source = vehicle.getOilChangeSource();

					titleLabel.setText("WHEN WAS YOUR LAST OIL CHANGE?");
					tipLabel.setText(String.format("Updated via %s. Please make sure the information below is current.", Util.getMileageSourceString(source)));
				} else {
					long date = vehicle.getOilChangeDueDate();
					float mileage = vehicle.getOilChangeDueMileage();

					if (date > 0){
						dateText.setText(Util.unixTimeToDateString(date, "MM/dd/yy", TimeUnit.MILLISECONDS));
					}
					if (mileage > 0){
						milesText.setText(Util.floatToMiles(mileage));
					}

					titleLabel.setText("WHEN IS YOUR NEXT OIL CHANGE DUE?");
					tipLabel.setText("Tip: Check your oil reminder windshield sticker");
				}
				break;
			}

			case R.id.oilLifeMilesBtn:
			case R.id.oilLifeMonthsBtn:{

				titleLabel.setText("SET YOUR OIL CHANGE REMINDER");

				//Fill in remaining of months and miles
				if (vehicle.getOilIntervalMiles() > 0){
					milesText.setText(Util.floatToMiles(vehicle.getOilIntervalMiles()));
				}
				milesText.setVisibility(VISIBLE);

				// A month count of 0 or less shows an empty field, so validate then asks for a
				// value from 1 to 12.
				String month = (vehicle.getOilIntervalMonths() > 0) ? vehicle.getOilIntervalMonths()+"" : "";
				monthText.setText(month);
				monthText.setVisibility(VISIBLE);

				if (vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.motor.ordinal()){
					tipLabel.setText(String.format("Your manufacturer recommends changing your oil every %d months or %s miles. You can change these values here.", vehicle.getOilIntervalMonths(), vehicle.getOilIntervalMiles()));
				} else {
					tipLabel.setText("We will remind you to change your oil according to these values.");
				}
				tipLabel.setVisibility(View.INVISIBLE);
				break;
			}

			case R.id.odometerBtn:{
				titleLabel.setText("WHAT'S YOUR CURRENT MILEAGE");

				// The tip shows the stored update time, mileage and source together, formatted the
				// same way as the input fields.
				tipLabel.setText(String.format("Last updated on %s as %s via %s",
						Util.unixTimeToDateString(vehicle.getMileageUpdated(), "MM/dd/yy", TimeUnit.MILLISECONDS),
						Util.floatToMiles(vehicle.getCurrentMileage()),
						Util.getMileageSourceString(vehicle.getMileageSource())));

				tipLabel.setVisibility(VISIBLE);

				if (vehicle.getCurrentMileage() > 0){
					milesText.setText(Util.floatToMiles(vehicle.getCurrentMileage()));
				}
				milesText.setVisibility(VISIBLE);
				handleKeyboardFocus(milesText);
				break;
			}

			case R.id.tirePressureFrontBtn:
			case R.id.tirePressureRearBtn:
			{
				titleLabel.setText("SET YOUR TIRE PRESSURE");

				frontPressureText.setText(vehicle.getTirePressureFront());
				frontPressureText.setVisibility(VISIBLE);

				rearPressureText.setText(vehicle.getTirePressureRear());
				rearPressureText.setVisibility(VISIBLE);
				break;
			}

			case R.id.tireSizeBtn:
			{
				titleLabel.setText("SET YOUR TIRE SIZE");

				tireSizeText.setText(vehicle.getTireSize());
				tireSizeText.setVisibility(VISIBLE);
				handleKeyboardFocus(tireSizeText);
				break;
			}

			case R.id.licensePlateBtn:
			{
				//launch directly into this
				if (screenTag.equals("licenseNumberInput")){
					USState state = USState.list().get(getPayLoadInt("state_object_index"));
					loadLicensePlateView(state);
					handleKeyboardFocus(licenseNumberText);

				} else {
					setUpStatesListView();
					stateSelectionView.setVisibility(VISIBLE);
				}
				break;
			}

			case R.id.friendlyNameBtn:
			{
				setUpFriendlyNameView();

				friendlyNameEntryView.setVisibility(VISIBLE);

				updateSpecBtn.setText("UPDATE VEHICLE");

				handleKeyboardFocus(friendlyNameText);
				break;
			}

			case R.id.addManuallyButton:
			{
				// In the manual-add flow, the first screen asks for mileage. Submitting it pushes
				// a second screen tagged oilChangeDue, which asks for the due values, and only
				// that second screen saves.
				if (screenTag.equals("oilChangeDue")){
					addManuallyOilDueScene();
				} else {
					addManuallyMileageScene();
					handleKeyboardFocus(milesText);
				}
				break;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			state = bundle.getParcelable(getClass().getName());
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	@OnClick({R.id.backButton, R.id.backButton2, R.id.backButton3, R.id.backButton4})
	public void back(){
		MainActivity.hideKeyboard();
		Flow.get(getContext()).goBack(Flow.Direction.BACKWARD_ANIMATE);
	}

	/**
	 * The watcher inserts the slashes for the user. For example, typing 1 then 2 gives "12", which
	 * becomes "12/" with the cursor at 3. Typing 0 then 5 gives "12/05", which becomes "12/05/".
	 * At 8 characters, nothing is inserted.
	 */
	private void setUpDateEditText(final CustomTextInputView dateEditText){
		int greyColor = ContextCompat.getColor(getContext(), R.color.colorPlaceholder);
		int thinDarkGreyColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
		dateEditText.getEditText().setTextColor(thinDarkGreyColor);

		dateEditText.setHint("MM/DD/YY");
		dateEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		dateEditText.setMaxLength(8);
		dateEditText.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A before value of 1 means one character was replaced or deleted, so a backspace
				// over a slash is not undone at once. The text written back by setText re-enters
				// this method, but it ends in '/', so nothing more is added.
				if (before != 1 && s.length() >= 2 && s.length() < 8){
					if ((s.charAt(s.length() - 1) != '/' && s.charAt(s.length() - 2) != '/')) {
						dateEditText.setText(s.toString() + "/");
						dateEditText.setSelection(s.length() + 1);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// The hint is hidden while the field has focus and comes back when focus leaves, whatever
		// the field contains.
		dateEditText.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					dateEditText.setHint("");
				}else {
					dateEditText.setHint("MM/DD/YY");
				}
			}
		});
	}

	/**
	 * This reformats the number on each change. It strips commas, parses the result as a float,
	 * and writes back Util.floatToMiles if that differs from the current text. The write
	 * re-triggers the watcher, and the loop stops once the text equals its formatted form. Parse
	 * failures are only logged.
	 */
	private void setUpMilesEditText(final CustomTextInputView milesEditText){
		milesEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The limit of 7 counts the characters actually shown, including any separators that
		// floatToMiles inserts.
		milesEditText.setMaxLength(7);
		milesEditText.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				try{
					if (!Util.isEmpty(text) && !Util.isEmpty(text.replace(",", ""))){
						float miles = Float.parseFloat(text.replace(",",""));
						if (!text.equals(Util.floatToMiles(miles))){
							milesEditText.setText(Util.floatToMiles(miles));
							milesEditText.setSelection(milesEditText.getText().length());
						}
					}
				}catch(Exception e){
					Log.w(e);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void setUpMonthOrPressureEditText(final CustomTextInputView view){
		view.setInputType(InputType.TYPE_CLASS_NUMBER);
		// setFilters replaces any filters already on the EditText and caps input at two
		// characters. This allows month values from 1 to 12 and pressures up to 99.
		view.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
	}

	private void setUpTireSizeEditText(final CustomTextInputView view){
		view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		view.setMaxLength(15);
	}

	private void setUpStatesListView(){
		// The update button is hidden because choosing a state moves straight to the next screen
		// instead of submitting.
		updateSpecBtn.setVisibility(View.GONE);
		ArrayAdapter adapter = new ArrayAdapter<USState>(getContext(), R.layout.v1_state_item, USState.list());
		stateListView.setAdapter(adapter);
		stateListView.setDividerHeight(AutoUtils.getPercentWidthSize(3));

		// The list's layout parameters are built in code: full width with scaled side margins,
		// placed below titleHeaderState.
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = AutoUtils.getPercentWidthSize(80);
		params.setMargins(margin, 0, margin, 0);
		params.addRule(RelativeLayout.BELOW, R.id.titleHeaderState);
		stateListView.setLayoutParams(params);

		// The tapped position becomes the index into USState.list() on the next screen, so that
		// list's order must not change between the two screens. Exceptions are discarded.
		stateListView.setOnItemClickListener((parent, view, position, id) -> {
			try{
				JSONObject object = new JSONObject();
				object.put("state_object_index", position);
				moveToNextScene(R.id.licensePlateBtn, "licenseNumberInput", object);
			}catch(Exception e){}

		});
	}

	private void setUpFriendlyNameView(){
		friendlyNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		friendlyNameText.setMaxLength(20);

		friendlyNameText.setTypeFace(Typeface.createFromAsset(getContext().getAssets(), "ptsans_regular.ttf"));

		if (!Util.isEmpty(vehicle.getFriendlyName())) {
			friendlyNameText.setText(vehicle.getFriendlyName());
		}
		if (!Util.isEmpty(vehicle.getImage())){
			// A target height of 0 in resize lets Picasso keep the aspect ratio at 320 pixels
			// wide. The placeholder image shows while loading.
			Picasso.get()
					.load(vehicle.getImage())
					.noFade()
					.resize(320,0)
					.placeholder(R.drawable.v1_add_vehicle)
					.into(vehicleImage);
		}
	}

	private void addManuallyMileageScene(){
		titleLabel.setText("WHAT'S YOUR CURRENT MILEAGE");
		milesText.setVisibility(VISIBLE);
		setUpMilesEditText(milesText);

		Spannable span = new SpannableString("NEXT\nOIL CHANGE EVENTS");
		// The span covers characters 0 to 4, which is "NEXT", at 70 percent size. The second line
		// keeps the normal size.
		span.setSpan(new RelativeSizeSpan(0.7f), 0, 4, 0);

		updateSpecBtn.setAllCaps(false);
		updateSpecBtn.setText(span);
	}

	private void addManuallyOilDueScene(){
		titleLabel.setText("WHEN IS YOUR NEXT OIL CHANGE DUE?");
		tipLabel.setText("Tip: Check your oil reminder windshield sticker");

		milesText.setVisibility(VISIBLE);
		setUpMilesEditText(milesText);

		tipLabel.setVisibility(VISIBLE);
		dateText.setVisibility(VISIBLE);
		setUpDateEditText(dateText);
	}

	private void loadLicensePlateView(USState state){
		licenseNumberText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		licenseNumberText.setMaxLength(10);
		stateNameLabel.setText(state.toString());
		// The state code is kept as the label's tag. updateVehicleObject reads it to build the
		// plate string.
		stateNameLabel.setTag(state.getCode());
		updateSpecBtn.setText("ADD LICENSE PLATE");
		licensePlateEntryView.setVisibility(View.VISIBLE);
	}

	/**
	 * The visible inputs are checked in a fixed order, and the method stops at the first failure.
	 * Inputs checked before that point have their error cleared, and later ones keep whatever
	 * error state they had.
	 */
	private boolean validate(){
		if (milesText.getVisibility() == VISIBLE){
			String text = milesText.getText();
			if (Util.isEmpty(text) || Util.milesToFloat(text) == 0){
				milesText.setErrorState("Please enter valid miles.");
				return false;
			}else{
				milesText.clearErrorState();
			}
		}if (dateText.getVisibility() == VISIBLE){
			String text = dateText.getText();
			if (Util.isEmpty(text) || Util.dateStringToUnixTime(text, "MM/dd/yy", TimeUnit.MILLISECONDS) == 0){
				dateText.setErrorState("Please enter a valid date.");
				return false;
			}else{
				dateText.clearErrorState();
			}
		}if (monthText.getVisibility() == VISIBLE){
			String text = monthText.getText();
			// For example, "0" or "13" is rejected, while "7" passes. With number-only input and
			// at most two characters, parseLong receives digits only.
			if (Util.isEmpty(text) || Long.parseLong(text) < 1 || Long.parseLong(text) > 12){
				monthText.setErrorState("Please enter 1-12 months.");
				return false;
			}else{
				monthText.clearErrorState();
			}
		}if (frontPressureText.getVisibility() == VISIBLE){
			String text = frontPressureText.getText();
			if (Util.isEmpty(text)){
				frontPressureText.setErrorState("Please enter a valid front tire pressure.");
				return false;
			}else{
				frontPressureText.clearErrorState();
			}
		}if (rearPressureText.getVisibility() == VISIBLE){
			String text = rearPressureText.getText();
			if (Util.isEmpty(text)){
				rearPressureText.setErrorState("Please enter a valid rear tire pressure.");
				return false;
			}else{
				rearPressureText.clearErrorState();
			}
		}if (tireSizeText.getVisibility() == VISIBLE){
			String text = tireSizeText.getText();
			if (Util.isEmpty(text)){
				tireSizeText.setErrorState("Please enter a valid tire size.");
				return false;
			}else{
				tireSizeText.clearErrorState();
			}
		}if (licensePlateEntryView.getVisibility() == VISIBLE){
			String text = licenseNumberText.getText();
			// The plate must be non-empty, at most 10 characters, and pass Util.isAlphaNumeric.
			if (Util.isEmpty(text) || text.length() > 10 || !Util.isAlphaNumeric(text)){
				licenseNumberText.setErrorState("Please enter a valid license plate number.");
				return false;
			}else{
				licenseNumberText.clearErrorState();
			}
		}if (friendlyNameEntryView.getVisibility() == VISIBLE){
			String text = friendlyNameText.getText();
			if (Util.isEmpty(text)){
				friendlyNameText.setErrorState("Please enter a valid friendly name.");
				return false;
			}else{
				friendlyNameText.clearErrorState();
			}
		}

		return true;
	}

	/**
	 * This assumes validate returned true, so the parse calls receive values that have already
	 * been checked. Each case writes only the fields its screen showed, and mileage changes also
	 * record the user as the source along with the current time.
	 */
	private void updateVehicleObject(){
		switch (sourceId){
			case R.id.odometerBtn:{
				vehicle.setCurrentMileage(Util.milesToFloat(milesText.getText()));
				vehicle.setMileageSource(Vehicle.VehicleMileageSource.user.ordinal());
				vehicle.setMileageUpdated(System.currentTimeMillis());
				break;
			}case R.id.licensePlateBtn:{

				// The stored plate is the state code from the label's tag, a space, and then the
				// entered number.
				vehicle.setLicensePlate(String.format("%s %s", stateNameLabel.getTag(), licenseNumberText.getText()));
				break;
			}case R.id.tirePressureRearBtn:
			 case R.id.tirePressureFrontBtn:{
				 vehicle.setTirePressureFront(frontPressureText.getText());
				 vehicle.setTirePressureRear(rearPressureText.getText());
				 break;
			}case R.id.tireSizeBtn:{
				vehicle.setTireSize(tireSizeText.getText());
				break;
			}case R.id.friendlyNameBtn:{
				vehicle.setFriendlyName(friendlyNameText.getText());
				break;
			}case R.id.oilChangeMilesBtn:
			 case R.id.oilChangeDateBtn:{
				// The oil-change date is read before any setter here runs, so the same branch as
				// in viewsPopulated is chosen.
				if (vehicle.getOilChangeDate() > 0){
					vehicle.setOilChangeMileage(Util.milesToFloat(milesText.getText()));
					vehicle.setOilChangeDate(Util.dateStringToUnixTime(dateText.getText(), "MM/dd/yy", TimeUnit.MILLISECONDS));
					vehicle.setOilChangeSource(Vehicle.VehicleMileageSource.user.ordinal());
				} else {
					vehicle.setOilChangeDueMileage(Util.milesToFloat(milesText.getText()));
					vehicle.setOilChangeDueDate(Util.dateStringToUnixTime(dateText.getText(), "MM/dd/yy", TimeUnit.MILLISECONDS));
					vehicle.setOilChangeDueSource(Vehicle.VehicleOilSpecSource.user.ordinal());
				}
				break;
			 }case R.id.oilLifeMilesBtn:
			  case R.id.oilLifeMonthsBtn:{
				vehicle.setOilIntervalMiles(Util.milesToFloat(milesText.getText()));
				// parseLong cannot fail here, because validate already accepted the month text as
				// a number from 1 to 12.
				vehicle.setOilIntervalMonths(Long.parseLong(monthText.getText()));
				vehicle.setOilSpecSource(Vehicle.VehicleOilSpecSource.user.ordinal());
				break;
			} case R.id.addManuallyButton:{
				if (screenTag.equals("oilChangeDue")){
					vehicle.setOilChangeDueMileage(Util.milesToFloat(milesText.getText()));
					vehicle.setOilChangeDueDate(Util.dateStringToUnixTime(dateText.getText(), "MM/dd/yy", TimeUnit.MILLISECONDS));
					vehicle.setOilChangeDueSource(Vehicle.VehicleOilSpecSource.user.ordinal());
				} else {
					vehicle.setCurrentMileage(Util.milesToFloat(milesText.getText()));
					vehicle.setMileageSource(Vehicle.VehicleMileageSource.user.ordinal());
					vehicle.setMileageUpdated(System.currentTimeMillis());
				}
				break;
			}
		}
	}

	@OnClick(R.id.updateSpecBtn)
	void submitSpecChange(){
		if (validate()) {
			updateVehicleObject();
			// The first manual-add screen carries the updated vehicle forward to the due screen
			// without saving. Every other case saves immediately.
			if (sourceId == R.id.addManuallyButton && !screenTag.equals("oilChangeDue")){
				moveToNextScene(R.id.addManuallyButton, "oilChangeDue", null);
			} else{
				// The observer is registered before the save starts so the completion notification
				// under this name reaches this view.
				ObservationCenter.getInstance().addObserver("update_vehicle_observer", this);
				indicator.show();
				BackendHandler.getInstance().getFirebaseHandler().saveOrUpdateVehicleForCurrentUser(vehicle, "update_vehicle_observer");
			}
		}
	}

	@Override
	public void handleNotification(final String notifName, final Object... args) {
		// The observer removes itself first so a later save does not notify this screen. The
		// completion result in args is not inspected.
		if (notifName.equals("update_vehicle_observer")){
			ObservationCenter.getInstance().removeObserver("update_vehicle_observer", this);
			indicator.dismiss();

			if (sourceId == R.id.addManuallyButton){

				// After a manual add, history is replaced by a single dashboard screen for this
				// vehicle.
				Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(vehicle.getVin(), false, true)), Flow.Direction.BACKWARD_ANIMATE, true);

			} else {
				//move up the flow hierarchy

				History.Builder builder = Flow.get(getContext()).getHistory().buildUpon();
				// This pops stackCount entries. For the plate flow, the state list screen has a
				// count of 1 and the plate screen has 2, so both are popped and the user returns
				// to the screen that opened the list.
				for (int i=0; i<stackCount;i++){
					builder.pop();
				}

				Flow.get(getContext()).setHistory(builder.build(), Flow.Direction.BACKWARD_ANIMATE, false);
			}
		}
	}

	private String getPayLoadString(String key){
		try{
			return payload.getString(key);
		}catch(Exception e){}
		// An empty string is returned when the payload is null or the key is missing.
		return "";
	}

	private int getPayLoadInt(String key){
		try{
			return payload.getInt(key);
		}catch(Exception e){}
		// The fallback of 1 matters in two places. It makes a stack count pop one screen, and it
		// selects index 1 as the state index.
		return 1;
	}

	private void moveToNextScene(int sourceId, String tag, JSONObject payload){
		try{
			// The caller's payload object is reused and gains STACK_COUNT, which is one more than
			// this screen's count, so the next screen knows how many entries to pop.
			JSONObject newPayload = payload != null ? payload : new JSONObject();
			newPayload.put("STACK_COUNT", stackCount + 1);

			EditSpecScreen screen = new EditSpecScreen(tag, vehicle, sourceId, newPayload);
			// The new screen is pushed through MainActivity's Flow. Any exception from building
			// the payload or the screen is discarded, and the push is then skipped.
			Flow.get(MainActivity.getInstance()).set(screen, Flow.Direction.FORWARD_ANIMATE);
		}catch(Exception e){}
	}

	private void handleKeyboardFocus(CustomTextInputView view){
		if (view != null) {
			// Focusing is deferred by 400 ms after being posted on this view. It focuses the
			// input, starts resizing against buttonLayout, and puts the cursor at the end of the
			// existing text.
			postDelayed(() -> {
				view.focusTextView();
				resizer.activateResizing(buttonLayout);
				view.setSelection(view.getText().length());
			}, 400);
		}
	}
}

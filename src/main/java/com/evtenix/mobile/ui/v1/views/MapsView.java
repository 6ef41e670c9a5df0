/*
 * Lets the user choose where the selected vehicle will be for service: by device location, a typed
 * address, a long press on the map, or a popup shop from a list. It then fills the current vehicle
 * schedule and moves on to ChooseServiceTypeScreen. Attaching to a window binds the views,
 * subscribes to three ObservationCenter keys and runs viewsPopulated once, which starts the
 * MapView and wires the listeners. onMapReady then draws the configured service-center circles and
 * tries to centre on the device. Each successful pick ends in markPlaceAndFocus, which records
 * currentPosition and moves one reused marker and overlay; the next button reads currentPosition
 * and selectedPopupShop back.
 */
package com.evtenix.mobile.ui.v1.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtenix.app.EvteNixApplication;
import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Constant;
import com.evtenix.core.util.GPSLocation;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.PopupShop;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.model.local.USState;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.subviews.MapsInfoWindow;
import com.evtenix.mobile.ui.subviews.PopupShopsListCell;
import com.evtenix.mobile.ui.subviews.PopupShopsListView;
import com.evtenix.mobile.ui.subviews.SquareImageButton;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own listener for the map, clicks, popup-shop cells and ObservationCenter
 * notifications, so these callbacks all share the fields below.
 */
@SuppressLint("NewApi")
public class MapsView extends AutoLinearLayout implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener, PopupShopsListCell.PopupShopsListCellClickListener, ObservationCenter.ObserverListener, GoogleMap.OnMapLongClickListener {

    @Bind(R.id.mapView) MapView mapView = null;
    @Bind(R.id.textFeild) EditText editText = null;
    @Bind(R.id.textFeildCross) ImageButton editTextCrossButton = null;
    @Bind(R.id.shopsButton) Button shopsButton = null;

    @Bind(R.id.currentLocationButton) SquareImageButton currentLocationButton = null;

    @Bind(R.id.popupShopsListView) PopupShopsListView listView = null;
    @Bind(R.id.popupParentView) AutoLinearLayout popupParentView = null;

    @Bind(R.id.nextButton) Button nextButton = null;
    @Bind(R.id.cancelButton) TextView cancelButton = null;

    /**
     * Stays null until onMapReady runs; every marker, overlay and camera call depends on it, so
     * those paths must not run earlier.
     */
    private GoogleMap mapObject;

    /**
     * One Bundle reused for every save; each save overwrites the same key.
     */
    private Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keeps viewsPopulated from running again when the same instance is reattached.
     */
    private boolean viewsPopulated = false;

    private Vehicle selectedVehicle = null;
    /**
     * Set only by a popup-shop click and cleared by every other way of picking a place. When
     * non-null, the next button skips the radius check and uses the shop's start date.
     */
    private SlickEvent selectedPopupShop = null;

    /**
     * The last place passed to markPlaceAndFocus; the next button builds the schedule from it and
     * shows an error dialog while it is null.
     */
    private LatLng currentPosition = null;
    private Marker currentPositionMarker = null;
    private GroundOverlay currentPositionOverlay = null;

    /**
     * Radius of each service-center circle, filled from the config in onMapReady; it is 0 until
     * then.
     */
    private double rangeInMeters = 0;
    /**
     * Config entries holding latitude, longitude, title and address, read with casts in onMapReady
     * and isLocationWithinRange.
     */
    private ArrayList<HashMap<String,Object>> serviceCenters = null;

    public MapsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so the framework calls onSaveInstanceState and onRestoreInstanceState for this
        // view.
        this.setSaveEnabled(true);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Binding here rather than in the constructor means the @Bind fields are null until the
        // view is attached.
        ButterKnife.bind(this);

        // Layout previews skip the observers, backend calls and lifecycle hooks, which need the
        // running app.
        if (isInEditMode()==false) {
            ObservationCenter.getInstance().addObserver("popup_list_observer", this);
            ObservationCenter.getInstance().addObserver(this.LOCATION_ACCESS_OBSERVER, this);
            ObservationCenter.getInstance().addObserver(this.LOCATION_CHANGED_OBSERVER, this);

            // Runs the one-time setup on the first attach only; later attaches just resubscribe.
            if (viewsPopulated==false) {
                viewsPopulated();
            }

            // Lets the view react when MainActivity returns to the foreground; removed again on
            // detach so the application holds no reference to a detached view.
            EvteNixApplication.getInstance().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Teardown mirrors onAttachedToWindow: lifecycle hook and observers first, then the
        // MapView lifecycle calls, and unbinding last, because the MapView calls still need the
        // bound field.
        EvteNixApplication.getInstance().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);

        ObservationCenter.getInstance().removeObserver("popup_list_observer", this);
        ObservationCenter.getInstance().removeObserver(this.LOCATION_ACCESS_OBSERVER, this);
        ObservationCenter.getInstance().removeObserver(this.LOCATION_CHANGED_OBSERVER, this);

        // Forwards pause, save and destroy to the MapView, which depends on its host passing it
        // lifecycle events.
        if (mapView!=null) {
            mapView.onPause();
            mapView.onSaveInstanceState(null);
            mapView.onDestroy();
        }

        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("Map view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle is passed to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle save =  (Bundle) state;
            state = save.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state; children such as the EditText do not save theirs.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Matches dispatchSaveInstanceState, so children are not restored either.
        dispatchThawSelfOnly(container);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map closes the keyboard and the popup-shop list.
        MainActivity.hideKeyboard();
        showListView(false);
    }

    /**
     * One-time setup. It resets the chosen popup shop, reads the selected vehicle and orders,
     * starts the map and wires the controls. It relies on ButterKnife having bound the fields,
     * which onAttachedToWindow does first.
     */
    public void viewsPopulated() {

        viewsPopulated = true;

        // Clears any popup shop kept from an earlier visit, so a fresh screen starts with no shop
        // chosen.
        BackendHandler.getInstance().getScheduleHandler().getPopupShop().setSelectedShop(null);

        selectedVehicle = BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle();

        HashMap<String, Order> orders = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrders();

        /*
         * Show dialog with the image of selected vehicle.
         */
        if (orders == null || orders.size() == 0) {
            // The hint dialog is shown only when the user has no orders, whether the map is null
            // or empty.
            SlickDialog.createSlickDialogWithImage("Where will your car be?",
                    String.format("We need to know where your %s will be parked at the time of your service.", selectedVehicle.getFriendlyName()),
                    selectedVehicle.getImage(),
                    "Got it", null, null);
        }

        /*
         * Initialise Google maps.
         */
        mapView.onCreate(null);
        // The MapView must get onCreate before getMapAsync and onResume after it; onMapReady is
        // the callback that later receives the GoogleMap.
        mapView.getMapAsync(this);
        mapView.onResume();

        /*
         * 2 line button.
         */
        SpannableString span = new SpannableString("NEXT STEP"+"\n"+"CHOOSE SERVICE TYPE");
        // Characters 0 to 8 are "NEXT STEP", so only the first line is drawn at 70% size; the
        // second line keeps the normal size.
        span.setSpan(new RelativeSizeSpan(0.7f), 0, 9, 0);
        nextButton.setAllCaps(false);
        nextButton.setText(span);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change, gained or lost, hides the popup list.
                showListView(false);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action geocodes the typed text as a new place and drops a previously
                // chosen popup shop; returning true consumes the action.
                MainActivity.hideKeyboard();
                Log.e("Entered: "+v.getText()+" - event = "+event+" - action = "+actionId);
                selectedPopupShop = null;
                focusOnAddress("NEW LOCATION", null, v.getText().toString());
                return true;
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text, for typed edits and for
                // setText calls alike.
                if (TextUtils.isEmpty(editText.getText())==false) {
                    editTextCrossButton.setVisibility(VISIBLE);
                }
                else {
                    editTextCrossButton.setVisibility(INVISIBLE);
                }
            }
        });

        editText.setOnClickListener(this);
        editTextCrossButton.setOnClickListener(this);
        currentLocationButton.setOnClickListener(this);
        shopsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        /*
         * Check if popup list is available.
         */
        ArrayList<SlickEvent> popupList = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getAvailableShops();
        // Fills the list now if shops were already loaded; otherwise the popup_list_observer
        // notification fills it later.
        if (Util.isEmpty(popupList)==false) {
            listView.refreshView(popupList,this);
        }

    }

    /*
     *  ACTIONS
     */

    @Override
    public void onClick(View v) {

        // While the popup list is open, every click only closes it, so a single tap never both
        // dismisses the list and triggers a button.
        if (popupParentView.getVisibility()==VISIBLE) {
            /*
             * If the listview is visible, hide all other clicks and just dismiss the listview.
             */
            showListView(false);
            return;
        }


        if (v==currentLocationButton) {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;

            try{
                // A failing provider query is logged and treated as GPS off, which leads to the
                // settings dialog.
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception exception){
                Log.w(exception);
            }

            // With GPS on, both fine and coarse permission must be granted before locating; a
            // missing grant starts the permission request instead. The reply comes back under
            // LOCATION_ACCESS_OBSERVER.
            if (gpsEnabled) {
                // The permission request goes out when fine or coarse location is denied.
                if (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    MainActivity.getInstance().askForLocationPermission();
                }
                else {
                    updateToCurrentLocation();
                }
            }
            else {
                SlickDialog.createSlickDialog("Location Services", "Location Services are not enabled on your phone. Please check your settings.", "OK", null, null);
            }
        }
        else if (v==editTextCrossButton) {
            showListView(false);
            editText.setText("");
            editTextCrossButton.setVisibility(INVISIBLE);
        }
        else if (v==shopsButton) {
            MainActivity.hideKeyboard();

            // Without loaded shops a dialog replaces the list, so the list is never opened empty.
            if (Util.isEmpty(BackendHandler.getInstance().getScheduleHandler().getPopupShop().getAvailableShops())) {
                SlickDialog.createSlickDialog("Unavailable", "Popup shops are not available at this moment. Please try again later.", "OK", null, null);
            }
            else {
                // A visible list already returned at the top of onClick, so this opens the list
                // when it is INVISIBLE and leaves it closed in any other state.
                boolean toggle = popupParentView.getVisibility()==INVISIBLE;
                showListView(toggle);
            }
        }
        else if (v==editText) {
            showListView(false);
        }
        else if (v==nextButton) {

            try {
                // A null currentPosition, or an address that cannot be reverse-geocoded, falls
                // through to the "Something went wrong" dialog.
                if (currentPosition!=null) {

                    // A chosen popup shop skips the radius check; any other place must lie inside
                    // a service-center circle.
                    if (selectedPopupShop==null) {
                        if (isLocationWithinRange(currentPosition.latitude, currentPosition.longitude)==false) {
                            showOutOfServiceAreaDialog();
                            return;
                        }
                    }


                    // The reverse-geocoded address supplies the locality, admin area and postal
                    // code. The admin area is converted to a short code by USState before the
                    // availability check.
                    Address address = getAddress(currentPosition);

                    if (address!=null) {

                        String city = address.getLocality();
                        String state = address.getAdminArea();
                        String zip = address.getPostalCode();

                        String stateCode = USState.stateShortCode(state);

                        // Even a place inside a circle is refused when the backend reports that
                        // the state code and zip are not available.
                        if (BackendHandler.getInstance().getFirebaseHandler().verifyLocationAvailability(stateCode, zip)) {

                            String addr = getAddressString(currentPosition);

                            String mapURL = BackendHandler.getInstance().createStaticMapUrl(currentPosition.latitude,currentPosition.longitude);

                            // The old schedule state is cleared first, then the schedule returned
                            // afterwards is filled with vehicle, position, address and a static
                            // map image URL.
                            BackendHandler.getInstance().getScheduleHandler().clearCurrentScheduleState();
                            VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();

                            schedule.setVin(BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle().getVin());
                            schedule.setLat(currentPosition.latitude);
                            schedule.setLon(currentPosition.longitude);
                            schedule.setCity(city);
                            schedule.setState(stateCode);
                            schedule.setZip(zip);
                            schedule.setAddress(addr);
                            schedule.setAddressImage(mapURL);
                            // The status is stored as the ordinal of locationSelected, so
                            // reordering that enum changes the stored values.
                            schedule.setStatus(VehicleSchedule.ScheduleStatus.locationSelected.ordinal());

                            if (selectedPopupShop!=null) {

                                // The shop's start date is parsed with the pattern shown and
                                // stored in milliseconds. The shop is also recorded as the
                                // selected one, so later screens can tell a shop booking from a
                                // plain address.
                                schedule.setDateScheduled(Util.dateStringToUnixTime(selectedPopupShop.getStartDate(),"yyyy-MM-dd'T'HH:mm:ss", TimeUnit.MILLISECONDS));

                                BackendHandler.getInstance().getScheduleHandler().getPopupShop().setSelectedShop(selectedPopupShop);
                            }
                            else {
                                // Without a popup shop the date is set to 0 and the selected shop
                                // is cleared.
                                schedule.setDateScheduled(0L);

                                BackendHandler.getInstance().getScheduleHandler().getPopupShop().setSelectedShop(null);

                            }

                            // Moves on to the service-type screen only after the schedule is fully
                            // filled.
                            Flow.get(MainActivity.getInstance()).set(new ChooseServiceTypeScreen(),Flow.Direction.ADD_LEFT_IN_ANIMATE);
                        }
                        else {
                            showOutOfServiceAreaDialog();
                        }

                        return;
                    }
                }

                // Any exception in this branch is only logged, so the user sees no dialog in that
                // case.
                SlickDialog.createSlickDialog("Oops", "Something went wrong. Please try again.", "OK", null, null);
            } catch (Exception e) {
                Log.w(e);
            }

        }
        else if (v==cancelButton) {
            // Goes back one screen without saving anything.
            Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
        }

    }


    private boolean isLocationWithinRange(double lat1, double lon1) {

        // Returns true when no service centers are configured, or when the point lies inside any
        // one circle. It returns false only when every center is too far away.
        if (Util.isEmpty(serviceCenters)==false) {
            for (HashMap<String,Object> entry : serviceCenters) {
                if (isWithinRange((Double)entry.get("latitude"),(Double)entry.get("longitude"), lat1, lon1, rangeInMeters)) {
                    return true;
                }
            }
        } else {
            /*
             * If there are no service centers configured.
             */
            return true;
        }

        return false;
    }

    private boolean isWithinRange(double lat1, double lon1, double lat2, double lon2, double meters) {
        float[] dist = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, dist);

        // The comparison is strict, so a point exactly rangeInMeters away counts as outside. For
        // example, 3,000 m from a center with an 8,000 m range passes.
        return (dist[0] < meters);
    }

    private void drawMarkerWithCircle(String title, String address, LatLng position, double radiusInMeters){
        float[] hsv = new float[3];
        Color.colorToHSV(0x69C4D8, hsv);
        // Draws the configured range around one service center; the marker uses the hue taken from
        // the same base color.
        CircleOptions circleOptions = new CircleOptions().center(position).radius(radiusInMeters).fillColor(0x4469C4D8).strokeColor(0x8869C4D8).strokeWidth(8);
        MarkerOptions markerOptions = new MarkerOptions().position(position).title(title).snippet(address).icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));

        mapObject.addMarker(markerOptions);
        mapObject.addCircle(circleOptions);
    }

    private void showListView(boolean show) {

        if (show) {
            // Both branches return early when the panel is already in the target state, so no fade
            // is restarted.
            if (popupParentView.getVisibility()==VISIBLE) return;

            /*
             * Check if listView is already refresh
             */
            if (listView.isInitialized()==false) {

                /*
                 * If not refreshed before, check if the list has been populated
                 */
                ArrayList<SlickEvent> popupList = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getAvailableShops();
                if (Util.isEmpty(popupList)==false) {
                    listView.refreshView(popupList,this);
                }
            }

            // Showing starts from alpha 0 and makes the panel visible before the 200 ms fade-in,
            // so it appears without a jump.
            popupParentView.setAlpha(0.0f);
            popupParentView.setVisibility(VISIBLE);
            popupParentView.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
        else {
            if (popupParentView.getVisibility()==INVISIBLE) return;

            // Hiding fades out first and sets INVISIBLE only when the animation ends. The null
            // check covers a view that was unbound before the animation finished.
            popupParentView.animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (popupParentView!=null) {
                        popupParentView.setVisibility(INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onPopupShopClick(SlickEvent event) {

        // Fills the search field with the shop's address and geocodes that text. A null event is
        // ignored.
        if (event==null) return;

        showListView(false);

        selectedPopupShop = event;

        String title = Util.validateNullString(event.getAddress());
        // Builds "address \n city state" from the shop's fields, passing each through
        // Util.validateNullString first.
        String addr = String.format("%s \n %s %s",title, Util.validateNullString(event.getCity()), Util.validateNullString(event.getState()));

        editText.setText(addr);

        // Uses the shop's location name as the marker snippet; focusOnAddress falls back to the
        // reverse-geocoded address when that name is empty.
        focusOnAddress("POPUP SHOP", event.getLocationName(), addr);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapObject = googleMap;
        mapObject.setOnMapClickListener(this);
        mapObject.setOnMapLongClickListener(this);
        mapObject.setMyLocationEnabled(false);
        // Sets this screen's map listeners and info-window style before any markers are added.
        mapObject.setInfoWindowAdapter(new MapsInfoWindow(MainActivity.getInstance()));
        mapObject.getUiSettings().setZoomGesturesEnabled(true);

        LatLng centerLast = null;

        try {
            HashMap<String,Object> orderRange = BackendHandler.getInstance().getFirebaseHandler().getConfig().getOrderRange();
            if (Util.isEmpty(orderRange)==false) {
                // The range is given in miles and converted here; for example, 5 miles becomes 5 ×
                // METERS_IN_ONE_MILE meters.
                rangeInMeters = ((Long)orderRange.get("rangeInMiles")).longValue()*Constant.METERS_IN_ONE_MILE;
                // Any missing key or wrong type in the config throws inside this try and is only
                // logged, leaving the circles and range unset.
                serviceCenters = (ArrayList<HashMap<String, Object>>) orderRange.get("serviceCenters");
                if (Util.isEmpty(serviceCenters)==false) {
                    for (HashMap<String, Object> entry : serviceCenters) {
                        LatLng center = new LatLng((Double) entry.get("latitude"), (Double) entry.get("longitude"));
                        // Only the last center drawn is kept; it is used to frame the map when
                        // location cannot be used.
                        centerLast = center;
                        drawMarkerWithCircle((String) entry.get("title"),(String) entry.get("address"),center, rangeInMeters);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }

        // With both permissions granted the map centres on the device; otherwise permission is
        // requested and the camera goes to the last service center, if there is one.
        if (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateToCurrentLocation();
        }
        else {
            MainActivity.getInstance().askForLocationPermission();
            if (centerLast!=null) {
                mapObject.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLast, Constant.MapZoomFactor_HALF));
            }
        }
    }

    /**
     * These keys are read in onAttachedToWindow as instance fields, which are set during
     * construction, before any attach.
     */
    private final String LOCATION_ACCESS_OBSERVER = "LocationAccessObs";
    private final String LOCATION_CHANGED_OBSERVER = "LocationChangedObserver";

    @SuppressLint("MissingPermission")
    private void updateToCurrentLocation() {
        // Checks the permissions again because this is also called from observers and the
        // lifecycle callback. Without permission it does nothing.
        if (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A cached fix is used at once. Otherwise a single update is requested, and the map
            // moves only if a LatLng later arrives under LOCATION_CHANGED_OBSERVER.
            LatLng current = GPSLocation.getCachedGPSLocation();
            if (current!=null) {
                focusOnLocationAfterSuccess(current);
            }
            else {
                try {

                    GPSLocation.requestSingleUpdate(getContext());

                } catch (Exception e) {

                    Log.w(e);
                }
            }
        }
    }


    private void focusOnLocationAfterSuccess(LatLng latLng) {
        try {

            // Makes the new place the search center for popup shops and refreshes the shop list
            // before marking it. It also drops any chosen shop and clears the text field.
            PopupShop popupShop = BackendHandler.getInstance().getScheduleHandler().getPopupShop();

            popupShop.setSearchLat(latLng.latitude);
            popupShop.setSearchLon(latLng.longitude);

            BackendHandler.getInstance().getScheduleHandler().refreshPopupShopList();
            selectedPopupShop = null;

            editText.setText("");
            editTextCrossButton.setVisibility(INVISIBLE);

            // The reverse-geocoded address becomes the marker snippet, or "My place" when lookup
            // fails.
            markPlaceAndFocus("CURRENT LOCATION",getAddressString(latLng), latLng, true);

        } catch (Exception e) {
            Log.w(e);
        }
    }

    private void focusOnAddress(String source, String title, String addr) {
        // Empty text is ignored. Otherwise the first of up to 5 geocoder matches is marked. When
        // there is no match, or lookup throws, the map is left unchanged.
        if (TextUtils.isEmpty(addr)) return;

        Geocoder geocoder = new Geocoder(MainActivity.getInstance(), Locale.getDefault());
        List<Address> addresses = null;
        LatLng latLng = null;

        try {
            addresses = geocoder.getFromLocationName(addr, 5);

            if(addresses.size() > 0) {
                double latitude= addresses.get(0).getLatitude();
                double longitude= addresses.get(0).getLongitude();

                latLng = new LatLng(latitude, longitude);

                // Without a title, the snippet is the address reverse-geocoded from the match's
                // coordinates.
                if (Util.isEmpty(title)) {
                    title = getAddressString(latLng);
                }

                markPlaceAndFocus(source, title,latLng, true);
            }

        } catch (Exception ex) {
            Log.w(ex);
        }

    }

    /**
     * Creates the marker on first use, with the marker drawable scaled to 60 by 88 pixels; later
     * calls return the same marker and ignore latLng. mapObject must already be set.
     */
    public Marker getCurrentPositionMarker(LatLng latLng) {
        if (currentPositionMarker==null) {
            currentPositionMarker = mapObject.addMarker(new MarkerOptions().position(latLng));
            Drawable dr = getResources().getDrawable(R.drawable.v1_maps_marker, null);

            Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
            Bitmap smallMarker = Bitmap.createScaledBitmap(bitmap, 60, 88, false);

            currentPositionMarker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
        }
        return currentPositionMarker;
    }

    public GroundOverlay getCurrentPositionOverlay(LatLng latLng) {
        if (currentPositionOverlay==null) {
            // Creates the overlay once, sized by Constant.MapOverlaySize and anchored slightly
            // below center. Later calls reuse it and move it through setPosition in
            // markPlaceAndFocus.
            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                    .anchor(0.5f, 0.62f)
                    .position(latLng, Constant.MapOverlaySize, Constant.MapOverlaySize)
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.v1_maps_overlay));

            currentPositionOverlay = mapObject.addGroundOverlay(groundOverlayOptions);
        }
        return currentPositionOverlay;
    }


    private void markPlaceAndFocus(String prefix, String address, LatLng latLng, boolean zoom) {

        // currentPosition is set before any map call, so it updates even if a later map call
        // throws.
        currentPosition = latLng;

        // Moves the one reused marker, sets its title and snippet and opens its info window, so
        // only one chosen place is ever shown.
        Marker marker = getCurrentPositionMarker(latLng);
        marker.setPosition(latLng);
        marker.setTitle(prefix);
        marker.setSnippet(address);
        marker.showInfoWindow();

        GroundOverlay groundOverlay = getCurrentPositionOverlay(latLng);
        groundOverlay.setPosition(latLng);

        // Every caller in this view passes true, so choosing a place always zooms to
        // Constant.MapZoomFactor.
        if (zoom) {
            mapObject.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constant.MapZoomFactor));
        }
    }

    private void clearAllUserMarkers() {
        // This also removes the service-center circles along with the markers.
        mapObject.clear();
    }

    private Address getAddress(LatLng latLng) {
        Address address = null;
        try {
            Geocoder geocoder = new Geocoder(MainActivity.getInstance(), Locale.getDefault());
            // Takes one result; an empty list or a geocoder failure throws on get(0), is logged,
            // and yields null.
            address = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1).get(0);
        } catch (Exception exception) {
            Log.w(exception);
        }
        return address;
    }

    private String getAddressString(LatLng latLng) {

        try {

            Address address = getAddress(latLng);

            if (address!=null) {

                StringBuilder result = new StringBuilder("");

                // Uses the first address line only. An address with no lines gives an empty string
                // rather than the fallback.
                if (address.getMaxAddressLineIndex()>=0) {
                    result.append(address.getAddressLine(0));
                }

                return result.toString();
            }
        } catch (Exception e) {
            Log.w(e);
        }

        // Used when reverse geocoding finds no address or throws.
        return "My place";
    }



    @Override
    public void handleNotification(String key, Object... args) {

        // Three keys are handled: a refreshed shop list, a permission answer and a new location
        // fix. The other two keys are the constants above.
        if (key.equals("popup_list_observer")) {

            try {
                ArrayList<SlickEvent> popupList = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getAvailableShops();
                if (Util.isEmpty(popupList)==false) {
                    listView.refreshView(popupList,this);
                }

            } catch (Exception e) {
                Log.w(e);
            }

        }
        else if (key.equals(LOCATION_ACCESS_OBSERVER)) {
            // Expects a Boolean first argument. Granted access locates the device; denial or
            // missing arguments do nothing.
            if (args!=null && args.length>0) {
                boolean accessGranted = (Boolean)args[0];
                if (accessGranted) {
                    updateToCurrentLocation();
                }
            }
        }
        else if (key.equals(LOCATION_CHANGED_OBSERVER)) {
            /*
             * Move to current location
             */
            if (args!=null && args.length>0) {
                // Expects a LatLng first argument and focuses the map on it exactly like a cached
                // fix.
                LatLng latLng = (LatLng)args[0];
                if (latLng!=null) {
                    focusOnLocationAfterSuccess(latLng);
                }
            }
        }

    }


    /**
     * Only onActivityResumed acts; it is registered while the view is attached.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // On each resume of MainActivity, the view tries to locate the device again, closes
            // the list and clears the search text.
            if (activity == MainActivity.getInstance()) {
                /*
                 * Come back to the foreground.
                 */

                /*
                 * Use current location if available
                 */
                updateToCurrentLocation();

                /*
                 * Hide listview
                 */
                showListView(false);



                /*
                 * Clear textFeild
                 */
                editText.setText("");
                editTextCrossButton.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Long presses outside every service-center circle show the out-of-area dialog and leave
        // the current choice unchanged.
        if (latLng==null) return;
        if (isLocationWithinRange(latLng.latitude, latLng.longitude)==false) {
            showOutOfServiceAreaDialog();
            return;
        }

        selectedPopupShop = null;

        String addr = getAddressString(latLng);

        editText.setText(addr);
        // The text is set before the marker moves, so the field and marker show the same address.
        editTextCrossButton.setVisibility(VISIBLE);

        markPlaceAndFocus("CURRENT LOCATION", addr, latLng, true);
    }

    private void showOutOfServiceAreaDialog() {
        SlickDialog.createSlickDialog("Out of service area", "We do not service this location yet!", "Choose Another Location", null, null);
    }

    /**
     * Geocodes a free-text address and returns the first of up to 5 matches, or null when there is
     * none or the lookup fails.
     */
    public Address getLocationAddressFromString(String locationAddress) {
        Geocoder geocoder = new Geocoder(this.getContext());
        List<Address> addressList;
        Address location = null;
        try {
            addressList = geocoder.getFromLocationName(locationAddress, 5);
            if (addressList != null && addressList.size() > 0) {
                location = addressList.get(0);
            }
        } catch (Exception ex) {}

        return location;
    }
}

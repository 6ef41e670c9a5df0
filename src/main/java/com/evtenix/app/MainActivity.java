/*
 * Hosts the app's one screen container. It sets up a full-screen portrait window, takes a VIN from
 * the intent extras or from a deep link, and starts Flow navigation at a splash screen that
 * carries that VIN. Flow traversals come back through dispatch, which hands them to the container
 * view; the same view also gets the first chance to handle back presses. A static instance
 * reference lets other code reach the activity to hide the keyboard or to ask for permissions.
 * Camera, location and calendar requests go through MainActivityPermissionsDispatcher, and each
 * allowed or denied outcome is posted to ObservationCenter as a boolean; ZXing scan text is posted
 * the same way.
 */
package com.evtenix.app;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evtenix.core.db.UserDefaults;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.managers.OrientationManager;
import com.evtenix.core.util.GPSLocation;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.TextValidation;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.FlowDelegate;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.pathview.BackHandler;
import com.evtenix.mobile.ui.pathview.FramePathContainerView;
import com.evtenix.mobile.ui.pathview.GsonParceler;
import com.evtenix.mobile.ui.v1.screens.SplashScreen;
import com.evtenix.mobile.ui.v1.views.SlickDialog;
import com.zhy.autolayout.config.AutoLayoutConifg;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends AppCompatActivity implements Flow.Dispatcher {
    /**
     * Set to the newest activity in onCreate and read through getInstance by static helpers such
     * as hideKeyboard; it is null until the first onCreate.
     */
    private static MainActivity instance = null;
    public static MainActivity getInstance(){return instance;}
    @Bind(R.id.container) public FramePathContainerView container;
    /**
     * Holds the container, assigned after ButterKnife binds it, so the current screen sees a back
     * press before the activity does.
     */
    private BackHandler backActionHandler;
    /**
     * True when the latest traversal's destination history holds at most one screen.
     */
    private boolean isRootView = false;
    /**
     * Created in onCreate; until then getSystemService uses only the platform services.
     */
    FlowDelegate flowDelegate;
    /**
     * One receiver instance is registered in onResume and unregistered in onPause, so it must
     * exist before the first onResume.
     */
    private EvteNixBroadcastReceiver evteNixBroadcastReceiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Window features must be requested before setContentView, so this call and the flag
        // changes come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); //clear force non full screen flag
        // With FLAG_FORCE_NOT_FULLSCREEN cleared just above, FLAG_FULLSCREEN can take effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UserDefaults.init();
        OrientationManager.getInstance().setup();
        OrientationManager.getInstance().setPortraitAndUpdateOrientation(true);
        AutoLayoutConifg.getInstance().init(this);
        setContentView(R.layout.activity_main);
        // Binding needs the inflated layout to find R.id.container, so it must follow
        // setContentView; backActionHandler below relies on it.
        ButterKnife.bind(this);
        GsonParceler gsonParceler = new GsonParceler(new Gson());
        // Flow state kept across a configuration change; null on a fresh start.
        FlowDelegate.NonConfigurationInstance inst =
                (FlowDelegate.NonConfigurationInstance) getLastNonConfigurationInstance();
        backActionHandler = container;
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        String vin = null;
        // With extras, the VIN comes from the VIN extra and all of the app's notifications are
        // cleared; without extras, the intent's data string is read as a deep link.
        if(bundle != null){
            getIntent().getStringExtra("slick.action");
            vin = getIntent().getStringExtra("slick.vin");
            // A value that fails TextValidation.isVIN becomes null, so SplashScreen gets either a
            // value that passed the check or null.
            vin = !TextValidation.isVIN(vin) ? null : vin;
            // flowDelegate is still null here, so getSystemService returns the platform
            // NotificationManager.
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } else{
            String link = intent.getDataString();
            // deep link: the VIN follows the last "vin:" marker
            if (!TextUtils.isEmpty(link)){
                String[] parts = link.split("vin:");
                vin = parts[parts.length - 1];
                vin = !TextValidation.isVIN(vin) ? null : vin;
            }
        }
        // The splash screen, given the VIN or null, is the only entry of the starting history
        // passed to FlowDelegate.
        History history = History.single(new SplashScreen(vin));
        // This activity is passed as the Flow.Dispatcher, so traversals arrive in dispatch.
        flowDelegate = FlowDelegate.onCreate(inst, getIntent(), savedInstanceState, gsonParceler, history, this);
        // Authentication runs on a separate thread so onCreate does not wait for it. It only runs
        // when a user is already reported as logged in, and starts once the container (and the
        // splash in it) is attached, so SplashView is listening when authenticate_observer comes.
        if (BackendHandler.getInstance().getFirebaseHandler().isUserLoggedIn()) {
            container.post(() -> new Thread(() -> {
                BackendHandler.getInstance().getFirebaseHandler().authticateLoggedInUser();
            }).start());
        }
        // Created here but registered only while the activity is resumed.
        evteNixBroadcastReceiver = new EvteNixBroadcastReceiver();

    }

    @Override
    public void dispatch(@NonNull Flow.Traversal traversal, @NonNull final Flow.TraversalCallback callback, boolean isBack) {
        // Flow calls this for each traversal. The container performs the screen change, and this
        // wrapper passes its completion on to Flow's callback. If there is no container, it logs
        // and returns without calling the callback.
        isRootView = traversal.destination.size()<=1;
        if (container == null){
            Log.d("main UI container is null");
            return;
        }
        container.dispatch(traversal, new Flow.TraversalCallback() {
            @Override
            public void onTraversalCompleted() {
                callback.onTraversalCompleted();
            }
        },isBack);
    }

    /**
     * Shared static gate: after each ACTION_UP, touch events are consumed (true is returned) and
     * not delivered for 100 ms. For example, a lift at t=0 blocks a second tap at t=60 ms, while a
     * tap at t=120 ms goes through.
     */
    public static boolean processTouches = true;
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!processTouches) return true;

        if(event.getAction() == MotionEvent.ACTION_UP){
            processTouches = false;
            // The reset runs on the main looper, the same thread that reads the flag in
            // dispatchTouchEvent.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    processTouches = true;
                }
            },100);
        }
        return super.dispatchTouchEvent( event );
    }

    @Override
    public void onBackPressed() {
        // The container decides first; the activity's default back behaviour runs only when the
        // container reports the press as unhandled.
        if (!backActionHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Services from flowDelegate take priority; any name it does not resolve, and any call made
     * before flowDelegate exists, goes to the platform.
     */
    @Override public Object getSystemService(@NonNull String name) {
        Object service = flowDelegate != null ? flowDelegate.getSystemService(name) : null;
        if (service != null) return service;
        return super.getSystemService(name);
    }

    /**
     * Uses the window token of the static instance's focused view; any exception, such as no
     * instance or no focused view, is swallowed and the keyboard is left as it is.
     */
    public static void hideKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) MainActivity.getInstance().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(MainActivity.getInstance().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception ex){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering the receiver removes both action filters added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(evteNixBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // The same receiver listens for both the "REGISTRATION_COMPLETE" and the
            // "PUSH_NOTIFICATION" local broadcasts.
            LocalBroadcastManager.getInstance(this).registerReceiver(evteNixBroadcastReceiver,
                    new IntentFilter("REGISTRATION_COMPLETE"));

            LocalBroadcastManager.getInstance(this).registerReceiver(evteNixBroadcastReceiver,
                    new IntentFilter("PUSH_NOTIFICATION"));

            // A single location fix is requested on each resume, only when both fine and coarse
            // location are already granted; this check never prompts the user.
            if (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    &&
                    ActivityCompat.checkSelfPermission(MainActivity.getInstance(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                GPSLocation.requestSingleUpdate(this);
            }
        }catch (Exception ex){
            // Any exception from registration or from the location request is logged, and resuming
            // carries on.
            Log.d(ex);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * The ZXing capture started through IntentIntegrator returns here; its text reaches the
     * scanning view under "BarCodeResultObs".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns null for request codes other than the integrator's, and a result with null
        // contents when the scan is cancelled, so only scanned text is posted.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            ObservationCenter.getInstance().notifyObservers("BarCodeResultObs", result.getContents());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every result on; the dispatcher ignores request codes other than its own three.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Screens call this and receive the answer as CameraAccessObs, either at once when access is
     * already granted or after the system prompt.
     */
    public void askForCameraPermission(){
        MainActivityPermissionsDispatcher.cameraPermissionAllowedWithPermissionCheck(this);
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    public void cameraPermissionAllowed() {
        // The dispatcher also calls this directly when camera access is already granted, so
        // observers may be notified synchronously from inside askForCameraPermission.
        ObservationCenter.getInstance().notifyObservers("CameraAccessObs", true);
    }

    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    public void cameraPermissionDenied() {
        ObservationCenter.getInstance().notifyObservers("CameraAccessObs", false);
    }

    @OnShowRationale(android.Manifest.permission.CAMERA)
    public void showRationaleForCamera(final PermissionRequest request) {
        SlickDialog.Builder builder = new SlickDialog.Builder();
        builder.setTitleText("Camera");
        builder.setDescText("Camera permission is needed to scan barcode!");
        builder.setPrimaryButtonText("OK");
        builder.setSecondaryButtonText("Cancel");
        builder.setSlickDialogListener(new SlickDialog.SlickDialogListener() {
            @Override
            public void onPrimaryButtonClicked() {
                request.proceed();
            }

            @Override
            public void onSecondaryButtonClicked() {
                request.cancel();
            }

            @Override
            public void onCancelled() {
                request.proceed();
            }
        });
        builder.build().show();

    }

    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    public void onCameraNeverAskAgain() {
        SlickDialog.Builder builder = new SlickDialog.Builder();
        builder.setTitleText("Camera");
        builder.setDescText("To scan barcode please allow permission to access camera.");
        builder.setPrimaryButtonText("OK");
        builder.setSecondaryButtonText(null);
        builder.build().show();
    }

    public void askForLocationPermission(){
        // Coarse and fine location are asked for together, and LocationAccessObs is true only when
        // both are granted.
        MainActivityPermissionsDispatcher.locationPermissionAllowedWithPermissionCheck(this);
    }

    @NeedsPermission({android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public void locationPermissionAllowed() {
        ObservationCenter.getInstance().notifyObservers("LocationAccessObs", true);
    }

    @OnPermissionDenied({android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public void locationPermissionDenied() {
        ObservationCenter.getInstance().notifyObservers("LocationAccessObs", false);
    }

    @OnShowRationale({android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public void showRationaleForLocation(final PermissionRequest request) {
        SlickDialog.Builder builder = new SlickDialog.Builder();
        builder.setTitleText("Location Services");
        builder.setDescText("Please enable Location Services for Slick to show your current Location.");
        builder.setPrimaryButtonText("OK");
        builder.setSecondaryButtonText("Cancel");
        builder.setSlickDialogListener(new SlickDialog.SlickDialogListener() {
            @Override
            public void onPrimaryButtonClicked() {
                request.proceed();
            }

            @Override
            public void onSecondaryButtonClicked() {
                request.cancel();
            }

            @Override
            public void onCancelled() {
                request.proceed();
            }
        });
        builder.build().show();

    }

    @OnNeverAskAgain({android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION})
    public void onLocationNeverAskAgain() {
        SlickDialog.Builder builder = new SlickDialog.Builder();
        builder.setTitleText("Location Services");
        builder.setDescText("Please enable Location Services for Slick to show your current Location.");
        builder.setPrimaryButtonText("OK");
        builder.setSecondaryButtonText(null);
        builder.build().show();
    }


    public void askForCalendarPermission(){
        // Read and write calendar access are asked for as one group, and CalendarAccessObs is true
        // only when both are granted.
        MainActivityPermissionsDispatcher.calendarPermissionAllowedWithPermissionCheck(this);
    }

    @NeedsPermission({android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR})
    public void calendarPermissionAllowed() {
        ObservationCenter.getInstance().notifyObservers("CalendarAccessObs", true);
    }

    @OnPermissionDenied({android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR})
    public void calendarPermissionDenied() {
        ObservationCenter.getInstance().notifyObservers("CalendarAccessObs", false);
    }

    @OnShowRationale({android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR})
    public void showRationaleForCalendar(final PermissionRequest request) {
        SlickDialog.Builder builder = new SlickDialog.Builder();
        builder.setTitleText("Calendar");
        builder.setDescText("Please enable calendar access for Slick!");
        builder.setPrimaryButtonText("OK");
        builder.setSecondaryButtonText("Cancel");
        builder.setSlickDialogListener(new SlickDialog.SlickDialogListener() {
            @Override
            public void onPrimaryButtonClicked() {
                request.proceed();
            }

            @Override
            public void onSecondaryButtonClicked() {
                request.cancel();
            }

            @Override
            public void onCancelled() {
                request.proceed();
            }
        });
        builder.build().show();

    }

    @OnNeverAskAgain({android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR})
    public void onCalendarNeverAskAgain() {
        SlickDialog.Builder builder = new SlickDialog.Builder();
        builder.setTitleText("Calendar");
        builder.setDescText("Please enable calendar access for Slick!");
        builder.setPrimaryButtonText("OK");
        builder.setSecondaryButtonText(null);
        builder.build().show();
    }

}

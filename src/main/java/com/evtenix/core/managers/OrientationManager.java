/*
 * Sets the main activity's requested orientation from sensor readings, letting the screen flip to
 * the opposite side of the chosen axis. setup builds the sensor listener, onResume enables it when
 * the device can detect orientation, and onPause disables it; setup must run first because both
 * dereference the listener. The isPortrait flag picks the branch: portrait switches between
 * portrait and reverse portrait, landscape between the two landscape sides.
 * setPortraitAndUpdateOrientation also requests the base orientation of the chosen axis at once.
 */
package com.evtenix.core.managers;

import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.evtenix.app.MainActivity;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;

public class OrientationManager {
    private OrientationEventListener _orientationListener;

    /**
     * Tracks which portrait side was last requested, so a request is made only when the side
     * changes.
     */
    private boolean _isPortraitMode = true;
    private boolean _isFixToFaceMode = false;

    private boolean isPortrait = true;
    private int _userAutorotationSetting = 0;
    private int _savedOrientation = 0;

    private static OrientationManager instance;

    private OrientationManager() {

    }

    public static OrientationManager getInstance() {
        if (instance == null) {
            instance = new OrientationManager();
        }
        return instance;
    }

    public void setup() {
        _orientationListener = new OrientationEventListener(MainActivity.getInstance(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // there are two modes.

                if(isPortrait) {
                    // a. in portrait
                    if(!_isPortraitMode && Util.isPortrait(orientation)) {
                        // Example: with _isPortraitMode true and the device turned upside down,
                        // the reverse branch requests reverse portrait and clears the flag;
                        // further reverse readings do nothing until Util.isPortrait matches again.
                        _isPortraitMode = true;
                        changeOrientationTo(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if(_isPortraitMode && Util.isReversePortrait(orientation)) {
                        _isPortraitMode = false;
                        changeOrientationTo(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                } else {
                    // b. in landscape
                    if (Util.isLandscape(orientation)) {
                        // Unlike the portrait branch, no state is kept, so every reading that Util
                        // classifies as landscape or reverse landscape calls
                        // setRequestedOrientation again.
                        changeOrientationTo(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if(Util.isReverseLandscape(orientation)) {
                        changeOrientationTo(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // note: if you are in landscape, no change is necessary in response to a neutral or
                    // reverse portrait orientation.
                }

            }
        };
    }

    private void changeOrientationTo(int newOrientation) {
        MainActivity.getInstance().setRequestedOrientation(newOrientation);
    }

    /**
     * Only switches the listener's branch; nothing is requested until a later sensor reading
     * triggers a change.
     */
    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
    }

    public void setPortraitAndUpdateOrientation(boolean isPortrait) {
        this.isPortrait = isPortrait;
        // take control of the orientation

        if(this.isPortrait) {
            changeOrientationTo(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            changeOrientationTo(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void onPause() {
        _orientationListener.disable();
    }

    public void onResume() {
        try {
            // The auto-rotate setting is read on each resume; if the read fails, the error is
            // logged and the previous value stays.
            _userAutorotationSetting = Settings.System.getInt(MainActivity.getInstance().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Exception ex) {
            Log.e(ex);
        }

        // When no suitable sensor exists, the listener stays disabled and the requested
        // orientation changes only through setPortraitAndUpdateOrientation.
        if(_orientationListener.canDetectOrientation()) {
            _orientationListener.enable();
        }
    }
}

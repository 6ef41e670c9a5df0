/*
 * Runs the runtime permission flow behind MainActivity's camera, location and calendar handlers.
 * Each check method calls the allowed handler at once if every permission in its group is granted;
 * otherwise it shows the activity's rationale dialog or goes straight to the system prompt under
 * that group's request code. The system's answer comes back through
 * MainActivity.onRequestPermissionsResult into onRequestPermissionsResult here, which maps the
 * code back to its group and picks the allowed, denied or never-ask-again handler. The
 * PermissionRequest classes let a rationale dialog resume or cancel a request later.
 */
package com.evtenix.app;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  /**
   * Request codes 0, 1 and 2 identify the group in the result callback, so they must stay
   * distinct.
   */
  private static final int REQUEST_CALENDARPERMISSIONALLOWED = 0;

  private static final int REQUEST_CAMERAPERMISSIONALLOWED = 1;

  private static final int REQUEST_LOCATIONPERMISSIONALLOWED = 2;

  /**
   * Both calendar permissions must be granted for the calendar group to count as allowed.
   */
  private static final String[] PERMISSION_CALENDARPERMISSIONALLOWED = new String[] {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR};

  private static final String[] PERMISSION_CAMERAPERMISSIONALLOWED = new String[] {android.Manifest.permission.CAMERA};

  /**
   * A result that grants coarse location but not fine location counts as not granted.
   */
  private static final String[] PERMISSION_LOCATIONPERMISSIONALLOWED = new String[] {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};

  /**
   * Holds only static members and is never instantiated.
   */
  private MainActivityPermissionsDispatcher() {
  }
  
  static void cameraPermissionAllowedWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERAPERMISSIONALLOWED)) {
      target.cameraPermissionAllowed();
    } else {
      // True when the user has refused this group before without blocking further prompts, so the
      // rationale dialog is shown instead of the system prompt.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERAPERMISSIONALLOWED)) {
        target.showRationaleForCamera(new MainActivityCameraPermissionAllowedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CAMERAPERMISSIONALLOWED, REQUEST_CAMERAPERMISSIONALLOWED);
      }
    }
  }

  static void locationPermissionAllowedWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LOCATIONPERMISSIONALLOWED)) {
      target.locationPermissionAllowed();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONPERMISSIONALLOWED)) {
        target.showRationaleForLocation(new MainActivityLocationPermissionAllowedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONPERMISSIONALLOWED, REQUEST_LOCATIONPERMISSIONALLOWED);
      }
    }
  }

  static void calendarPermissionAllowedWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CALENDARPERMISSIONALLOWED)) {
      target.calendarPermissionAllowed();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALENDARPERMISSIONALLOWED)) {
        target.showRationaleForCalendar(new MainActivityCalendarPermissionAllowedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_CALENDARPERMISSIONALLOWED, REQUEST_CALENDARPERMISSIONALLOWED);
      }
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALENDARPERMISSIONALLOWED:
      // verifyPermissions is true only when every entry in grantResults is granted.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.calendarPermissionAllowed();
      } else {
        // After a refusal, false means the system will not show the prompt again, so the
        // never-ask-again dialog appears; true means a plain denial.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CALENDARPERMISSIONALLOWED)) {
          target.onCalendarNeverAskAgain();
        } else {
          target.calendarPermissionDenied();
        }
      }
      break;
      case REQUEST_CAMERAPERMISSIONALLOWED:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.cameraPermissionAllowed();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERAPERMISSIONALLOWED)) {
          target.onCameraNeverAskAgain();
        } else {
          target.cameraPermissionDenied();
        }
      }
      break;
      case REQUEST_LOCATIONPERMISSIONALLOWED:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.locationPermissionAllowed();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LOCATIONPERMISSIONALLOWED)) {
          target.onLocationNeverAskAgain();
        } else {
          target.locationPermissionDenied();
        }
      }
      break;
      // Results for any other request code are ignored.
      default:
      break;
    }
  }

  /**
   * Holds the activity weakly so a dialog that outlives it does not keep it alive; proceed and
   * cancel do nothing once it has been collected.
   */
  private static final class MainActivityCalendarPermissionAllowedPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityCalendarPermissionAllowedPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Uses the calendar request code so the answer routes back to the calendar case in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_CALENDARPERMISSIONALLOWED, REQUEST_CALENDARPERMISSIONALLOWED);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Reports a denial without ever showing the system prompt.
      target.calendarPermissionDenied();
    }
  }

  /**
   * Same weak-reference pattern as the calendar request, applied to the coarse and fine location
   * group.
   */
  private static final class MainActivityLocationPermissionAllowedPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityLocationPermissionAllowedPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Uses the location request code so the answer routes back to the location case in
      // onRequestPermissionsResult.
      ActivityCompat.requestPermissions(target, PERMISSION_LOCATIONPERMISSIONALLOWED, REQUEST_LOCATIONPERMISSIONALLOWED);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.locationPermissionDenied();
    }
  }

  /**
   * Same weak-reference pattern, applied to the camera group.
   */
  private static final class MainActivityCameraPermissionAllowedPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityCameraPermissionAllowedPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CAMERAPERMISSIONALLOWED, REQUEST_CAMERAPERMISSIONALLOWED);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      // Posts CameraAccessObs false through the activity without prompting.
      target.cameraPermissionDenied();
    }
  }
}

/*
 * Plays the splash animation and then replaces the navigation history with the next screen, chosen
 * from the login state and the authentication result. On attach the view registers for the
 * "authenticate_observer" notification and posts the vehicle animation. Each stage starts the next
 * from an end listener: the vehicle moves in, the logo moves up, then the text fades in.
 * Navigation runs from one of two places, the end of the vehicle set or handleNotification. The
 * isAnimating flag decides which, so navigation waits for the animation to finish. If no result
 * has arrived by then, the login/register menu is shown.
 */
package com.evtenix.mobile.ui.v1.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.SplashScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

@SuppressLint("NewApi")
public class SplashView extends AutoRelativeLayout implements ObservationCenter.ObserverListener {
    @Bind(R.id.serviceVehicle)
    ImageView serviceVehicle;
    @Bind(R.id.logoLayout)
    AutoLinearLayout logoLayout;
    @Bind(R.id.descLabel)
    TextView descLabel;
    @Bind(R.id.traitsImage)
    ImageView traitsImage;

    /**
     * True from the animation's posting until the whole vehicle set ends. handleNotification reads
     * it to decide whether to navigate now or leave navigation to the animation's end listener.
     */
    private boolean isAnimating = false;
    /**
     * Set only by handleNotification. It stays false until an authentication notification arrives,
     * so navigating before one arrives goes to the login/register menu.
     */
    private boolean authenticateSucceeded = false;
    /**
     * Read from the SplashScreen on attach and passed on to the dashboard screen. Null or empty
     * means there is no deep link.
     */
    private String deepLink;

    Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Save is enabled so onSaveInstanceState runs for this view; the dispatch overrides below
        // keep child views out of it.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding comes before the edit-mode return, so the layout preview still gets its view
        // fields.
        ButterKnife.bind(this);
        if (isInEditMode()) return;
        // Path.get returns the screen object this view was created for; the assignment assumes
        // that object is a SplashScreen.
        SplashScreen screen = Path.get(getContext());

        // Registering before the animation starts means a result that arrives mid-animation is
        // recorded, and navigation is left to the animation's end.
        ObservationCenter.getInstance().addObserver("authenticate_observer", this);
        deepLink = screen.getDeepLink();

        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops notifications reaching a view that has left the window. handleNotification also
        // removes the observer after the first result.
        ObservationCenter.getInstance().removeObserver("authenticate_observer", this);
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize(){
        Log.d("Splash view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // Wraps the superclass state under this class's name so that onRestoreInstanceState can
        // unwrap it with the same key.
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        // Set before posting, so a notification that arrives before the posted runnable runs still
        // leaves navigation to the animation.
        isAnimating = true;
        // The animation starts on a later pass of the main thread's queue rather than inside
        // onAttachedToWindow, and only then reads the widths of this view and the vehicle.
        post(new Runnable() {
            @Override
            public void run() {
                moveServiceVehicleIn();
            }
        });
    }

    private void moveServiceVehicleIn() {
        try {
            isAnimating = true;
            serviceVehicle.setVisibility(VISIBLE);

            // Translation that centres the vehicle, computed in integer pixels: a 1080-wide view
            // and a 200-wide vehicle give 540 - 100 = 440.
            float destinationX = (getWidth() / 2) - (serviceVehicle.getWidth() / 2);

            AnimatorSet animatorSet = new AnimatorSet();
            // Starts from translation 0, so the vehicle starts at its laid-out position.
            ObjectAnimator moveIn = ObjectAnimator.ofFloat(serviceVehicle, "translationX", 0, destinationX);
            moveIn.setDuration(1000);
            moveIn.setInterpolator(new DecelerateInterpolator());
            // The logo stage starts when the vehicle reaches the centre, not when the whole set
            // ends, so it runs during the 1500 ms hold.
            moveIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    moveLogoUp();
                }
            });

            // Same start and end value, so this only holds the vehicle still for 1500 ms between
            // the two moves.
            ObjectAnimator stay = ObjectAnimator.ofFloat(serviceVehicle, "translationX", destinationX, destinationX);
            stay.setDuration(1500);

            // Ends at a translation equal to the full view width, which carries the vehicle on to
            // the right from the centre.
            ObjectAnimator moveOut = ObjectAnimator.ofFloat(serviceVehicle, "translationX", destinationX, getWidth());
            moveOut.setDuration(1000);
            moveOut.setInterpolator(new AccelerateInterpolator());

            // The whole set takes 1000 + 1500 + 1000 = 3500 ms. The logo stage (500 ms) starts at
            // 1000 ms and the text stage (700 ms) at 1500 ms, so both end by 2200 ms, inside that
            // span.
            animatorSet.playSequentially(moveIn, stay, moveOut);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared only when the whole set finishes, so a notification that arrives
                    // during the 3500 ms leaves navigation to this listener.
                    isAnimating = false;
                    checkAndMoveToNextScreen();
                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    private void checkAndMoveToNextScreen() {
        // Both conditions are needed. A logged-in user whose profile lookup failed
        // (authenticateSucceeded false) goes to the login/register menu, the same as a logged-out
        // user.
        if (BackendHandler.getInstance().getFirebaseHandler().isUserLoggedIn() && authenticateSucceeded) {
            loadPostLoginScreen();
        } else {
            // History.single makes the history that one screen, so the splash is not left beneath
            // it.
            Flow.get(MainActivity.getInstance()).setHistory(History.single(new LoginRegisterMenuScreen()), Flow.Direction.FORWARD_ANIMATE, true);
        }
    }

    public void moveLogoUp() {
        try {
            logoLayout.setVisibility(VISIBLE);
            AnimatorSet animatorSet = new AnimatorSet();
            // A negative translationY moves the logo up, by a height the layout library scales
            // from 600.
            ObjectAnimator moveLogoUp = ObjectAnimator.ofFloat(logoLayout, "translationY",
                    0, -(AutoUtils.getPercentHeightSize(600)));
            moveLogoUp.setDuration(500);
            // The text reveal is chained from this animator's end, 500 ms after the logo starts to
            // move.
            moveLogoUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    revealDescAndTraits();
                }
            });

            animatorSet.playSequentially(moveLogoUp);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    public void revealDescAndTraits() {
        try {
            // Alpha is zeroed before the views become visible so they do not show at full opacity
            // before the fade starts.
            descLabel.setAlpha(0);
            traitsImage.setAlpha(0);
            descLabel.setVisibility(VISIBLE);
            traitsImage.setVisibility(VISIBLE);

            AnimatorSet animatorSet = new AnimatorSet();
            // The description and the traits image rise by the same distance, scaled from 30,
            // while they fade in.
            ObjectAnimator moveDescUp = ObjectAnimator.ofFloat(descLabel, "translationY",
                    0, -(AutoUtils.getPercentHeightSize(30)));
            moveDescUp.setDuration(700);
            moveDescUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            ObjectAnimator moveTraitsUp = ObjectAnimator.ofFloat(traitsImage, "translationY",
                    0, -(AutoUtils.getPercentHeightSize(30)));
            moveTraitsUp.setDuration(700);
            moveTraitsUp.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            ObjectAnimator showDesc = ObjectAnimator.ofFloat(descLabel, "alpha", 0, 1);
            showDesc.setDuration(700);
            showDesc.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            ObjectAnimator showTraits = ObjectAnimator.ofFloat(traitsImage, "alpha", 0, 1);
            showTraits.setDuration(700);
            showTraits.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            // All four animators run at once for 700 ms, so both views move and fade together.
            animatorSet.playTogether(moveDescUp, showDesc, moveTraitsUp, showTraits);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the superclass state saved under the class name. Any other state goes to the
            // superclass unchanged.
            state = bundle.getParcelable(getClass().getName());
            // we currently have no state to restore
        }
        super.onRestoreInstanceState(state);
    }

    @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen, so child views' state is not collected into the
        // container; the restore override below mirrors this.
        dispatchFreezeSelfOnly(container);
    }

    @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    private void loadPostLoginScreen(){
        // A user with no vehicles goes to the welcome screen, and any other user to the dashboard.
        if (Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles())) {
            Flow.get(MainActivity.getInstance()).setHistory(History.single(new WelcomeScreen()), Flow.Direction.FORWARD_ANIMATE, true);
        } else {
            // The dashboard gets the deep link and a flag that is true only when the link is
            // non-empty; null or "" gives false.
            Flow.get(MainActivity.getInstance()).setHistory(History.single(new VehicleDashboardScreen(deepLink, !TextUtils.isEmpty(deepLink), true)), Flow.Direction.FORWARD_ANIMATE, true);
        }
    }

    @Override
    public void handleNotification(String notification, Object... parameters) {
        if (notification.equals("authenticate_observer")) {
            // Only the first authentication result is handled, because the observer is removed
            // before the result is examined.
            ObservationCenter.getInstance().removeObserver("authenticate_observer", this);

            // A null parameter array, or a null first parameter, counts as success. A string
            // containing the profile-not-found message counts as failure, and any other string
            // counts as success, so a timeout message would still set authenticateSucceeded to
            // true.
            if (parameters != null && parameters[0] != null) {
                String failureReason = (String) parameters[0];

                if (failureReason.contains("Slick.GetUser: Unable to locate user profile.")) {
                    authenticateSucceeded = false;
                } else {
                    authenticateSucceeded = true;
                }
            } else {
                authenticateSucceeded = true;
            }

            Log.e("Authentication Notification received - Auth Success: %b, isAnimating: %b", authenticateSucceeded, isAnimating);
            // While the animation runs, its end listener navigates instead, using the value stored
            // here.
            if (!isAnimating) {
                checkAndMoveToNextScreen();
            }
        }
    }
}

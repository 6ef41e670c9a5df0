/*
 * Shows a request for a mobile brake or tire service quote and sends that request. On attach it
 * binds its views, reads the quote type from the current QuoteRequestScreen, then fills the map
 * image, location and description from the backend's current vehicle schedule. The contact button
 * sends the quote request with this view as the callback: success shows a dialog and resets
 * navigation to the vehicle dashboard, and failure shows an error dialog. Saved state wraps the
 * view's own state in a Bundle under the class name and skips the children's state.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.rest.UICallback;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.QuoteRequestScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Each attach rebuilds the content from backend state, so nothing but the view's own base state is
 * carried through save and restore.
 */
@SuppressLint("NewApi")
public class QuoteRequestView extends AutoRelativeLayout
    implements FlowView, UICallback<String> {
  /**
   * One Bundle is reused by every save: each call overwrites the entry under the class-name key
   * and returns the same object.
   */
  Bundle bundle = new Bundle();
  @Bind(R.id.descLabel) TextView descLabel;
  @Bind(R.id.locationLabel) TextView locationLabel;
  @Bind(R.id.mapImage) ImageView mapImage;

  /**
   * Null until the first attach; contactMeButton passes whatever value it holds to requestQuote.
   */
  private QuoteRequestScreen.QuoteType quoteType;

  /**
   * Save must be enabled for the framework to call onSaveInstanceState and onRestoreInstanceState
   * on this view.
   */
  public QuoteRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSaveEnabled(true);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ButterKnife.bind(this);

    // The layout preview has no Flow path or backend, so it stops after binding.
    if (isInEditMode()) return;

    // This view must be shown only under a QuoteRequestScreen. quoteType must be set before
    // viewsPopulated chooses the description text.
    final QuoteRequestScreen screen = Path.get(getContext());
    quoteType = screen.getQuoteType();
    viewsPopulated();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ButterKnife.unbind(this);
  }

  /**
   * Only logs when the instance is finalized; it releases nothing.
   */
  @Override protected void finalize() {
    Log.d("QuoteRequestView finalized");
  }

  /**
   * Stores the base View state under the class name in the shared bundle; onRestoreInstanceState
   * reads it back with the same key.
   */
  @Override protected Parcelable onSaveInstanceState() {
    super.onSaveInstanceState();
    bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
    return bundle;
  }

  /**
   * Any exception thrown here is logged and the remaining steps are skipped, so labels and image
   * keep whatever they already showed, for example when the current schedule is null.
   */
  public void viewsPopulated() {
    try {
      BackendHandler.getInstance().getScheduleHandler().prepareOrder();

      // The map loads only when the schedule has a non-empty address image; a width of 320 with
      // height 0 scales the height to keep the aspect ratio, and the static map drawable shows
      // until the image arrives.
      if (!Util.isEmpty(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getAddressImage()))
        Picasso.get()
            .load(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getAddressImage())
            .noFade().resize(320, 0)
            .placeholder(R.drawable.staticmap)
            .into(mapImage);

      // The schedule address is written first and then replaced by the selected shop's location
      // name when there is one; a selected shop with an empty name leaves the address showing.
      locationLabel.setText(
          BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getAddress());

      final SlickEvent event = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getSelectedShop();

      if (event != null && !Util.isEmpty(event.getLocationName())) {
        locationLabel.setText(event.getLocationName());
      }

      // Only BRAKES_REPLACEMENT picks the brake text; any other value, null included, gets the
      // tire text.
      if (quoteType == QuoteRequestScreen.QuoteType.BRAKES_REPLACEMENT) {
        descLabel.setText("Slick mobile brake service provides tremendous value by turning the time intensive activity of brake replacement into a passive event by bringing the shop to you.  A Slick representative will need to contact you to briefly discuss your service needs before providing a quote.");
      } else {
        descLabel.setText("Slick mobile tire replacement service provides tremendous value by turning the time intensive activity of tire replacement into a passive event by bringing the shop to you.  A Slick representative will need to contact you to briefly discuss your service needs before providing a quote.");
      }
    } catch (Exception e) {
      Log.w(e);
    }
  }

  /**
   * A Bundle is unwrapped by the class-name key that onSaveInstanceState used; any other
   * Parcelable goes straight to the base class.
   */
  @Override protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      state = bundle.getParcelable(getClass().getName());
    }
    super.onRestoreInstanceState(state);
  }

  /**
   * Only this view's own state is saved, not its children's; their content is rebuilt by
   * viewsPopulated on the next attach.
   */
  @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    dispatchFreezeSelfOnly(container);
  }

  @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    dispatchThawSelfOnly(container);
  }

  @Override public boolean removeOnBackPressed() {
    return true;
  }

  /**
   * The view enters from the left, and both exit and back leave with the same left-out animation
   * that back() uses.
   */
  @Override public Flow.Direction getFlowEnterDirection() {
    return Flow.Direction.ADD_LEFT_IN_ANIMATE;
  }

  @Override public Flow.Direction getFlowExitDirection() {
    return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
  }

  @Override public Flow.Direction getFlowBackDirection() {
    return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
  }

  @Override public void onViewAdded() {

  }

  @Override public void onViewRemoved() {

  }

  @OnClick(R.id.backButton)
  public void back() {
    Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
  }

  /**
   * Gathers the selected vehicle, the current schedule and the current user from the backend; the
   * outcome comes back through onSuccess or onFailure on this view.
   */
  @OnClick(R.id.contactMeButton)
  public void contactMeButton() {
    // Request quote
    final Vehicle vehicle = BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle();
    final VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
    final User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
    BackendHandler.getInstance().getScheduleHandler().requestQuote(user, vehicle, schedule, quoteType, this);
  }

  /**
   * Replaces the whole history with a single dashboard screen for the current schedule's VIN, so
   * back cannot return to this view.
   */
  @OnClick(R.id.closeButton)
  public void close() {
    Flow.get(getContext()).setHistory(
        History.single(new VehicleDashboardScreen(
            BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getVin(), false, true)),
        Flow.Direction.BACKWARD_ANIMATE, true);
  }

  /**
   * The result may arrive off the main thread, so the dialog and the navigation are posted to the
   * UI thread; the success string is not used.
   */
  @Override public void onSuccess(String success) {
    MainActivity.getInstance().runOnUiThread(() -> {
      SlickDialog.createSlickDialog("Quote Request", "We have received your quote request, a Slick representative will contact you soon!", "OK", null, null);

      close();
    });
  }

  /**
   * The error is not shown to the user; navigation stays unchanged, so the request can be sent
   * again from this view.
   */
  @Override public void onFailure(Throwable error) {
    MainActivity.getInstance().runOnUiThread(() ->
        SlickDialog.createSlickDialog("ERROR", "Something went wrong, please try again later!", "OK", null, null));
  }
}

/*
 * Shows the completed-service summary for one vehicle schedule: the charge, links to the service
 * review and to an issue report, a five-star rating and a short feedback box. On attach it binds
 * its child views, reads the vehicle and schedule from the current ServiceCompleteScreen and fills
 * the views. Each star tap recolors the stars and records the score in ratingScore. The done
 * button marks the schedule reviewed, sends the rating and text in the background, and replaces
 * the Flow history with the vehicle dashboard. Saved state covers only this view itself, wrapped
 * in a Bundle, and not its children.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.FeedbackHandler;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.SquareImageView;
import com.evtenix.mobile.ui.v1.screens.FeedbackScreen;
import com.evtenix.mobile.ui.v1.screens.ScheduleServiceReviewScreen;
import com.evtenix.mobile.ui.v1.screens.ServiceCompleteScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

@SuppressLint("NewApi") public class ServiceCompleteView extends AutoRelativeLayout implements FlowView {

    @Bind(R.id.slickLabel) TextView slickLabel;
    @Bind(R.id.slickLogo) ImageView slickLogo;
    @Bind(R.id.logoLayout) AutoLinearLayout logoLayout;
    @Bind(R.id.titleLabel) TextView titleLabel;
    @Bind(R.id.summaryImage) SquareImageView summaryImage;
    @Bind(R.id.historyLabel) TextView historyLabel;
    @Bind(R.id.summaryButton) AutoRelativeLayout summaryButton;
    @Bind(R.id.divider) View divider;
    @Bind(R.id.feedbackImage) ImageView feedbackImage;
    @Bind(R.id.specsLabel) TextView specsLabel;
    @Bind(R.id.feedbackButton) AutoRelativeLayout feedbackButton;
    @Bind(R.id.buttonPanel) LinearLayout buttonPanel;
    @Bind(R.id.reviewTitleLabel) TextView reviewTitleLabel;
    @Bind(R.id.starThree) TextView starThree;
    @Bind(R.id.starTwo) TextView starTwo;
    @Bind(R.id.starOne) TextView starOne;
    @Bind(R.id.starFour) TextView starFour;
    @Bind(R.id.starFive) TextView starFive;
    @Bind(R.id.doneButton) Button doneButton;
    @Bind(R.id.priceLabel) TextView priceLabel;

    @Bind(R.id.feedbackInput) AppCompatEditText feedbackInput;
    @Bind(R.id.charLimitLabel) TextView charLimitLabel;

    private Vehicle vehicle;
    private VehicleSchedule vehicleSchedule;
    /**
     * Score sent by done(). It stays 5 when no star is tapped, and each star handler sets it to
     * that star's position from 1 to 5.
     */
    private int ratingScore = 5;

    /**
     * One Bundle is reused for every save, so each save overwrites the same key in it.
     */
    Bundle bundle = new Bundle();
    private Handler handler = new Handler(Looper.getMainLooper());

    public ServiceCompleteView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Lets the framework call onSaveInstanceState for this view; Android also needs the view
        // to have an id before that state is saved.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Binding runs on every attach, and before the edit-mode check, because
        // onDetachedFromWindow unbinds and nulls all fields. Binding only once in onFinishInflate
        // would leave them null after a detach and reattach.
        ButterKnife.bind(this);
        // The layout editor has no Flow path or backend, so only the binding runs there.
        if (isInEditMode()) return;

        // The current path must be a ServiceCompleteScreen; any other screen here throws
        // ClassCastException.
        ServiceCompleteScreen screen = Path.get(getContext());
        // Both must be set before viewsPopulated, which reads vehicleSchedule, and before summary
        // or done, which pass them on.
        vehicle = screen.getVehicle();
        vehicleSchedule = screen.getVehicleSchedule();

        // Runs on every attach, so each reattach adds one more TextWatcher to feedbackInput.
        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Nulls every bound field, so no handler that touches the views may run after this.
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {

        // Only logs; finalization does no other cleanup.
        Log.d("ServiceCompleteView finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        super.onSaveInstanceState();
        // Stores the superclass state under this class's fully qualified name, the same key
        // onRestoreInstanceState reads back.
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public boolean removeOnBackPressed() {

        return false;
    }

    @Override
    public void onViewAdded() {

    }

    public void viewsPopulated() {

        // Looks up the order by the schedule's getStripeTx id, so vehicleSchedule must already
        // have been set by onAttachedToWindow.
        Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrderByOrderId(vehicleSchedule.getStripeTx());
        // The total is divided by 100.0 and printed with two decimals, so 4599 reads $45.99. The
        // default locale picks the decimal separator, so some locales show $45,99. With no
        // matching order the sentence leaves out the amount.
        if (order != null) priceLabel.setText(String.format(Locale.getDefault(), "You'll see a charge from \"Acme Motor Care\" in the amount of $%.2f", order.getTotal() / 100.0));
        else priceLabel.setText("You'll see a charge from \"Acme Motor Care\"");

        // Builds the input's outline: a transparent fill, a colorDetail2 stroke and rounded
        // corners. Both sizes go through AutoUtils.getPercentWidthSize so they scale with screen
        // width like the autolayout views around it.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(AutoUtils.getPercentWidthSize(21));
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.clear));
        gradientDrawable.setStroke(AutoUtils.getPercentWidthSize(3), ContextCompat.getColor(getContext(), R.color.colorDetail2));

        feedbackInput.setBackground(gradientDrawable);
        // Used only for the counter text. Nothing in this method caps input length, so 85 typed
        // characters would read -5 characters left.
        final int maxLength = 80;
        feedbackInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Recounts from the field after each edit, so 12 characters gives 68 characters
                // left. The label keeps its layout text until the first edit.
                charLimitLabel.setText(String.format(Locale.getDefault(), "%d characters left", maxLength - feedbackInput.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Only a Bundle written by onSaveInstanceState is unwrapped; any other state reaches the
        // superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
        // Saves only this view's own state and skips its children, so child state such as the
        // feedback text is not saved by this dispatch.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
        // Matches the save side: only this view gets restored state, and its children get none.
        dispatchThawSelfOnly(container);
    }

    //region Events
    @OnClick(R.id.summaryButton) public void summary() {

        // Opens the review screen in completed mode for the same vehicle and schedule. Here Flow
        // comes from MainActivity.getInstance(), while done() uses getContext().
        Flow.get(MainActivity.getInstance()).set(new ScheduleServiceReviewScreen(ScheduleServiceReviewScreen.ViewMode.completed, vehicle, vehicleSchedule), Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.feedbackButton) public void feedback() {

        // Opens the feedback screen tagged report_issue, animated upward over this view.
        Flow.get(MainActivity.getInstance()).set(new FeedbackScreen(FeedbackScreen.ScreenTag.report_issue), Flow.Direction.UPWARD_IN_ANIMATE);
    }

    /**
     * Each star handler colors the stars up to and including its own with colorPrimary and the
     * rest with colorDetail2, then stores its position in ratingScore. Tapping starThree, for
     * example, highlights stars one to three and sets 3.
     */
    @OnClick(R.id.starOne) public void starOne() {

        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int unselected = ContextCompat.getColor(getContext(), R.color.colorDetail2);

        starOne.setTextColor(selected);
        starTwo.setTextColor(unselected);
        starThree.setTextColor(unselected);
        starFour.setTextColor(unselected);
        starFive.setTextColor(unselected);

        ratingScore = 1;
    }

    @OnClick(R.id.starTwo) public void starTwo() {

        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int unselected = ContextCompat.getColor(getContext(), R.color.colorDetail2);

        starOne.setTextColor(selected);
        starTwo.setTextColor(selected);
        starThree.setTextColor(unselected);
        starFour.setTextColor(unselected);
        starFive.setTextColor(unselected);

        ratingScore = 2;
    }

    @OnClick(R.id.starThree) public void starThree() {

        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int unselected = ContextCompat.getColor(getContext(), R.color.colorDetail2);

        starOne.setTextColor(selected);
        starTwo.setTextColor(selected);
        starThree.setTextColor(selected);
        starFour.setTextColor(unselected);
        starFive.setTextColor(unselected);

        ratingScore = 3;
    }

    @OnClick(R.id.starFour) public void starFour() {

        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int unselected = ContextCompat.getColor(getContext(), R.color.colorDetail2);

        starOne.setTextColor(selected);
        starTwo.setTextColor(selected);
        starThree.setTextColor(selected);
        starFour.setTextColor(selected);
        starFive.setTextColor(unselected);

        ratingScore = 4;
    }

    @OnClick(R.id.starFive) public void starFive() {

        // No unselected color is needed, since all five stars are highlighted.
        int selected = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        starOne.setTextColor(selected);
        starTwo.setTextColor(selected);
        starThree.setTextColor(selected);
        starFour.setTextColor(selected);
        starFive.setTextColor(selected);

        ratingScore = 5;
    }

    @Override public Flow.Direction getFlowEnterDirection() {

        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override public Flow.Direction getFlowExitDirection() {

        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    /**
     * Leaving and going back use the same left-out animation.
     */
    @Override public Flow.Direction getFlowBackDirection() {

        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public void onViewRemoved() {

        // Hides the soft keyboard that feedbackInput may have opened, since Flow is removing this
        // view.
        MainActivity.hideKeyboard();
    }

    @OnClick(R.id.doneButton) public void done() {

        // Marks the schedule reviewed first; this call neither waits on nor depends on the
        // feedback submission below.
        BackendHandler.getInstance().getScheduleHandler().handleOkReviewedSchedule(vehicleSchedule);

        // Sends the text, which may be empty, with ratingScore and the schedule id. Both
        // subscribing and observing run on the io scheduler, so the log callbacks run off the main
        // thread and must not touch views. The result is not tracked, and failures are only logged
        // with Log.w.
        BackendHandler.getInstance()
            .getFeedbackHandler()
            .submitFeedback(FeedbackHandler.FeedbackCategory.review,
                feedbackInput.getText().toString(),
                ratingScore,
                vehicleSchedule.getScheduleId())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(s -> Log.d("Service Complete feedback send success"), Log::w);

        // Replaces the whole history with a single dashboard screen for this vehicle's VIN, so
        // back does not return here; vehicle must be non-null.
        Flow flow = Flow.get(getContext());
        flow.setHistory(History.single(new VehicleDashboardScreen(vehicle.getVin(), false, true)), Flow.Direction.BACKWARD_ANIMATE, true);
    }
    //endregion
}

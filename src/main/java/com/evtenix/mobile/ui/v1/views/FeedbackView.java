/*
 * Shows a feedback form whose prompt depends on the screen tag, sends the typed text to the
 * backend, and then returns to the previous screen. Views are bound when the view attaches to the
 * window and unbound when it detaches, so the view fields are usable only between those two calls.
 * The tag is read from the current FeedbackScreen on attach and later picks both the prompt and
 * the feedback category: general maps to the general category and any other tag to problem. The
 * request runs on an io scheduler and its result is shown in a dialog on the main thread.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.FeedbackHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.FeedbackScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Feedback View
 *
 */
@SuppressLint("NewApi")
public class FeedbackView extends AutoRelativeLayout implements FlowView {

    /**
     * My Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * View Elements
     */
    @Bind(R.id.titleLabel)
    TextView titleLabel;
    @Bind(R.id.descLabel)
    TextView descLabel;
    @Bind(R.id.sendButton)
    Button sendButton;
    @Bind(R.id.feedbackText)
    EditText feedbackText;

    /**
     * Params
     */
    FeedbackScreen.ScreenTag tag;

    /**
     * Save screen state
     */
    Bundle bundle = new Bundle();

    /**
     * Default Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns on state saving for this view, so the framework calls onSaveInstanceState and
        // onRestoreInstanceState below; the view also needs an id for that to happen.
        setSaveEnabled(true);
    }

    /*
     ******** View Lifecycle ********
     */

    /**
     * On Finish Inflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * On Attached to Window
     */
    @Override
    protected void onAttachedToWindow() {
        // Binding happens here rather than in onFinishInflate, so titleLabel, descLabel,
        // sendButton and feedbackText are null before attach and again after detach.
        super.onAttachedToWindow();

        /* Bind to view */
        ButterKnife.bind(this);

        /* Edit Mode */
        if (isInEditMode()) return;

        /* Get screen */
        FeedbackScreen screen = Path.get(getContext());
        // The tag is stored for viewsPopulated and send; it comes from the FeedbackScreen that
        // Path finds for this context.
        tag = screen.getTag();

        /* Call views populated */
        viewsPopulated();
    }

    /**
     * On Detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        // Unbinding sets the view fields back to null, so any code that runs after detach must not
        // touch them.
        super.onDetachedFromWindow();

        /* Unbind from view */
        ButterKnife.unbind(this);
    }

    /**
     * Finalize
     */
    @Override
    protected void finalize() {
        Log.d("Feedback view finalized");
    }

    /**
     * On Save Instance State
     *
     * @return Parcelable
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped in a Bundle under this class's name, and
        // onRestoreInstanceState reads it back with the same key; the same bundle field is reused
        // on each save, so that entry is overwritten every time.
        super.onSaveInstanceState();

        /*Get the parcelable*/
        Parcelable superState = super.onSaveInstanceState();

        /*Add our own data and set the bundle*/
        bundle.putParcelable(FeedbackView.this.getClass().getName(), superState);

        /*Return the parcelable state*/
        return bundle;
    }

    /**
     * Views Populated
     */
    public void viewsPopulated() {

        /* Set desc */
        switch (tag) {
            // report_issue and general each set their own prompt text; a tag matching neither case
            // leaves descLabel as the layout defines it.
            case report_issue:
                descLabel.setText("Please leave your comments below");
                break;
            case general:
                descLabel.setText("Tell us how we can improve");
                break;
        }
    }

    /**
     * On Restore Instance State
     *
     * @param state Parcelable
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle is unwrapped with the key written on save, and any other state is passed to
        // super unchanged.
        if (state instanceof Bundle) {

            /*Get the bundle*/
            Bundle mBundle = (Bundle) state;
            state = mBundle.getParcelable(getClass().getName());

        }

        /*Pass to super*/
        super.onRestoreInstanceState(state);
    }

    /**
     * Dispatch save instance
     *
     * @param container SparseArray
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen, not its children's, so the text in feedbackText is
        // not saved or restored through this path.
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Dispatch restore state
     *
     * @param container SparseArray Parcelable
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Thaws only this view's own state, matching dispatchSaveInstanceState, so child views
        // receive nothing from the container.
        dispatchThawSelfOnly(container);
    }

    /*
     ******** Actions ********
     */

    /**
     * Send it
     */
    @OnClick(R.id.sendButton)
    public void send() {

        /* Validate text */
        if (Util.isEmpty(feedbackText.getText().toString())) {
            // Empty text sends no request and simply goes back, just as the menu button does.
            menu();
            return;
        }

        /* Send */
        try {

            /* Get category */
            FeedbackHandler.FeedbackCategory category = tag == FeedbackScreen.ScreenTag.general ? FeedbackHandler.FeedbackCategory.general : FeedbackHandler.FeedbackCategory.problem;

            /* Send */
            BackendHandler.getInstance()
                    .getFeedbackHandler()
                    .submitFeedback(category, feedbackText.getText().toString(), 0.0, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            objectFeedbackResponse -> {

                                // On success, every way of closing the dialog (either button or
                                // cancel) calls menu(), so the form always closes after a sent
                                // feedback.
                                SlickDialog.createSlickDialog("Success", "Thank you for your feedback.", "OK", null, new SlickDialog.SlickDialogListener() {
                                    @Override
                                    public void onPrimaryButtonClicked() {
                                        menu();
                                    }

                                    @Override
                                    public void onSecondaryButtonClicked() {
                                        menu();
                                    }

                                    @Override
                                    public void onCancelled() {
                                        menu();
                                    }
                                });

                            },
                            throwable -> {
                                // On an error delivered through the subscription, the error is
                                // logged and a dialog is shown with no listener, so nothing here
                                // navigates away and the typed text stays in the form.
                                Log.w(throwable);
                                SlickDialog.createSlickDialog("Something Went Wrong", "We were unable to send your feedback.", "Try Again", null, null);
                            });

        } catch (Exception exception) {
            // Catches exceptions thrown while building or subscribing the request, as opposed to
            // errors delivered to the subscriber above; the user sees the same dialog either way.
            SlickDialog.createSlickDialog("Something Went Wrong", "We were unable to send your feedback.", "Try Again", null, null);
            Log.w(exception);
        }
    }

    /**
     * Go to menu
     */
    @OnClick(R.id.menuButton)
    public void menu() {
        // Goes back with the downward exit animation, the same direction getFlowExitDirection and
        // getFlowBackDirection report.
        Flow.get(getContext()).goBack(Flow.Direction.DOWNWARD_OUT_ANIMATE);
    }

    /*
     ******** Flow View ********
     */

    /**
     * Enter Direction
     *
     * @return Direction
     */
    @Override
    public Flow.Direction getFlowEnterDirection() {
        // The screen slides in upward and leaves downward, as the two methods below return.
        return Flow.Direction.UPWARD_IN_ANIMATE;
    }

    /**
     * Exit Direction
     *
     * @return Direction
     */
    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.DOWNWARD_OUT_ANIMATE;
    }

    /**
     * Back Direction
     *
     * @return Direction
     */
    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.DOWNWARD_OUT_ANIMATE;
    }

    /**
     * Remove on back pressed
     *
     * @return Boolean
     */
    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    /**
     * On view added
     */
    @Override
    public void onViewAdded() {

    }

    /**
     * On view removed
     */
    @Override
    public void onViewRemoved() {

    }
}

/*
 * Shows the user's saved payment cards, oldest first, and lets the user add a card, open a card's
 * details or make a card the default. On each attach it binds its layout, reads whether the screen
 * was opened from the menu, loads the cards from the backend's Stripe handler and installs an
 * adapter. It then reloads that same list whenever either of two card notifications arrives, until
 * detach removes the listeners. openedFromMenu chooses vertical animations for menu entry and
 * sideways slides otherwise, and a new default card is first checked against confirmed schedules.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.PaymentCard;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.CreditCardCell;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@SuppressLint("NewApi")
public class PaymentOptionsView extends AutoRelativeLayout implements FlowView, CreditCardCell.CreditCardCellDelegate, ObservationCenter.ObserverListener {

    // Title label
    @Bind(R.id.titleLabel)
    TextView titleLabel;

    // Cards list
    @Bind(R.id.creditCardsList)
    ListView creditCardsList;

    // Add card btn
    @Bind(R.id.addCardButton)
    Button addCardButton;

    // Card datasource
    private ArrayList<PaymentCard> cardsDataSource;

    // Delegate
    private PaymentOptionsView delegate = this;

    // Bundle
    Bundle bundle = new Bundle();

    // Handler
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read from the PaymentOptionsScreen in viewsPopulated on each attach; it stays false until
     * then, which selects the sideways slide animations.
     */
    private boolean openedFromMenu;

    public PaymentOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Saving is enabled so the framework calls onSaveInstanceState below, which keeps the base
        // state in the bundle field under the class name.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come before viewsPopulated, which uses creditCardsList; ButterKnife.unbind
        // in onDetachedFromWindow sets the fields back to null.
        ButterKnife.bind(this);

        // In the layout editor only the binding runs, with no screen lookup, backend load or
        // observers.
        if (isInEditMode())
            return;

        viewsPopulated();

        // Adding observers for notifications
        ObservationCenter.getInstance().addObserver("credit_cards_updated_observer", this);
        // These action names must match the strings compared in handleNotification and removed in
        // onDetachedFromWindow, or the list is not refreshed or the view stays registered after it
        // leaves the window.
        ObservationCenter.getInstance().addObserver("credit_cards_default_changed_observer", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);

        // Removing observers
        ObservationCenter.getInstance().removeObserver("credit_cards_updated_observer", this);
        ObservationCenter.getInstance().removeObserver("credit_cards_default_changed_observer", this);
    }

    @Override
    protected void finalize() {
        Log.d("About us view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();

        // The base state is stored under the class name so onRestoreInstanceState can find it; the
        // same bundle field is reused and overwritten on each save.
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Sorts the given list in place by add date, ascending, and returns the same list. A list that
     * Util.isEmpty reports empty is returned untouched, and an exception while sorting is logged
     * and the list is returned in whatever order it reached.
     */
    private ArrayList<PaymentCard> sortedCardsArray(ArrayList<PaymentCard> cards) {
        try {
            if (Util.isEmpty(cards))
                return cards;

            // Sorting on basis of added date
            Collections.sort(cards, new Comparator<PaymentCard>() {
                @Override
                public int compare(PaymentCard card1, PaymentCard card2) {
                    // Example: add dates 300 and 100 return 1, so the card added at 100 is listed
                    // first; equal dates return 0 and keep their order, since Collections.sort is
                    // stable.
                    if (card1.getAddDate() > card2.getAddDate())
                        return 1;
                    else if (card1.getAddDate() < card2.getAddDate())
                        return -1;

                    return 0;
                }
            });
        } catch (Exception e) {
            Log.w(e);
        }

        return cards;
    }

    /**
     * Called on each attach to read openedFromMenu from the current screen, load and sort the
     * cards and, when a list comes back, give the list view a new adapter over it. If the current
     * screen is not a PaymentOptionsScreen the cast throws and is logged, so neither
     * openedFromMenu nor the list is set.
     */
    public void viewsPopulated() {
        try {
            openedFromMenu = ((PaymentOptionsScreen) Path.get(getContext())).isOpenedFromMenu();
            ArrayList<PaymentCard> sourceCards = BackendHandler.getInstance().getStripeHandler().getAvailablePaymentOptions();

            sourceCards = sortedCardsArray(sourceCards);
            // A null result from the backend keeps the previous data source and installs no
            // adapter.
            if (sourceCards != null) {
                cardsDataSource = sourceCards;
                // The adapter reads cardsDataSource on each call, so when handleNotification
                // reassigns it, notifyDataSetChanged is enough to show the new list.
                CardsListAdapter cardsListAdapter = new CardsListAdapter();
                creditCardsList.setAdapter(cardsListAdapter);
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the state stored by onSaveInstanceState; any other parcelable goes to the base
        // class unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved and restored; child views such as the list keep none
        // of their own across a save.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.backButton)
    public void back() {
        Log.d("check backButton");
        // From the menu the screen leaves downward, otherwise it slides off to the left, the same
        // choice getFlowBackDirection makes.
        Flow.get(getContext()).goBack(openedFromMenu ?
                Flow.Direction.DOWNWARD_OUT_ANIMATE
                : Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @OnClick(R.id.addCardButton)
    public void addCardClicked() {
        Log.d("check addCardButton");
        // A null card with ADD_CARD opens the screen for a new card, and openedFromMenu is passed
        // on to it.
        AddCardScreen addCardScreen = new AddCardScreen(null, AddCardScreen.ViewType.ADD_CARD, openedFromMenu);
        Flow.get(MainActivity.getInstance()).set(addCardScreen, Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @Override
    public void onViewAdded() {

    }

    @Override
    public void onViewRemoved() {

    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    /**
     * Supplies one CreditCardCell per entry in cardsDataSource, with a count of zero while no list
     * has been loaded.
     */
    class CardsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (cardsDataSource == null)
                return 0;

            return cardsDataSource.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row arrives as the earlier CreditCardCell, so a new cell is created only
            // when the view is null.
            CreditCardCell cardCell = (CreditCardCell) view;
            try {
                if (cardCell == null) {
                    // Create new
                    cardCell = new CreditCardCell(MainActivity.getInstance());
                }

                if (cardsDataSource != null && cardsDataSource.size() > 0) {
                    // This view is passed as the cell's delegate, so taps inside a cell come back
                    // to makeDefaultCard or showCardDetails.
                    cardCell.setDataSource(cardsDataSource.get(i), delegate);
                }

            } catch (Exception e) {
                Log.w(e);
            }
            return cardCell;
        }
    }

    /**
     * Both card notifications reload and re-sort the list from the Stripe handler and refresh the
     * existing adapter. The default-changed one also hides the activity indicator shown by
     * makeDefaultCard. Action names are compared ignoring case, and a null list from the backend
     * keeps the old data but still refreshes.
     */
    @Override
    public void handleNotification(String action, Object... info) {
        if (action.equalsIgnoreCase("credit_cards_default_changed_observer")) {
            try {
                if (SlickActivityIndicator.isAnimating()) {
                    SlickActivityIndicator.hideActivityIndicator();
                }

                ArrayList<PaymentCard> sourceCards = BackendHandler.getInstance().getStripeHandler().getAvailablePaymentOptions();

                sourceCards = sortedCardsArray(sourceCards);
                if (sourceCards != null) {
                    cardsDataSource = sourceCards;
                }

                BaseAdapter adapter = (BaseAdapter) creditCardsList.getAdapter();
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                Log.w(e);
            }
        } else if (action.equalsIgnoreCase("credit_cards_updated_observer")) {
            try {
                ArrayList<PaymentCard> sourceCards = BackendHandler.getInstance().getStripeHandler().getAvailablePaymentOptions();

                sourceCards = sortedCardsArray(sourceCards);
                if (sourceCards != null) {
                    cardsDataSource = sourceCards;
                }

                BaseAdapter adapter = (BaseAdapter) creditCardsList.getAdapter();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

    @Override
    public void makeDefaultCard(PaymentCard selCard) {
        Log.d("makeDefaultCard");
        try {
            if (selCard.isDefault()) {
                Log.d("already a default card");
                return;
            }

            ArrayList<VehicleSchedule> appointments = new ArrayList<>();
            for (VehicleSchedule appointment : BackendHandler.getInstance().getFirebaseHandler().getCurrentUser()
                    .getSchedules().values()) {

                // Only confirmed schedules count; a date of 0 or less counts as unscheduled and is
                // skipped, and the date is read as epoch milliseconds for Date.
                if (appointment.getStatus() == VehicleSchedule.ScheduleStatus.confirmed.ordinal()
                        && appointment.getDateScheduled() > 0 && selCard.expiresBeforeDate(new Date(appointment.getDateScheduled()))) {
                    appointments.add(appointment);
                }
            }
            if (appointments.size() > 0) {
                com.evtenix.core.util.Log.e("cannot make this card a default card since a service is scheduled after the expiry date of this card");
                SlickDialog.createSlickDialog("Error", "Cannot change default card because a service is scheduled after the expiry date of this card", "OK", null, null);
                return;
            }

            // The indicator stays up until the default-changed notification reaches
            // handleNotification.
            SlickActivityIndicator.showActivityIndicator("");

            BackendHandler.getInstance().getStripeHandler().makeDefaultPaymentCard(selCard.getSourceId());
        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    public void showCardDetails(PaymentCard selCard) {
        Log.e("showCardDetails");
        // The same screen as for adding, opened in VIEW_CARD mode with the selected card.
        AddCardScreen addCardScreen = new AddCardScreen(selCard, AddCardScreen.ViewType.VIEW_CARD, openedFromMenu);
        Flow.get(MainActivity.getInstance()).set(addCardScreen, Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
        // Menu entry comes up from below and leaves downward; otherwise the screen slides in and
        // out sideways, as in the exit and back directions.
        return (openedFromMenu) ? Flow.Direction.UPWARD_IN_ANIMATE : Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return (openedFromMenu) ? Flow.Direction.DOWNWARD_OUT_ANIMATE : Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return (openedFromMenu) ? Flow.Direction.DOWNWARD_OUT_ANIMATE : Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }
}

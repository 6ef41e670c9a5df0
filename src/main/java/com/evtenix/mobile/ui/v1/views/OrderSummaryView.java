/*
 * Shows the order review step before a scheduled service is paid. It displays the appointment date
 * and slot, the location, the primary service price, a sectioned list of add-ons, promo code and
 * tax, the order total and the default payment card. On attach it binds views, registers for
 * coupon and card notifications, and fills every widget from the schedule and payment handlers
 * through viewsPopulated; on detach it unregisters them. Tapping the schedule button checks the
 * default card against the scheduled date, starts the order request, and waits for a create-order
 * notification to show an error or move to the review screen.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.StripeHandler;
import com.evtenix.mobile.model.local.PaymentCard;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.model.local.StripeProductTax;
import com.evtenix.mobile.model.local.StripePromoCode;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.evtenix.mobile.ui.v1.screens.OrderSummaryScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.PromoCodeScreen;
import com.evtenix.mobile.ui.v1.screens.ScheduleServiceReviewScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Layout-backed screen view whose fields are filled by ButterKnife on attach and cleared on
 * detach, so they are only usable between those two callbacks.
 */
@SuppressLint("NewApi")
public class OrderSummaryView extends AutoRelativeLayout implements FlowView,ObservationCenter.ObserverListener
{
    @Bind(R.id.scheduleSlickButton)
    Button scheduleSlickButton;
    @Bind(R.id.dottedBackgroundView) View dottedBackgroundView;
    @Bind(R.id.dottedBackgroundView1) View dottedBackgroundView1;
    @Bind(R.id.locationLabel) TextView locationLabel;
    @Bind(R.id.scheduleLabel) TextView scheduleLabel;
    @Bind(R.id.serviceName) TextView serviceName;
    @Bind(R.id.serviceCost) TextView serviceCost;
    @Bind(R.id.totalAmountLabel) TextView totalAmountLabel;
    @Bind(R.id.paymentRequiredView) View paymentRequiredView;
    @Bind(R.id.selectPaymentView) View selectPaymentView;
    @Bind(R.id.cardInfoLabel) TextView cardInfoLabel;
    @Bind(R.id.mapImage) ImageView mapImage;
    @Bind(R.id.listView) ListView listView;

    ViewReSizer resizer = new ViewReSizer();
    /**
     * Reused across saves: onSaveInstanceState writes into this same Bundle each time under the
     * class-name key.
     */
    Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once per view; the static show and hide calls around order creation are what drive
     * the indicator during that request.
     */
    private SlickActivityIndicator indicator = SlickActivityIndicator.createActivityIndicator(null);

    public OrderSummaryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Lets this view take part in instance-state saving, which the save and restore overrides
        // below depend on.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Binding comes before the edit-mode return so layout preview still gets its fields, while
        // the backend work below runs only on a device.
        ButterKnife.bind(this);
        if (isInEditMode())
        {
            return;
        }
        OrderSummaryScreen orderSummaryScreen = Path.get(getContext());
        // Each observer added here is removed by name in onDetachedFromWindow;
        // create_order_observer is added later, only while an order request is pending.
        ObservationCenter.getInstance().addObserver("validate_stripe_coupon",this);
        ObservationCenter.getInstance().addObserver("credit_cards_default_changed_observer",this);
        ObservationCenter.getInstance().addObserver("credit_cards_updated_observer",this);
        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unbinding here nulls every bound field, so notification handling after detach would meet
        // null views; removing the observers next stops that path.
        resizer.deActivateResizing();
        ButterKnife.unbind(this);
        ObservationCenter.getInstance().removeObserver("validate_stripe_coupon",this);
        ObservationCenter.getInstance().removeObserver("credit_cards_default_changed_observer",this);
        ObservationCenter.getInstance().removeObserver("credit_cards_updated_observer",this);
    }

    protected void finalize() {
        Log.d("Vehicle name view finalized");
    }

    /**
     * Wraps the parent's state in a Bundle keyed by this class's name; onRestoreInstanceState
     * reads it back with the same key.
     */
    protected Parcelable onSaveInstanceState()
    {
        super.onSaveInstanceState();
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    /**
     * Fills all labels, the map and the list from the current schedule and order state.
     * prepareOrder runs first so the order state read below is built. Any exception is logged, and
     * widgets after the failing step keep their previous text. The method is rerun when a coupon
     * is validated.
     */
    public void viewsPopulated()
    {
        try
        {
            BackendHandler.getInstance().getScheduleHandler().prepareOrder();
            if(!Util.isEmpty(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getAddressImage()))
            {
                // A resize height of 0 lets Picasso scale to 320 pixels wide while keeping the
                // aspect ratio; the static map drawable shows until the download completes.
                Picasso.get().load(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getAddressImage())
                        .noFade()
                        .resize(320,0)
                        .placeholder(R.drawable.staticmap).into(mapImage);
            }
            BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getDateScheduled();
            scheduleLabel.setText(getTimeText());
            locationLabel.setText(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getAddress());
            // A selected shop's location name replaces the schedule address when it is present and
            // non-empty.
            SlickEvent selectedShop = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getSelectedShop();
            if(selectedShop != null && !Util.isEmpty(selectedShop.getLocationName()))
            {
                locationLabel.setText(selectedShop.getLocationName());
            }
            StripeProduct primaryProduct = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPrimary();
            serviceName.setText(primaryProduct.getName());
            int servicePrice = primaryProduct.getPrice();

            // When the primary product links to a sub product, that product's price from the
            // product levels is shown instead. A failed lookup is logged and leaves the primary
            // price in place.
            String subProductId = primaryProduct.getSubProductId();
            if(subProductId != null)
            {
                StripeProduct linkedProduct = null;
                try
                {
                    linkedProduct = BackendHandler.getInstance().getStripeHandler().getProductState().getLevels().get(subProductId);
                }
                catch (Exception e)
                {
                    Log.w(e);
                }
                if(linkedProduct != null)
                {
                    servicePrice = linkedProduct.getPrice();
                }
            }
            serviceCost.setText(Util.formattedPrice(servicePrice));
            prepareListView();

            // The total is kept in cents, so 12345 divides to 123.45 and is shown as "$123.45".
            double totalAmount = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getTotal() / 100.00;
            totalAmountLabel.setText(String.format("$%.2f",totalAmount));
            // A software layer makes these two views draw without hardware acceleration.
            dottedBackgroundView.setLayerType(LAYER_TYPE_SOFTWARE, null);
            dottedBackgroundView1.setLayerType(LAYER_TYPE_SOFTWARE, null);
            updatePaymentMethodSelected();
        }
        catch (Exception e)
        {
            Log.w(e);
        }
    }
    
    /**
     * Removes every ":00" in the text, so "9:00 AM" becomes "9 AM" while "10:30 AM" is left
     * unchanged.
     */
    private String getFormattedSlotTime(String slotTime)
    {
        return slotTime.replace(":00","");
    }

    /**
     * Builds the selected slot as "start-end" in h:mm a form with whole hours shortened, such as
     * "9 AM-11 AM". It returns an empty string when either bound is zero or negative.
     */
    private String getAppointmentTime()
    {
        long start = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot().getStart();
        long end = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot().getEnd();
        if(start > 0 && end > 0)
        {
            String startText = Util.unixTimeToDateString(start,"h:mm a", TimeUnit.MILLISECONDS);
            String endText = Util.unixTimeToDateString(end,"h:mm a", TimeUnit.MILLISECONDS);
            return String.format(Locale.getDefault(),"%s-%s",getFormattedSlotTime(startText),getFormattedSlotTime(endText));
        }
        return "";
    }

    /**
     * Gives the scheduled date in full weekday, month, day and year form. The slot range is
     * appended after " @ " only when getAppointmentTime returned text.
     */
    private String getTimeText()
    {
        String dateText = Util.unixTimeToDateString(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getDateScheduled(),"EEEE, MMMM dd, yyyy", TimeUnit.MILLISECONDS);
        String timeText = getAppointmentTime();
        return Util.isEmpty(timeText) ?  String.format("%s",dateText) : String.format("%s @ %s",dateText,timeText);
    }

    ///Order Detail

    private void prepareListView() 
    {
        // A new adapter is built from fresh data on each populate, so the list reflects the
        // current add-ons, promo and tax.
        OrderSummaryDetailsAdapter adapter = new OrderSummaryDetailsAdapter(this, getDataSource());
        listView.setAdapter(adapter);
    }

    /**
     * Row section indices; getView checks only PROMO_CODE_SECTION_INDEX to decide on promo styling
     * and the tap handler.
     */
    private static final int ADDITIONAL_SERVICES_SECTION_INDEX = 0;
    private static final String ADDITIONAL_SERVICES = "ADDITIONAL SERVICES";

    private static final int PROMO_CODE_SECTION_INDEX = 1;
    private static final String PROMO_CODE = "PROMO CODE";

    private static final int TAXES_SECTION_INDEX = 2;
    private static final String TAXES = "TAXES";

    /**
     * Builds a flat list in a fixed order: an add-ons header and its rows, a promo header and one
     * row, then a taxes header and one row. Empty add-ons produce a single placeholder row, so
     * each section has at least one row.
     */
    private ArrayList<Item> getDataSource() 
    {
        ArrayList<Item> data = new ArrayList<>();

        data.add(new SectionItem(ADDITIONAL_SERVICES));
        ArrayList<StripeProduct> addons = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getAddons();
        if(!Util.isEmpty(addons))
        {
            String price = "FREE";
            for(StripeProduct stripeProduct : addons)
            {
                // Prices are in cents: 0 shows "FREE", and 1500 becomes 15.0 and shows "$15.00".
                price = (stripeProduct.getPrice() == 0 ? "FREE" :String.format("$%.2f", stripeProduct.getPrice() / 100.0f));
                data.add(new RowItem(stripeProduct.getName(),  price,ADDITIONAL_SERVICES_SECTION_INDEX));
            }
        }
        else
        {
            data.add(new RowItem("NO ADD-ONS SELECTED","",ADDITIONAL_SERVICES_SECTION_INDEX));
        }

        data.add(new SectionItem(PROMO_CODE));
        StripePromoCode stripePromoCode = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPromoCode();

        if(stripePromoCode != null)
        {
            // The "(Tap to change)" suffix is what getView looks for to color only that part; a
            // discount of 500 cents shows "$5.00".
            data.add(new RowItem(String.format("%s (Tap to change)",stripePromoCode.getName()),  String.format("$%.2f", stripePromoCode.getDiscount() / 100.00),PROMO_CODE_SECTION_INDEX));
        }
        else
        {
            data.add(new RowItem("Tap to Add", "$0.00",PROMO_CODE_SECTION_INDEX));
        }

        data.add(new SectionItem(TAXES));
        ArrayList<StripeProductTax> taxes = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getTaxes();
        // Only the first tax entry is listed; an empty or null list falls back to a zero "State
        // Sales Tax" row.
        if(!Util.isEmpty(taxes) && taxes.size() > 0)
        {
            StripeProductTax productTax = taxes.get(0);
            data.add(new RowItem(productTax.getName(),  String.format("$%.2f", productTax.getPrice() / 100.00),TAXES_SECTION_INDEX));
        }
        else
        {
            data.add(new RowItem("State Sales Tax", "$0.00", TAXES_SECTION_INDEX));
        }

        return data;
    }

    /**
     * Common shape for list entries, letting the adapter branch on isSection instead of on the
     * concrete class.
     */
    public interface Item 
    {
        boolean isSection();
        String getTitle();
        String getSubtitle();
        int getSectionIndex();
    }

    /**
     * Header entry that carries only a title and returns null as its subtitle.
     */
    public class SectionItem implements Item 
    {
        private final String title;

        public SectionItem(String title) 
        {
            this.title = title;
        }

        @Override
        public boolean isSection() 
        {
            return true;
        }

        @Override
        public String getTitle() 
        {
            return title;
        }

        @Override
        public String getSubtitle() 
        {
            return null;
        }

        /**
         * Every header reports index 0; getView branches on isSection before it reads an index, so
         * this value is not used for headers.
         */
        @Override
        public int getSectionIndex()
        {
            return ADDITIONAL_SERVICES_SECTION_INDEX;
        }
    }

    /**
     * Data row whose sectionIndex tells getView which section styling applies.
     */
    public class RowItem implements Item 
    {
        public final String title;
        public final String subtitle;


        public final int sectionIndex;

        public RowItem(String title, String subtitle,int sectionIndex) 
        {
            this.title = title;
            this.subtitle = subtitle;
            this.sectionIndex = sectionIndex;
        }

        @Override
        public boolean isSection() 
        {
            return false;
        }

        @Override
        public String getTitle() 
        {
            return title;
        }

        @Override
        public String getSubtitle() 
        {
            return subtitle;
        }

        @Override
        public int getSectionIndex() 
        {
            return sectionIndex;
        }
    }

    /**
     * Adapter over the Item list from getDataSource. It holds the owning view so promo rows can
     * open the promo code screen.
     */
    public class OrderSummaryDetailsAdapter extends BaseAdapter
    {
        private ArrayList<Item> items;
        private OrderSummaryView listener;

        public OrderSummaryDetailsAdapter()
        {

        }
        public OrderSummaryDetailsAdapter(OrderSummaryView listener, ArrayList<Item> data)
        {
            this.listener = listener;
            this.items = data;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int index)
        {
            return items.get(index);
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        /**
         * Each call inflates a new view from the layout matching the item's kind, so header and
         * row layouts never mix. Both layouts must contain the support-library title id used in
         * the lookups.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            final Item item = items.get(position);
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            if (item.isSection())
            {
                view = layoutInflater.inflate(R.layout.v1_order_summary_section_item,viewGroup, false);
                TextView textView = (TextView) view.findViewById(android.support.v4.R.id.title);
                textView.setText(item.getTitle());
            }
            else
            {
                view = layoutInflater.inflate(R.layout.v1_order_summary_row_item,viewGroup, false);
                TextView titleTextView = (TextView) view.findViewById(android.support.v4.R.id.title);
                TextView subTitleTextView = (TextView) view.findViewById(R.id.subtitle);
                titleTextView.setText(item.getTitle());
                subTitleTextView.setText(item.getSubtitle());
                // Promo rows are colored and made tappable. A title with "(" colors from that
                // character to the end, so "CODE (Tap to change)" highlights "(Tap to change)".
                // The "Tap to Add" row gets the whole title colored.
                if(item.getSectionIndex() == PROMO_CODE_SECTION_INDEX)
                {
                    String title = item.getTitle();
                    if(title.contains("("))
                    {
                        SpannableString spannableString = new SpannableString(title);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTitle)),title.indexOf("("),title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleTextView.setText(spannableString);
                    }
                    else
                    {
                        titleTextView.setTextColor(getResources().getColor(R.color.colorTitle));
                    }
                    // The click handler is attached only when an owning view was given, since the
                    // handler calls back into it.
                    if(listener  != null)
                    {
                        titleTextView.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                OrderSummaryDetailsAdapter.this.listener.showPromoCodeScreen();
                            }
                        });
                    }
                }
            }
            return view;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the parent state from the Bundle written by onSaveInstanceState. Any other
        // Parcelable is passed to the parent unchanged.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());

        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {

        // Saves only this view's own state, so child views do not save or restore theirs; the
        // screen is rebuilt from backend state on attach.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }


    /**
     * Flow reads these directions: enter slides in from the left, and both exit and back slide out
     * to the left.
     */
    @Override
    public Flow.Direction getFlowEnterDirection()
    {
        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection()
    {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection()
    {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @OnClick(R.id.backButton)
    public void back()
    {
        // Goes one step back in the Flow history with the same animation as getFlowBackDirection.
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @Override
    public void onViewAdded()
    {

    }

    @Override
    public void onViewRemoved()
    {

    }

    @Override
    public boolean removeOnBackPressed()
    {
        // Returning true lets the system back button remove this screen.
        return true;
    }

    /**
     * Handles three kinds of notification. A coupon validation repopulates the whole screen. A
     * create-order result ends the pending order. A card change or card update refreshes only the
     * payment section.
     */
    @Override
    public void handleNotification(String notification, Object... object)
    {
        if(notification.equals("validate_stripe_coupon"))
        {
            try
            {
                if (notification.equals("validate_stripe_coupon"))
                {
                    viewsPopulated();
                }

            } catch (Exception e)
            {
                Log.w(e);
            }

            return;
        }
        if(notification.equals("create_order_observer"))
        {
            try
            {
                // The observer is removed before anything else, so each order request is answered
                // once even if the code below throws.
                ObservationCenter.getInstance().removeObserver("create_order_observer", this);
                SlickActivityIndicator.hideActivityIndicator();
                // A non-null first argument is read as the error message, logged, and shown as a
                // generic error dialog. With no argument, Flow moves to the review screen for the
                // selected vehicle and current schedule.
                if (object != null && object[0] != null)
                {
                    String errorMessage = (String) object[0];
                    Log.e("Order error = %s",errorMessage);
                    SlickDialog.createSlickDialog(
                            "Error",
                            "Something went wrong while placing order. Please try again.",
                            "OK",
                            null,
                             null);
                }
                else
                {
                    Flow.get(getContext()).set(new ScheduleServiceReviewScreen(ScheduleServiceReviewScreen.ViewMode.review, BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle(), BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule()), Flow.Direction.ADD_LEFT_IN_ANIMATE);
                }
            }
            catch (Exception e)
            {
                Log.w(e);
            }
            return;
        }
        if(notification.equals("credit_cards_default_changed_observer") || notification.equals("credit_cards_updated_observer"))
        {
            updatePaymentMethodSelected();
        }
    }

    /**
     * Confirms the order only when a default card exists and does not expire before the scheduled
     * date; otherwise a dialog asks for a payment method. The indicator and create-order observer
     * are set up before the request starts, so the result notification can reach
     * handleNotification.
     */
    @OnClick(R.id.scheduleSlickButton)
    public void scheduleSlick()
    {
        StripeHandler stripeHandler = BackendHandler.getInstance().getStripeHandler();
        long timeMilliseconds = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getDateScheduled();
        Calendar scheduledDateCalender = Calendar.getInstance();
        // Converting milliseconds to milliseconds leaves the value unchanged, so the calendar gets
        // the scheduled time as stored.
        scheduledDateCalender.setTimeInMillis(TimeUnit.MILLISECONDS.convert(timeMilliseconds, TimeUnit.MILLISECONDS));
        Date scheduledDate = scheduledDateCalender.getTime();

        // The default card counts only when at least one payment option is available; with no
        // options it is treated as missing.
        PaymentCard defaultCard = (stripeHandler.getAvailablePaymentOptions().size() > 0 && stripeHandler.getDefaultCard() != null) ? stripeHandler.getDefaultCard() : null;
        if(defaultCard != null)
        {
            if(defaultCard.expiresBeforeDate(scheduledDate))
            {
                SlickDialog.createSlickDialog(
                        "Select Payment Method",
                        "Your payment method expires before the service schedule date. Please select a payment method that expires after the service schedule date.",
                        "OK",
                        null,
                        null);
            }
            else
            {
                SlickActivityIndicator.showActivityIndicator("Finalizing Order");
                ObservationCenter.getInstance().addObserver("create_order_observer", this);
                BackendHandler.getInstance().getScheduleHandler().handleConfirmScheduledServicePayment("create_order_observer");
            }
        }
        else
        {
            SlickDialog.createSlickDialog(
                    "Select Payment Method",
                    "Please select your payment method.",
                    "OK",
                    null,
                    null);
        }
    }

    public void showPromoCodeScreen()
    {
        // Uses the MainActivity instance for Flow rather than this view's context.
        Flow.get(MainActivity.getInstance()).set(new PromoCodeScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.addPaymentMethodButton)
    void addPaymentMethod()
    {
        // Opens the card screen in add mode with no existing card.
        Flow.get(MainActivity.getInstance()).set(new AddCardScreen(null, AddCardScreen.ViewType.ADD_CARD, false),
                Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.editPaymentMethodButton)
    void editPaymentMethod()
    {
        Flow.get(MainActivity.getInstance()).set(new PaymentOptionsScreen(false),
                Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    /**
     * Shows the card panel with "<type> ************<last4>" when a default card exists, and the
     * payment-required panel otherwise. Errors are logged and leave both panels as they were.
     */
    private void updatePaymentMethodSelected()
    {
        try
        {
            PaymentCard defaultCard = BackendHandler.getInstance().getStripeHandler().getDefaultCard();
            if(defaultCard != null)
            {
                selectPaymentView.setVisibility(VISIBLE);
                paymentRequiredView.setVisibility(INVISIBLE);
                cardInfoLabel.setText(String.format("%s ************%s",defaultCard.getType(),defaultCard.last4()));
            }
            else
            {
                selectPaymentView.setVisibility(INVISIBLE);
                paymentRequiredView.setVisibility(VISIBLE);
            }
        }
        catch (Exception e)
        {
            Log.w(e);
        }
    }

    @OnClick(R.id.closeButton)
    public void close()
    {
        // Replaces the entire history with one dashboard screen for the current vehicle's VIN, so
        // back navigation cannot return into the order flow.
        Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getVin(),false,true)), Flow.Direction.BACKWARD_ANIMATE,true);
    }
}

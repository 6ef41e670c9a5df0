/*
 * Compound row that inflates its own layout, binds its views with ButterKnife, and then shows one
 * of three sections of a vehicle schedule: the address, the date and time, or the ordered package
 * with its add-ons. showOrderDetailsForVehicleSchedule stores the schedule, the section and the
 * listener, and every text helper reads that stored schedule, so that call must come first. Order
 * data comes from the current user held by the BackendHandler singleton, looked up by the
 * schedule's getStripeTx value. A subtitle tap is routed to the listener according to the stored
 * section.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.EnglishNumberToWords;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.PopupShop;
import com.evtenix.mobile.model.local.SlickEvent;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

public class OrderDetailsCell extends AutoLinearLayout {

    @Bind(R.id.iconImage)
    ImageView iconImage;
    @Bind(R.id.titleLabel)
    AutofitTextView titleLabel;
    @Bind(R.id.subTitleLabel)
    TextView subTitleLabel;
    @Bind(R.id.containerView)
    View containerView;

    /**
     * Section codes passed to showOrderDetailsForVehicleSchedule. sectionType stays -1 until then,
     * and the click handler ignores that value.
     */
    static final int SECTION_TYPE_ADDRESS = 0;
    static final int SECTION_TYPE_DATE = 1;
    static final int SECTION_TYPE_PACKAGE = 2;

    private VehicleSchedule vehicleSchedule = null;
    private int sectionType = -1;

    private OrderDetailsListener listener = null;

    public interface OrderDetailsListener{
        void onViewLocationClicked();
        void onAddToCalendarClicked();
    }

    public OrderDetailsCell(Context context) {
        super(context);
        init();
    }

    public OrderDetailsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderDetailsCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OrderDetailsCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        // The layout is inflated even in edit mode so the layout preview shows it. Only the view
        // binding is skipped there.
        inflate(getContext(), R.layout.v1_order_details_cell, this);

        if (isInEditMode()) {
            return;
        }

        ButterKnife.bind(this);
    }

    @OnClick(R.id.subTitleLabel)
    public void setSubTitleLabelClicked(){
        if(this.listener != null){
            switch (sectionType){
                case SECTION_TYPE_DATE:
                    listener.onAddToCalendarClicked();
                    break;
                case SECTION_TYPE_ADDRESS:
                    listener.onViewLocationClicked();
                    break;
                case SECTION_TYPE_PACKAGE:
                    break;
                default:
                    break;
            }
        }
    }

    private int getMode(){
        // Raw status of the schedule, compared elsewhere against ordinal values of
        // VehicleSchedule.ScheduleStatus.
        return vehicleSchedule.getStatus();
    }

    private boolean hasCalendarEvent(){
        return BackendHandler.getInstance().getCalendarHandler().hasEvent(vehicleSchedule);
    }

    /**
     * Starts from the schedule's own address. When a popup shop exists, a selected shop with a
     * non-empty location name replaces it. When no popup shop exists, the order's popup shop title
     * is used instead. A popup shop without a usable selection keeps the schedule address.
     */
    private String getAddressText(){
        Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().
                getOrderByOrderId(vehicleSchedule.getStripeTx());

        String address = vehicleSchedule.getAddress();

        PopupShop popupShop = BackendHandler.getInstance().getScheduleHandler().getPopupShop();
        if(popupShop != null){
            SlickEvent selectedShop = popupShop.getSelectedShop();
            if(selectedShop != null && !Util.isEmpty(selectedShop.getLocationName())){
                address = selectedShop.getLocationName();
            }
        } else{
            address = Util.validateNullString(order.getPopupShopTitle());
        }

        return address;
    }

    private String getFormattedSlotTime(String date){
        // Removes every ":00", so "9:00 AM" becomes "9 AM" while "9:30 AM" stays as is.
        return date.replace(":00", "");
    }

    private String getAppointmentTime(){
        long from = vehicleSchedule.getStartTime();
        long to = vehicleSchedule.getEndTime();

        String timeRange = "";

        // Both ends must be positive timestamps. Otherwise the range stays empty and getTimeText
        // shows only the date. Example: 9:00 AM to 10:30 AM gives "9 AM-10:30 AM".
        if(from > 0 && to > 0) {
            String fromTime = Util.unixTimeToDateString(from, "h:mm a", TimeUnit.MILLISECONDS);
            String toTime = Util.unixTimeToDateString(to, "h:mm a", TimeUnit.MILLISECONDS);
            timeRange = String.format(Locale.getDefault(), "%s-%s", getFormattedSlotTime(fromTime), getFormattedSlotTime(toTime));
        }

        return timeRange;
    }

    private String getTimeText() {
        // Full weekday, month name, two-digit day and year. The time range, if any, follows after
        // " @ ".
        String date = Util.unixTimeToDateString(vehicleSchedule.getDateScheduled(), "EEEE, MMMM dd, yyyy", TimeUnit.MILLISECONDS);
        String timeRange = getAppointmentTime();

        if(Util.isEmpty(timeRange)) {
            return String.format("%s", date);
        } else {
            return String.format("%s @ %s", date, timeRange);
        }
    }

    private String getOrderedItemText(){
        Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrderByOrderId(vehicleSchedule.getStripeTx());

        String description = "";

        if(!Util.isEmpty(order.getServiceDesc())){
            description = order.getServiceDesc();
        }

        return description;
    }

    private int getOrderedAddOnsCount(){
        Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrderByOrderId(vehicleSchedule.getStripeTx());

        int addOnsCount = 0;

        // Add-ons are stored as one string separated by "__", so "Wax__Polish" counts 2. Java's
        // split drops trailing empty pieces, so a trailing "__" adds nothing.
        if(!Util.isEmpty(order.getAddonDesc())){
            String[] addOns = order.getAddonDesc().split("__");
            addOnsCount = addOns.length;
        }

        return addOnsCount;
    }

    private String getOrderedAddOnsText(){
        Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrderByOrderId(vehicleSchedule.getStripeTx());

        String description = "";

        if(!Util.isEmpty(order.getAddonDesc())){
            String[] addOns = order.getAddonDesc().split("__");

            StringBuilder builder = new StringBuilder();

            // Joins the pieces one per line with no trailing newline, so "A__B" becomes "A", a
            // newline, then "B".
            for(int i = 0; i < addOns.length; i++){
                builder.append(addOns[i]);

                if(i < (addOns.length - 1)){
                    builder.append("\n");
                }
            }

            description = builder.toString();
        }

        return description;
    }

    public void showOrderDetailsForVehicleSchedule(VehicleSchedule vehicleSchedule, int section, OrderDetailsListener listener){
        this.vehicleSchedule = vehicleSchedule;
        this.sectionType = section;
        this.listener = listener;

        // Reset to visible first because the date and package branches may hide it. Without this,
        // a later call would leave the subtitle hidden.
        subTitleLabel.setVisibility(VISIBLE);
        switch (section){
            case SECTION_TYPE_ADDRESS:
                iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.v1_address_icon));
                titleLabel.setText(getAddressText());
                subTitleLabel.setText("VIEW LOCATION");
                break;
            case SECTION_TYPE_DATE:
                iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.v1_calendar_icon));
                titleLabel.setText(getTimeText());
                // A completed schedule gets no calendar action, so its subtitle is hidden.
                if(getMode() == VehicleSchedule.ScheduleStatus.completed.ordinal()){
                    subTitleLabel.setVisibility(GONE);
                } else{
                    // The label depends on whether the calendar handler already holds an event for
                    // this schedule.
                    if(hasCalendarEvent()){
                        subTitleLabel.setText("VIEW IN CALENDAR");
                    } else{
                        subTitleLabel.setText("ADD TO CALENDAR");
                    }
                }
                break;
            case SECTION_TYPE_PACKAGE:
                iconImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.v1_slick_dark_logo));
                titleLabel.setText(getOrderedItemText());

                int addOnsCount = getOrderedAddOnsCount();
                if(addOnsCount > 0){
                    // A count of 1 ends in "ADD-ON", and 2 or more in "ADD-ONS". The number text
                    // comes from EnglishNumberToWords.convert.
                    String addOns = String.format(Locale.getDefault(), "WITH %s ADD-ON%s", EnglishNumberToWords.convert(addOnsCount), addOnsCount > 1 ? "S" : "");
                    String addOnsDetails = getOrderedAddOnsText();
                    String text = String.format(Locale.getDefault(), "%s\n%s", addOns, addOnsDetails);

                    SpannableString spannableString = new SpannableString(text);
                    // The span starts right after the heading, so the newline and the add-on list
                    // take the v1_dark_blue color while the heading keeps the label's own color.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v1_dark_blue)), addOns.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    subTitleLabel.setText(spannableString);
                } else{
                    // With no add-ons, the package title stands alone with no subtitle.
                    subTitleLabel.setVisibility(GONE);
                }
                break;
        }
    }
}

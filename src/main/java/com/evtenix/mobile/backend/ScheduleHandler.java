/*
 * Holds one session's scheduling state (order, vehicle schedule, slot service, chosen vehicle and
 * popup-shop list) and runs the network steps built on it. addRequiredAddons edits the addon list
 * that prepareOrder sums, so totals are only current when prepareOrder runs after it.
 * handleConfirmScheduledServicePayment submits the order on a worker thread and then books the
 * selected slot through scheduleVehicleForUser. Cancellation, web signup and cancel notices, quote
 * requests and the popup-shop refresh each send their HTTP work through Retrofit Rx calls on the
 * io scheduler. Failures are logged and, when a completion key is given, reported through
 * ObservationCenter as an error string.
 */
package com.evtenix.mobile.backend;

import android.annotation.SuppressLint;

import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.rest.UICallback;
import com.evtenix.core.util.Constant;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.OrderState;
import com.evtenix.mobile.model.local.PopupShop;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.model.local.StripeProductTax;
import com.evtenix.mobile.model.local.StripePromoCode;
import com.evtenix.mobile.model.local.VehicleScheduleService;
import com.evtenix.mobile.model.local.VehicleScheduleSlot;
import com.evtenix.mobile.ui.v1.screens.QuoteRequestScreen;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Several methods reach this state through BackendHandler.getInstance().getScheduleHandler()
 * instead of the fields below, so those paths touch these fields only when that singleton returns
 * this same instance.
 */
public class ScheduleHandler {

    /**
     * A string literal is interned, so any code that synchronizes on the same literal shares this
     * lock; here it guards only the replacement of the popup-shop list.
     */
    private static final String POPUP_SHOPS_MUTEX = "POPUP_SHOPS_MUTEX";
    /**
     * Created once and never reassigned in this class, so observers can keep the reference. Its
     * search coordinates feed the events query, and its selected shop decides whether
     * notifications send a LocationId or an address.
     */
    private PopupShop popupShop = new PopupShop();
    /**
     * Replaced with a fresh OrderState by the constructor and by clearCurrentScheduleState;
     * payment, booking and order saving all read it.
     */
    private OrderState orderCurrentState = null;
    /**
     * Receives the slot time, event id, package name and Stripe transaction id as the booking flow
     * moves forward.
     */
    private VehicleSchedule vehicleCurrentSchedule = null;
    /**
     * The constructor leaves this null; in this class only clearCurrentScheduleState creates one,
     * and saveSelectedSlot and the payment thread dereference it, so it must exist before they
     * run.
     */
    private VehicleScheduleService vehicleScheduleService = null;
    private Vehicle selectedVehicle = null;
    /**
     * Set while a popup-shop request is in flight. Each exit path of refreshPopupShopList resets
     * it, and any path that skipped the reset would block every later refresh.
     */
    private boolean refreshingPopupShops = false;

    /**
     * Every endpoint uses the relative path ".", so the request goes to the base URL itself;
     * Retrofit needs that base to end in "/", which is why callers append one.
     */
    public interface ScheduleApiInterface {
        /**
         * The JSON converter turns the response into SlickEvent objects; the token goes in the
         * Authorization header and the map becomes query parameters.
         */
        @GET(".")
        @Headers("Accept: application/json")
        Observable<ArrayList<SlickEvent>> getEvents(@Header("Authorization") String tokenString, @QueryMap Map<String, String> params);

        /**
         * Wrapped in Response<String> so callers can read both the HTTP code and the raw body,
         * which they parse themselves for a "status" field.
         */
        @POST(".")
        @Headers("Accept: application/json")
        Observable<Response<String>> postWebNotificationObservable(@Body RequestBody payload);

        /**
         * Same shape as the web notification call; requestQuote checks the HTTP code of this
         * response, not a body field.
         */
        @POST(".")
        @Headers("Accept: application/json")
        Observable<Response<String>> postRequestQuoteObservable(@Body RequestBody requestBody);
    }

    /**
     * Starts with empty order and schedule objects, but no VehicleScheduleService, so
     * getVehicleScheduleService returns null until clearCurrentScheduleState runs.
     */
    public ScheduleHandler()
    {
        orderCurrentState = new OrderState();
        vehicleCurrentSchedule = new VehicleSchedule();
    }

    /**
     * Resets the three booking objects to new instances; selectedVehicle and the popup-shop data
     * are kept.
     */
    public void clearCurrentScheduleState() {
        orderCurrentState = new OrderState();
        vehicleCurrentSchedule = new VehicleSchedule();
        vehicleScheduleService = new VehicleScheduleService();
    }

    /**
     * Returns the stored object itself, so a caller's setters change this handler's state
     * directly.
     */
    public OrderState getCurrentOrderState() {
        return orderCurrentState;
    }

    public VehicleSchedule getCurrentVehicleSchedule() {
        return vehicleCurrentSchedule;
    }

    public PopupShop getPopupShop() {
        return popupShop;
    }

    public VehicleScheduleService getVehicleScheduleService() { return vehicleScheduleService; }

    public Vehicle getSelectedVehicle() { return selectedVehicle; }

    /**
     * Stored as given with no null check; scheduleVehicleForUser and addRequiredAddons later
     * dereference it.
     */
    public void setSelectedVehicle(Vehicle vehicle) {
        selectedVehicle = vehicle;
    }

    /**
     * Loads events near the popup shop's search point, sorts them by start date and publishes them
     * to "popup_list_observer"; the result arrives on an io thread after this method has returned.
     */
    @SuppressLint("CheckResult")
    public void refreshPopupShopList() {
        // A second call while a request is pending returns here at once, so overlapping taps
        // produce one request.
        if(refreshingPopupShops) return;
        refreshingPopupShops = true;
        try {
            String eventsUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getEventsUrl();
            String eventsKey = BackendHandler.getInstance().getFirebaseHandler().getConfig().getEventsApiKey();
            // Both the URL and the key come from the Firebase config; without either, the flag is
            // cleared and no request is sent.
            if(Util.isEmpty(eventsUrl) || Util.isEmpty(eventsKey)) {
                Log.e("Events Url/API key is unavailable");
                refreshingPopupShops = false;
                return;
            }
            // Appends the "/" Retrofit needs, so a base ending in .../events becomes .../events/.
            if(eventsUrl.charAt(eventsUrl.length() - 1) != '/') {
                eventsUrl += "/";
            }
            // The header value is the literal "Token token=" followed by the configured key.
            String auth = String.format("Token token=%s", eventsKey);
            Map<String, String> params = new HashMap<>();
            // Coordinates and radius are turned into strings by concatenation with "", so they are
            // sent in Java's default number form, e.g. 2.5 stays "2.5".
            params.put("lon", "" + popupShop.getSearchLon());
            params.put("lat", "" + popupShop.getSearchLat());
            params.put("radius", "" + popupShop.getSearchRadius());
            // Both subscribeOn and observeOn use io, so the sort, the store and the observer
            // notification all run off the main thread.
            ServiceGenerator.createServiceRxJsonWithSsl(ScheduleApiInterface.class, eventsUrl)
                    .getEvents(auth, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe( list -> {
                        Log.d("Popup shops updated");
                        // Only the sort and the store happen under the lock; the observer
                        // notification below runs after it is released.
                        synchronized (POPUP_SHOPS_MUTEX) {
                            // Created inside the callback so the format is never shared between
                            // threads; the pattern has no zone, so dates are read in the device's
                            // default time zone.
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                            // Sort the shops by start date
                            Collections.sort(list, (first, second) -> {
                                // A start date that fails to parse (or is null) makes the
                                // comparator return 0, so that pair is treated as equal and the
                                // sort still finishes.
                                try {
                                    String dateStr1 = first.getStartDate();
                                    String dateStr2 = second.getStartDate();
                                    Date date1 = sdf.parse(dateStr1);
                                    Date date2 = sdf.parse(dateStr2);
                                    return date1.compareTo(date2);
                                } catch (Exception e) {
                                    Log.d(e);
                                }
                                return 0;
                            });
                            // Replaces the whole list; the sorted list from the response becomes
                            // the shop list with no merge with earlier results.
                            popupShop.setAvailableShops(list);
                        }
                        // Observers are told after the new list is stored, so a listener that
                        // reads getPopupShop sees the sorted list.
                        ObservationCenter.getInstance().notifyObservers("popup_list_observer");
                        refreshingPopupShops = false;
                    }, err -> {
                        // A network or parse error leaves the previous shop list in place and only
                        // clears the flag.
                        Log.w(err);
                        refreshingPopupShops = false;
                    });
        }
        catch (Exception e) {
            // Catches synchronous failures, such as a missing config or service creation error,
            // before any request is sent.
            Log.w(e);
            refreshingPopupShops = false;
        }
    }

    /**
     * Copies the slot's start time and event id into the current schedule and records the slot on
     * the schedule service, where the payment thread later reads it back for booking.
     */
    public void saveSelectedSlot(VehicleScheduleSlot slot) {

        VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
        schedule.setDateScheduled(slot.getStart());
        schedule.setEventId(slot.getEventId());
        // Throws if the schedule service is still null, i.e. when clearCurrentScheduleState has
        // not run on this handler.
        BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().setSelectedSlot(slot);

    }

    /**
     * Computes the addon total, subtotal and total on the current order. Example: primary 50 (or
     * 60 if its sub-product is in the levels map), addons 10 and 5, taxes 6, 20% promo: subtotal
     * 75, discount 15, total 75 + 6 - 15 = 66.
     */
    public void prepareOrder() {

        try {
            OrderState orderState = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState();
            // The order's own primary price is the fallback; it is replaced only when a
            // sub-product id is set and found in the Stripe levels map.
            float serviceAmt = orderState.getPrimary().getPrice();
            String primaryId = orderState.getPrimary().getSubProductId();
            HashMap<String, StripeProduct> allProducts = BackendHandler.getInstance().getStripeHandler().getProductState().getLevels();
            if(!Util.isEmpty(primaryId) && !Util.isEmpty(allProducts)) {
                StripeProduct primary = allProducts.get(primaryId);
                if(primary != null) {
                    serviceAmt = primary.getPrice();
                }
            }
            // Empty or null addon and tax lists leave their sums at 0.0, so the total is just the
            // primary price less any discount.
            double addonAmt = 0.0;
            if(!Util.isEmpty(orderState.getAddons())) {
                for(StripeProduct addon : orderState.getAddons()) {
                    addonAmt += addon.getPrice();
                }
            }
            double taxesAmt = 0.0;
            if(!Util.isEmpty(orderState.getTaxes())) {
                for(StripeProductTax tax : orderState.getTaxes()) {
                    taxesAmt += tax.getPrice();
                }
            }
            // Taxes are kept out of the subtotal, so a percentage promo never applies to them.
            double subtotal = serviceAmt + addonAmt;
            orderState.setAddtionalServicesTotal(addonAmt);
            orderState.setSubtotal(subtotal);
            double discount = 0.0;
            StripePromoCode promoCode = orderState.getPromoCode();
            // A positive amountOff takes precedence; percentOff is used only when amountOff is 0
            // or less, and with neither the discount stays 0 but is still written to the promo
            // code.
            if(promoCode != null) {
                if(promoCode.getAmountOff() > 0) {
                    discount = promoCode.getAmountOff();
                }
                else if(promoCode.getPercentOff() > 0) {
                    // The percentage is taken of the subtotal, e.g. 75 at 20% gives 15.
                    discount = (subtotal * promoCode.getPercentOff()) / 100.0;
                }
                orderState.getPromoCode().setDiscount(discount);
            }
            // Total is subtotal plus taxes minus discount, e.g. 75 + 6 - 15 = 66.
            orderState.setTotal((subtotal + taxesAmt) - discount);
        }
        catch (Exception e) {
            Log.w(e);
        }

    }

    /**
     * Rebuilds the order's included items and oil addons from the primary product, the Stripe
     * catalog and the selected vehicle's oil volume. Up to 5 quarts of the matching oil type go
     * into the included list; volume above that becomes a separate priced addon.
     */
    public void addRequiredAddons() {

        try {
            StripeHandler stripe = BackendHandler.getInstance().getStripeHandler();
            OrderState orderState = getCurrentOrderState();
            StripeProduct primary = orderState.getPrimary();
            String pkgName = orderState.getPackageName();
            String schedulePackage = primary.getScheduleType();
            Vehicle vehicle = getSelectedVehicle();

            // When the primary points at a sub-product found in the levels map, that product
            // replaces it for the oil-type test and the included-addon list below.
            String subId = primary.getSubProductId();
            if(subId != null) {
                StripeProduct subProduct = null;
                try {
                    subProduct = stripe.getProductState().getLevels().get(subId);
                }
                catch (Exception e) {
                    Log.w(e);
                }
                // After this the (possibly substituted) primary's oil type decides preferBlend:
                // "blend", compared case-insensitively, means blend, anything else means full
                // synthetic.
                if(subProduct != null) {
                    primary = subProduct;
                }
            }

            // Determine oil type
            boolean preferBlend = primary.getOilType().equalsIgnoreCase("blend");

            // Gather the available service options
            StripeProduct addonBlend = null;
            StripeProduct addonFullSynth = null;
            StripeProduct addonChange = null;
            // Sorts the order's current addons into blend oil, full-synthetic oil and oil-change
            // entries; the first of each kind is kept.
            ArrayList<StripeProduct> availAddons = orderState.getAddons();
            if(!Util.isEmpty(availAddons)) {
                ArrayList<StripeProduct> blends = new ArrayList<>();
                ArrayList<StripeProduct> fulls = new ArrayList<>();
                ArrayList<StripeProduct> changes = new ArrayList<>();
                for (StripeProduct addonProduct : availAddons) {
                    // The exact id "Additional_Oil_Blend" is tested first, so it never also counts
                    // as "Additional_Oil"; both tests ignore case.
                    if (addonProduct.getProductId().equalsIgnoreCase("Additional_Oil_Blend")) {
                        blends.add(addonProduct);
                    }
                    else if (addonProduct.getProductId().equalsIgnoreCase("Additional_Oil")) {
                        fulls.add(addonProduct);
                    }
                    // Checked separately from the oil tests with a case-sensitive substring match,
                    // so any id containing "change_addon" counts as a change addon.
                    if (addonProduct.getProductId().contains("change_addon")) {
                        changes.add(addonProduct);
                    }
                }
                addonBlend = blends.size() > 0 ? blends.get(0) : null;
                addonFullSynth = fulls.size() > 0 ? fulls.get(0) : null;
                addonChange = changes.size() > 0 ? changes.get(0) : null;
                // Both oil addons are removed from the order's list, so an earlier oil line is
                // dropped before a new one is built below; the change addon stays.
                if(addonBlend != null) {
                    availAddons.remove(addonBlend);
                }
                if(addonFullSynth != null) {
                    availAddons.remove(addonFullSynth);
                }
                orderState.setAddons(availAddons);
            }

            // Add the required addons
            ArrayList<StripeProduct> included = new ArrayList<>();
            // The empty list is stored before the early return below, so a detailing order without
            // a change addon ends with no included items.
            orderState.setIncluded(included);
            // A detailing package, by package name or by schedule type, needs an oil-change addon
            // to receive any included items or oil lines.
            if (pkgName.equalsIgnoreCase("detailing") || (schedulePackage != null && !Util.isEmpty(schedulePackage) && schedulePackage.equalsIgnoreCase("detailing"))) {
                if (addonChange == null) {
                    return;
                }
            }

            // An oil-change addon's oil type overrides the one taken from the primary product.
            if (addonChange != null) {
                preferBlend = addonChange.getOilType().equalsIgnoreCase("blend");
            }

            // Every catalog included product whose id does not contain "oil_quart" is copied with
            // quantity 1; the two quart products are only remembered for the oil step below.
            ArrayList<StripeProduct> availIncluded = stripe.getProductState().getIncluded();
            StripeProduct includedFull = null;
            StripeProduct includedBlend = null;
            if (!Util.isEmpty(availIncluded)) {
                for (StripeProduct addonProduct : availIncluded) {
                    if (!addonProduct.getProductId().contains("oil_quart")) {
                        if (!included.contains(addonProduct)) {
                            StripeProduct addonItem = addonProduct.copy();
                            addonItem.setQuantity(1);
                            included.add(addonItem);
                        }
                    }
                    // Only the first product with the exact id "oil_quart" (full synthetic) and
                    // the first with "oil_quart_blend" are kept.
                    if (includedFull == null) {
                        if (addonProduct.getProductId().equalsIgnoreCase("oil_quart")) {
                            includedFull = addonProduct;
                        }
                    }
                    if (includedBlend == null) {
                        if (addonProduct.getProductId().equalsIgnoreCase("oil_quart_blend")) {
                            includedBlend = addonProduct;
                        }
                    }
                }
            }

            // Catalog addons named in the primary's includedAddons array are copied into the
            // included list with quantity 1; a null array adds none.
            String includedAddons[] = primary.getIncludedAddons();
            ArrayList<StripeProduct> addons = stripe.getProductState().getAddons();
            StripeProduct addonMatchingOil = null;
            if (!Util.isEmpty(addons)) {
                List<String> includedAddonsList = null;
                if (includedAddons != null) {
                    includedAddonsList = Arrays.asList(includedAddons);
                }
                for (StripeProduct addonProduct : addons) {
                    if (includedAddonsList != null && includedAddonsList.contains(addonProduct.getProductId())) {
                        if (!included.contains(addonProduct)) {
                            if (!included.contains(addonProduct))
                            {
                                StripeProduct addonItem = addonProduct.copy();
                                addonItem.setQuantity(1);
                                included.add(addonItem);
                            }
                        }
                    }
                    // While scanning, the first catalog addon of the preferred oil type is
                    // remembered for pricing oil beyond the included volume.
                    if (addonMatchingOil == null) {
                        if (preferBlend && addonProduct.getProductId().equalsIgnoreCase("Additional_Oil_Blend")) {
                            addonMatchingOil = addonProduct;
                        }
                        else if (!preferBlend && addonProduct.getProductId().equalsIgnoreCase("Additional_Oil")) {
                            addonMatchingOil = addonProduct;
                        }
                    }
                }
            }

            // Add included oil quarts
            StripeProduct includeOilItem = null;
            // Picks a copy of the quart product that matches the preferred oil type; if that type
            // has no quart product, no included oil is added.
            if (preferBlend && includedBlend != null) {
                includeOilItem = includedBlend.copy();
            }
            else if (!preferBlend && includedFull != null) {
                includeOilItem = includedFull.copy();
            }
            if (includeOilItem != null) {
                // Included oil is capped at 5 quarts, whatever the vehicle holds.
                double maxOilQuarts = 5.0;
                double actualVolume = vehicle.getOilVolumeQuarts();
                if (actualVolume > maxOilQuarts) {
                    actualVolume = maxOilQuarts;
                }
                // Quantity counts hundredths of a quart: 4.5 quarts gives 450, and a 6.25-quart
                // vehicle is capped to 5.0 and gives 500.
                int qty = (int)Util.roundToPlaces(actualVolume * 100.0, 2);
                includeOilItem.setQuantity(qty);
                // The line price becomes quantity times the catalog price, e.g. 450 times the
                // quart product's price.
                includeOilItem.setPrice(includeOilItem.getQuantity() * includeOilItem.getPrice());
                // A vehicle with zero oil volume yields quantity 0, so no oil line is added.
                if (!included.contains(includeOilItem) && includeOilItem.getQuantity() > 0) {
                    included.add(includeOilItem);
                }
            }
            // Stored again so the included list now holds the oil line as well.
            orderState.setIncluded(included);

            if (addonMatchingOil != null) {
                // Oil beyond the included quarts is added as an addon
                double maxOilQuarts = 5.0;
                // Only volume above the 5-quart cap becomes an extra addon; at or below it nothing
                // is added.
                double actualVolume = vehicle.getOilVolumeQuarts();
                if (actualVolume > maxOilQuarts) {
                    // Example: 6.25 quarts leaves 1.25 over the cap, giving quantity 125.
                    int qty = (int)Util.roundToPlaces(((actualVolume - maxOilQuarts) * 100.0), 2);
                    // A tiny excess that rounds below one hundredth returns early; the included
                    // list has already been stored, so only the extra oil line is skipped.
                    if (qty < 1) {
                        return;
                    }
                    // A new product is built from the id, name and price rather than copied, and
                    // its price is then set to price times quantity.
                    StripeProduct oilItem = new StripeProduct(addonMatchingOil.getProductId(), addonMatchingOil.getName(), addonMatchingOil.getPrice());
                    oilItem.setQuantity(qty);
                    oilItem.setPrice(addonMatchingOil.getPrice() * qty);
                    // The label turns hundredths back into quarts, e.g. 125 becomes 1.25.
                    double label = Util.roundToPlaces(qty / 100.0, 2);
                    String unit = "qt";
                    // Plural only above one quart: 1.25 gives "qts", while 1.00 and 0.50 stay
                    // "qt".
                    if (label > 1) {
                        unit += "s";
                    }
                    String desc = oilItem.getDescription() != null ? oilItem.getDescription() : "";
                    // Name and description get the amount appended, e.g. "Additional Oil (1.25
                    // qts)"; %.2f uses the default locale's decimal mark.
                    desc = String.format("%s (%.2f %s)", desc, label, unit);
                    oilItem.setDescription(desc);
                    String name = addonMatchingOil.getName();
                    name = String.format("%s (%.2f %s)", name, label, unit);
                    oilItem.setName(name);
                    // The line is added only when the addon list does not already contain an equal
                    // item, and the list is written back to the order.
                    if (!availAddons.contains(oilItem)) {
                        availAddons.add(oilItem);
                        orderState.setAddons(availAddons);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(e);
        }

    }

    /**
     * Sets the schedule's package name, then on a new thread submits the order to Stripe and, on
     * success, books the selected slot. Errors reach completionObserverKey as a message string
     * when the key is not empty.
     */
    public void handleConfirmScheduledServicePayment(String completionObserverKey) {

        try {
            // The primary's schedule type is the package name by default.
            if(orderCurrentState.getPrimary() != null) {
                vehicleCurrentSchedule.setPackageName(orderCurrentState.getPrimary().getScheduleType());
            }
            boolean hasChangeAddon = false;
            if(!Util.isEmpty(orderCurrentState.getAddons())) {
                for (StripeProduct addonProduct : orderCurrentState.getAddons()) {
                    if (addonProduct.getProductId().contains("change_addon")) {
                        hasChangeAddon = true;
                        break;
                    }
                }
            }
            // Any addon whose id contains "change_addon" overrides that with "oil_change".
            if(hasChangeAddon) {
                vehicleCurrentSchedule.setPackageName("oil_change");
            }
            // submitOrder runs on this new thread, so it may block without holding up the caller.
            new Thread(() -> {
                OrderState resOrderState = BackendHandler.getInstance().getStripeHandler().submitOrder(orderCurrentState, vehicleCurrentSchedule, BackendHandler.getInstance().getFirebaseHandler().getCurrentUser());
                if(resOrderState != null) {
                    // The Stripe order id is stored on the schedule before booking, so the cancel
                    // path can later look up and cancel the order.
                    vehicleCurrentSchedule.setStripeTx(resOrderState.getOrderId());
                    // Book the selected slot with Bookeo
                    scheduleVehicleForUser(vehicleScheduleService.getSelectedSlot(), resOrderState, completionObserverKey);
                }
                else {
                    Log.e("Stripe submitOrder error");
                    // A null result from submitOrder means no booking is attempted; observers get
                    // "Stripe submitOrder error".
                    if(!Util.isEmpty(completionObserverKey)) {
                        ObservationCenter.getInstance().notifyObservers(completionObserverKey, "Stripe submitOrder error");
                    }
                }
            }).start();
        }
        catch (Exception e) {
            // Covers failures before the thread starts, such as a null order state.
            if(!Util.isEmpty(completionObserverKey)) {
                ObservationCenter.getInstance().notifyObservers(completionObserverKey, "handleConfirmScheduledServicePayment error");
            }
            Log.w(e);
        }

    }

    /**
     * Builds the three booking form fields (service, location, vehicle) from the current state and
     * hands them to the Bookeo handler along with the hold id, order state and package name.
     */
    private void scheduleVehicleForUser(VehicleScheduleSlot slot, OrderState orderState, String completionObserverKey) {

        try {
            JSONArray arrayFields = new JSONArray();
            JSONObject serviceField = new JSONObject();
            serviceField.put("name", "Service Description");
            // getVehicleService may return null when the order has no primary product.
            serviceField.put("value", getVehicleService());
            JSONObject locationField = new JSONObject();
            locationField.put("name", "Location");
            locationField.put("value", vehicleCurrentSchedule.cutSheetAsString());
            JSONObject vehicleField = new JSONObject();
            vehicleField.put("name", "Vehicle Information");
            // Throws when no vehicle has been selected; the catch below then reports
            // "scheduleVehicleForUser error".
            vehicleField.put("value", selectedVehicle.cutSheetAsString());
            arrayFields.put(serviceField);
            arrayFields.put(locationField);
            arrayFields.put(vehicleField);
            // The package name comes from this handler's current order state, not from the
            // orderState argument returned by Stripe.
            BackendHandler.getInstance().getBookeoHandler().bookSlot(slot, vehicleCurrentSchedule.getHoldId(), arrayFields, orderState, orderCurrentState.getPackageName(), completionObserverKey);
        }
        catch (Exception e) {
            if(!Util.isEmpty(completionObserverKey)) {
                ObservationCenter.getInstance().notifyObservers(completionObserverKey, "scheduleVehicleForUser error");
            }
            Log.w(e);
        }

    }

    /**
     * Saves an Order record to Firebase for the current user, built from the given order state and
     * the handler's current schedule.
     */
    public void saveSelectedOrder(OrderState orderState, String completionObserverKey) {

        try {
            StringBuilder addOns = new StringBuilder();
            ArrayList<StripeProduct> addOnArr = orderState.getAddons();
            if(!Util.isEmpty(addOnArr)) {
                for(int i = 0; i < addOnArr.size(); ++i) {
                    StripeProduct addOn = addOnArr.get(i);
                    // Addon names are joined with "__": names A, B and C give "A__B__C"; an empty
                    // list gives "".
                    addOns.append(String.format("%s", addOn.getName()));
                    if(i  < addOnArr.size() - 1)
                        addOns.append("__");
                }
            }

            User fbUser = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
            String serviceName = orderState.getPrimary() != null ? orderState.getPrimary().getName() : "";
            String eventName = popupShop.getSelectedShop() != null ? popupShop.getSelectedShop().getTitle() : "";
            // The order id and service name come from the orderState argument, but the total comes
            // from this handler's current order state; the status is created's ordinal and the
            // time is now in milliseconds.
            Order newOrder = new Order(
                    orderState.getOrderId(),
                    fbUser.getUid(),
                    fbUser.getEmailAddress(),
                    vehicleCurrentSchedule.getVin(),
                    vehicleCurrentSchedule.getTechName(),
                    orderCurrentState.getTotal(),
                    serviceName,
                    addOns.toString(),
                    vehicleCurrentSchedule.getDateScheduled(),
                    fbUser.getPaymentId(),
                    vehicleCurrentSchedule.getScheduleId(),
                    Order.OrderStatus.created.ordinal(),
                    System.currentTimeMillis(),
                    eventName);

            BackendHandler.getInstance().getFirebaseHandler().saveOrder(newOrder, completionObserverKey);
        }
        catch (Exception e) {
            if(!Util.isEmpty(completionObserverKey)) {
                ObservationCenter.getInstance().notifyObservers(completionObserverKey, "saveSelectedOrder error");
            }
            Log.w(e);
        }

    }

    /**
     * Builds the plain-text service description for booking: a "# Service #" header, the primary
     * name followed directly by its oil-type label, and an "# Add Ons #" section with one name per
     * line.
     */
    private String getVehicleService() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("# Service #\n");
            StripeProduct primaryProduct = orderCurrentState.getPrimary();
            if(primaryProduct != null) {
                sb.append(primaryProduct.getName());
                // Exact, case-sensitive matches: "full" adds "Full Synthetic", "blend" adds
                // "Synthetic-Blend", and any other oil type adds no label.
                if(primaryProduct.getOilType().equals("full")) {
                    sb.append("Full Synthetic\n");
                }
                if(primaryProduct.getOilType().equals("blend")) {
                    sb.append("Synthetic-Blend\n");
                }
                // The add-on section appears only when the order has at least one addon.
                if(!Util.isEmpty(orderCurrentState.getAddons())) {
                    sb.append("# Add Ons #\n");
                    for (StripeProduct addOn : orderCurrentState.getAddons()) {
                        sb.append(addOn.getName());
                        sb.append("\n");
                    }
                }
                return sb.toString();
            }
        }
        catch (Exception e) {
            Log.w(e);
        }
        // Null is returned when there is no primary product or building the text fails.
        return null;
    }

    /**
     * Cancels a booked service: the Stripe order if it is still "created", then the Bookeo
     * booking, then the Firebase, vehicle, web and calendar records. Completion is reported
     * through completionObserverKey.
     */
    @SuppressLint("CheckResult")
    public void handleCancelService(Vehicle vehicle, VehicleSchedule schedule, String completionObserverKey, boolean destroyScheduleInfoOnCancel) {

        // With no schedule there is nothing to cancel; observers get a null message and the method
        // ends.
        if(schedule == null) {
            if(!Util.isEmpty(completionObserverKey)) {
                ObservationCenter.getInstance().notifyObservers(completionObserverKey, (String)null);
            }
            return;
        }

        try {
            // The Stripe status lookup and cancel run on this new thread before the Rx chain
            // starts.
            new Thread(() -> {
                try {
                    // Only an order whose status is "created", ignoring case, is cancelled in
                    // Stripe; other statuses go straight to the booking cancel.
                    final String currentStatus = BackendHandler.getInstance().getStripeHandler().getOrderStatus(schedule.getStripeTx());
                    if (!Util.isEmpty(currentStatus) && currentStatus.equalsIgnoreCase("created")) {
                        BackendHandler.getInstance().getStripeHandler().cancelOrder(schedule.getStripeTx());
                    }
                    // The booking is cancelled with the schedule's booking id and package name;
                    // the steps below run only when that call emits a result.
                    BackendHandler.getInstance().getBookeoHandler().cancelBooking(schedule.getBookingId(), schedule.getPackageName())
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(serviceCanceled -> {
                                // The Firebase schedule is cleared and marked canceled, the
                                // vehicle's status set, the web cancel sent and the calendar event
                                // removed, in that order, before the final save.
                                BackendHandler.getInstance().getFirebaseHandler().clearVehicleSchedule(schedule);
                                BackendHandler.getInstance().getFirebaseHandler().markScheduleAsCanceled(schedule);
                                vehicle.setScheduleStatus(VehicleSchedule.ScheduleStatus.canceled);
                                BackendHandler.getInstance().getScheduleHandler().notifyWebCancels(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser(), schedule, vehicle);
                                BackendHandler.getInstance().getCalendarHandler().removeSlickEvent(schedule);
                                // The flag picks the final save; both variants receive
                                // completionObserverKey, so the success report comes from those
                                // calls.
                                if(destroyScheduleInfoOnCancel)
                                    BackendHandler.getInstance().getFirebaseHandler().updateVehicleAndCurrentUser(vehicle, completionObserverKey);
                                else {
                                    BackendHandler.getInstance().getFirebaseHandler().saveOrUpdateVehicleForCurrentUser(vehicle, completionObserverKey);
                                }
                            }, err -> {
                                // A booking-cancel failure skips every record update, so Firebase
                                // and the vehicle keep their booked state.
                                if(!Util.isEmpty(completionObserverKey)) {
                                    ObservationCenter.getInstance().notifyObservers(completionObserverKey, "handleCancelService error");
                                }
                                Log.w(err);
                        });
                }
                catch (Exception e) {
                    if(!Util.isEmpty(completionObserverKey)) {
                        ObservationCenter.getInstance().notifyObservers(completionObserverKey, "handleCancelService error");
                    }
                    Log.w(e);
                }
                }).start();
            }
        catch (Exception e) {
            if(!Util.isEmpty(completionObserverKey)) {
                ObservationCenter.getInstance().notifyObservers(completionObserverKey, "handleCancelService error");
            }
            Log.w(e);
        }

    }

    /**
     * Resets a reviewed schedule to status none, clears it in Firebase and then writes the updated
     * schedule back.
     */
    public boolean handleOkReviewedSchedule(VehicleSchedule schedule) {

        try {
            schedule.setStatus(VehicleSchedule.ScheduleStatus.none.ordinal());
            BackendHandler.getInstance().getFirebaseHandler().clearVehicleSchedule(schedule);

            // Now write record to updated user status
            BackendHandler.getInstance().getFirebaseHandler().updateVehicleSchedule(schedule);
            // Both this path and the catch path return false.
            return false;
        }
        catch (Exception e) {
            Log.w(e);
        }
        return false;

    }

    private JSONArray getWebProductsMatchingProductLine(OrderState orderState, int productLineId) {
        JSONArray webProducts = new JSONArray();
        try {
            HashMap<String, StripeProduct> allProducts = BackendHandler.getInstance().getStripeHandler().getProductState().getLevels();
            StripeProduct primary = orderState.getPrimary();
            String subId = primary.getSubProductId();
            // If the sub-product id is not in the levels map, primary becomes null and the catch
            // returns the array built so far, here empty.
            if(subId != null) {
                primary = allProducts.get(subId);
            }
            if(primary.get_webProductLineId() == productLineId) {
                webProducts.put(primary.get_webProductId());
            }
            ArrayList<StripeProduct> addons = orderState.getAddons();
            // A null or empty addon list contributes no ids.
            if(addons != null && addons.size() > 0) {
                for (StripeProduct addon : addons) {
                    if (addon.get_webProductLineId() == productLineId) {
                        webProducts.put(addon.get_webProductId());
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(e);
        }
        return webProducts;
    }

    /**
     * Posts a signup JSON to the configured web schedule URL, describing the user, vehicle,
     * location or popup shop, selected services and appointment window. A failed post, parse error
     * or non-201 body status stores the JSON in Firebase through
     * dumpScheduleNotificationFailureToFirebase.
     */
    @SuppressLint("CheckResult")
    public void notifyWebSignups(User fbUser, VehicleSchedule schedule) {
        try {
            String webScheduleUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getWebScheduleURL();
            if(!Util.isEmpty(webScheduleUrl)) {
                if(webScheduleUrl.charAt(webScheduleUrl.length() - 1) != '/') {
                    webScheduleUrl += "/";
                }
                final SlickEvent slickEvent = getPopupShop().getSelectedShop();
                final OrderState orderState = getCurrentOrderState();
                Vehicle vehicle = null;
                // The vehicle is looked up in the user's vehicle map by the schedule's VIN.
                if(fbUser != null && fbUser.getVehicles() != null && schedule != null && schedule.getVin() != null) {
                    vehicle = fbUser.getVehicles().get(schedule.getVin());
                }
                // No vehicle found means nothing is posted and nothing is saved to Firebase.
                if(vehicle == null) {
                    Log.e("notifyWebSignups error: Unable to find vehicle information");
                    return;
                }
                // A time of 0 or less becomes an empty string below rather than a formatted date.
                long scheduledDateTime = schedule != null ? schedule.getDateScheduled() : 0L;
                JSONObject json = new JSONObject();
                json.put("Version", "2.0");
                json.put("ClientType", "Android");
                json.put("ClientVersion", "1.0");
                // The scheduled time is read as milliseconds and formatted with
                // Constant.WebScheduleDateFormat.
                String dateStr = scheduledDateTime > 0 ? Util.unixTimeToDateString(scheduledDateTime, Constant.WebScheduleDateFormat, TimeUnit.MILLISECONDS) : "";
                json.put("SelectWindowForSlickService", dateStr);
                JSONObject nameObj = new JSONObject();
                String first = (fbUser != null && fbUser.getFirstName() != null) ? fbUser.getFirstName() : "";
                String last = (fbUser != null && fbUser.getLastName() != null) ? fbUser.getLastName() : "";
                nameObj.put("First", first);
                nameObj.put("Last", last);
                JSONObject aboutUser = new JSONObject();
                String userEmail = (fbUser != null && fbUser.getEmailAddress() != null) ? fbUser.getEmailAddress() : "";
                String phoneNumber = (fbUser != null && fbUser.getPhoneNumber() != null) ? fbUser.getPhoneNumber() : "";
                aboutUser.put("Email", userEmail);
                aboutUser.put("CellPhoneNumber", phoneNumber);
                aboutUser.put("Name", nameObj);
                JSONObject aboutVehicle = new JSONObject();
                String vin = (vehicle != null && vehicle.getVin() != null) ? vehicle.getVin() : "";
                String year = (vehicle != null && vehicle.getYear() != null) ? vehicle.getYear() : "";
                String make = (vehicle != null && vehicle.getMake() != null) ? vehicle.getMake() : "";
                String model = (vehicle != null && vehicle.getModel() != null) ? vehicle.getModel() : "";
                String engineType = (vehicle != null && vehicle.getEngineDesc() != null) ? vehicle.getEngineDesc() : "";
                aboutVehicle.put("VehicleVIN", vin);
                aboutVehicle.put("YourVehiclesYearOfManufacture", year);
                aboutVehicle.put("YourVehiclesMake", make);
                aboutVehicle.put("YourVehiclesModel", model);
                aboutVehicle.put("YourVehiclesEngineType", engineType);
                JSONObject schedLocation = new JSONObject();
                String address = (schedule != null && schedule.getAddress() != null) ? schedule.getAddress() : "";
                String city = (schedule != null && schedule.getCity() != null) ? schedule.getCity() : "";
                String state = (schedule != null && schedule.getState() != null) ? schedule.getState() : "";
                String zip = (schedule != null && schedule.getZip() != null) ? schedule.getZip() : "";
                schedLocation.put("Address", address);
                schedLocation.put("City", city);
                schedLocation.put("State", state);
                schedLocation.put("Zip", zip);
                JSONObject serviceSelection = new JSONObject();
                // The three product groups call getWebProductsMatchingProductLine once each, so
                // one product can appear only under its own line.
                serviceSelection.put("SteamDetailing", getWebProductsMatchingProductLine(orderState, Constant.STEAM_DETAILING_LINE));
                serviceSelection.put("Maintenance", getWebProductsMatchingProductLine(orderState, Constant.MAINTENANCE_LINE));
                serviceSelection.put("Packages", getWebProductsMatchingProductLine(orderState, Constant.PACKAGES_LINE));
                long startTimeDateTime = schedule != null ? schedule.getStartTime() : 0L;
                long endTimeDateTime = schedule != null ? schedule.getEndTime() : 0L;
                JSONObject appointmentRequest = new JSONObject();
                // Start and end are formatted as "h:mm a", e.g. a 2:30 PM start gives "2:30 PM"; 0
                // gives "".
                String startTimeStr = startTimeDateTime > 0 ? Util.unixTimeToDateString(startTimeDateTime, "h:mm a", TimeUnit.MILLISECONDS) : "";
                appointmentRequest.put("AppointmentTime", startTimeStr);
                String endTimeStr = endTimeDateTime > 0 ? Util.unixTimeToDateString(endTimeDateTime, "h:mm a", TimeUnit.MILLISECONDS) : "";
                appointmentRequest.put("AppointmentTimeEnd", endTimeStr);
                // A selected shop with a nonzero location id sends LocationId; otherwise the
                // schedule's address is sent as YourLocation.
                if(slickEvent != null && slickEvent.getLocationId() != 0) {
                    json.put("LocationId", slickEvent.getLocationId());
                }
                else {
                    json.put("YourLocation", schedLocation);
                }
                json.put("TellUsAboutYou", aboutUser);
                json.put("TellUsAboutYourVehicle", aboutVehicle);
                json.put("ServiceSelection", serviceSelection);
                json.put("AppointmentRequest", appointmentRequest);
                // Any selected shop marks the event "slickday-scheduled", even one whose location
                // id is 0.
                String eventType = (slickEvent != null) ? "slickday-scheduled" : "individual";
                json.put("EventType", eventType);
                // The string converter returns the raw body, which is parsed below instead of
                // being mapped to a model.
                ServiceGenerator.createServiceRxStringWithSsl(ScheduleApiInterface.class, webScheduleUrl)
                        .postWebNotificationObservable(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(response -> {
                            Log.d("Web Schedule Complete");
                            try {
                                // An empty or null body is neither logged as a failure nor saved
                                // to Firebase.
                                String bodyStr = response.body();
                                if(!Util.isEmpty(bodyStr)) {
                                    JSONObject bodyObj = new JSONObject(bodyStr);
                                    int code = bodyObj.optInt("status");
                                    // Success is judged by the body's "status" field, which must
                                    // be 201; optInt gives 0 when it is missing, so a body without
                                    // it counts as a failure. The logged code is the HTTP code,
                                    // not that field.
                                    if(code != 201) {
                                        Log.e("notifyWebSignups error code = %d", response.code());
                                        dumpScheduleNotificationFailureToFirebase(json);
                                    }
                                    else {
                                        Log.e("notifyWebSignups success");
                                    }
                                }
                            }
                            catch (Exception e) {
                                // A body that is not valid JSON is also saved to Firebase as a
                                // failure.
                                dumpScheduleNotificationFailureToFirebase(json);
                                Log.w(e);
                            }
                        }, err -> {
                            Log.e("notifyWebSignups error");
                            // Network and HTTP errors save the same JSON, so the signup can be
                            // resent from Firebase.
                            dumpScheduleNotificationFailureToFirebase(json);
                            Log.w(err);
                        });
            }
            else {
                Log.e("notifyWebSignups error: No webScheduleURL found");
            }
        }
        catch (Exception e) {
            Log.e("notifyWebSignups error: Unable to web signup");
            Log.w(e);
        }
    }

    /**
     * Posts the user's name, email, VIN, schedule id and slot date to the configured web cancel
     * URL; failures save the JSON in Firebase through dumpCancelNotificationFailureToFirebase.
     */
    @SuppressLint("CheckResult")
    public void notifyWebCancels(User fbUser, VehicleSchedule schedule, Vehicle vehicle) {
        try {
            String webCancelUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getWebCancelURL();
            if(!Util.isEmpty(webCancelUrl)) {
                if(webCancelUrl.charAt(webCancelUrl.length() - 1) != '/') {
                    webCancelUrl += "/";
                }
                String first = (fbUser != null && fbUser.getFirstName() != null) ? fbUser.getFirstName() : "";
                String last = (fbUser != null && fbUser.getLastName() != null) ? fbUser.getLastName() : "";
                String email = (fbUser != null && fbUser.getEmailAddress() != null) ? fbUser.getEmailAddress() : "";
                String scheduleId = (schedule != null && schedule.getScheduleId() != null) ? schedule.getScheduleId() : "";
                // Vehicle is dereferenced without a null check, so a null vehicle ends in the
                // outer catch and nothing is posted.
                String vin = (vehicle.getVin() != null) ? vehicle.getVin() : "";
                // A slot time of 0 or less sends an empty schedule_slot; otherwise the
                // milliseconds are formatted with Constant.WebCancelDateFormat.
                String dateStr = (schedule != null && schedule.getDateScheduled() > 0) ? Util.unixTimeToDateString(schedule.getDateScheduled(), Constant.WebCancelDateFormat, TimeUnit.MILLISECONDS) : "";
                JSONObject json = new JSONObject();
                json.put("first_name", first);
                json.put("last_name", last);
                json.put("email", email);
                json.put("vin", vin);
                json.put("schedule_id", scheduleId);
                json.put("schedule_slot", dateStr);
                ServiceGenerator.createServiceRxStringWithSsl(ScheduleApiInterface.class, webCancelUrl)
                        .postWebNotificationObservable(RequestBody.create(MediaType.parse("application/json"), json.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(response -> {
                            Log.d("Web Cancels Complete");
                            try {
                                String bodyStr = response.body();
                                if(!Util.isEmpty(bodyStr)) {
                                    JSONObject bodyObj = new JSONObject(bodyStr);
                                    int code = bodyObj.optInt("status");
                                    // As with signups, success needs body status 201; missing or
                                    // other values count as failures, and an empty body does
                                    // nothing.
                                    if(code != 201) {
                                        Log.e("sendCancelInfo error code = %d", response.code());
                                        dumpCancelNotificationFailureToFirebase(json);
                                    }
                                    else {
                                        Log.e("sendCancelInfo success");
                                    }
                                }
                            }
                            catch (Exception e) {
                                dumpCancelNotificationFailureToFirebase(json);
                                Log.w(e);
                            }
                        }, err -> {
                            Log.e("sendCancelInfo error");
                            dumpCancelNotificationFailureToFirebase(json);
                            Log.w(err);
                        });
            }
            else {
                Log.e("sendCancelInfo error: No webCancelURL found");
            }
        }
        catch (Exception e) {
            Log.e("sendCancelInfo error");
            Log.w(e);
        }
    }

    /**
     * Logs and hands the cancel payload to the Firebase handler for storage.
     */
    private void dumpCancelNotificationFailureToFirebase(JSONObject json) {
        Log.e("sendCancelInfo error");
        BackendHandler.getInstance().getFirebaseHandler().dumpCancelNotificationFailure(json);
    }

    /**
     * Logs and hands the signup payload to the Firebase handler for storage.
     */
    private void dumpScheduleNotificationFailureToFirebase(JSONObject json) {
        Log.e("sendScheduleFailureInfo error");
        BackendHandler.getInstance().getFirebaseHandler().dumpScheduleNotificationFailure(json);
    }

    /**
     * Posts a brakes or tires quote request with the user, VIN and either the popup shop's
     * location id or the schedule's address, then reports to the callback on an io thread.
     */
    @SuppressLint("CheckResult")
    public void requestQuote(User fbUser, Vehicle vehicle, VehicleSchedule schedule, QuoteRequestScreen.QuoteType quoteType, UICallback<String> callback) {
        try {
            String requestUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getRequestQuoteUrl();
            // With no configured URL nothing is sent and the callback is never called; unlike the
            // notification methods, no "/" is appended here.
            if(!Util.isEmpty(requestUrl)) {
                String first = (fbUser != null && fbUser.getFirstName() != null) ? fbUser.getFirstName() : "";
                String last = (fbUser != null && fbUser.getLastName() != null) ? fbUser.getLastName() : "";
                String email = (fbUser != null && fbUser.getEmailAddress() != null) ? fbUser.getEmailAddress() : "";
                // Vehicle and schedule are dereferenced directly, so null for either lands in the
                // outer catch with no callback.
                String vin = (vehicle.getVin() != null) ? vehicle.getVin() : "";
                JSONObject schedLocation = new JSONObject();
                String address = (schedule.getAddress() != null) ? schedule.getAddress() : "";
                String city = (schedule.getCity() != null) ? schedule.getCity() : "";
                String state = (schedule.getState() != null) ? schedule.getState() : "";
                String zip = (schedule.getZip() != null) ? schedule.getZip() : "";
                // Only BRAKES_REPLACEMENT maps to "brakes"; every other quote type is sent as
                // "tires".
                String pkgName = quoteType == QuoteRequestScreen.QuoteType.BRAKES_REPLACEMENT ? "brakes" : "tires";
                JSONObject json = new JSONObject();
                json.put("first_name", first);
                json.put("last_name", last);
                json.put("email", email);
                json.put("vin", vin);
                schedLocation.put("Address", address);
                schedLocation.put("City", city);
                schedLocation.put("State", state);
                schedLocation.put("Zip", zip);
                json.put("package", pkgName);
                final SlickEvent slickEvent = getPopupShop().getSelectedShop();
                // The shop's id goes under "PopupShopLocationId" here, a different key from the
                // signup payload's "LocationId".
                if(slickEvent != null && slickEvent.getLocationId() != 0) {
                    json.put("PopupShopLocationId", slickEvent.getLocationId());
                }
                else {
                    json.put("YourLocation", schedLocation);
                }
                RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
                ServiceGenerator.createServiceRxStringWithSsl(ScheduleApiInterface.class, requestUrl)
                        .postRequestQuoteObservable(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(response -> {
                            try {
                                // HTTP 200, 201 and 204 count as success and pass the raw body,
                                // which may be null for 204, to onSuccess.
                                if(response.code() == 204 || response.code() == 201 || response.code() == 200) {
                                    Log.d("requestQuote success");
                                    if(callback != null) {
                                        callback.onSuccess(response.body());
                                    }
                                }
                                else {
                                    Log.e("requestQuote failure");
                                    if(callback != null) {
                                        // Any other HTTP code reports failure with the response's
                                        // status message.
                                        callback.onFailure(new Throwable(response.message()));
                                    }
                                }
                            }
                            catch (Exception e) {
                                // An exception thrown inside the callback is only logged and not
                                // passed back as a failure.
                                Log.w(e);
                            }
                        }, error -> {
                            // Network errors go straight to onFailure when a callback is given.
                            Log.w(error);
                            if(callback != null) {
                                callback.onFailure(error);
                            }
                        });
            }
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

}
